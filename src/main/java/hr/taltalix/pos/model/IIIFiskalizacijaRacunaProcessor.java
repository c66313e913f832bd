package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Racun;

/**
 * Fiskalizacija racuna preko III fiskal servisa (setSifraVrsteNaplate, getOdgovor iz starijeg
 * impl.IIIFiskalizacijaRacunaProcessor) uz referentni racun.
 */
public interface IIIFiskalizacijaRacunaProcessor extends hr.taltalix.pos.model.impl.IIIFiskalizacijaRacunaProcessor {

	void setReferenceInvoice(Racun referenceInvoiceRacun);
}
