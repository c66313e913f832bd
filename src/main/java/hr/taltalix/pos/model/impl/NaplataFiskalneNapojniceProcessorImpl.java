package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Fiskalna napojnica (bean "naplataFiskalneNapojniceProcessor"): naknadno dodavanje napojnice na
 * zatvoren, fiskaliziran racun. Postojece naplate racuna idu kao vec obradjene (consumed), a
 * napojnica kao nova naplata odabranom vrstom naplate koja nije ukljucena u total; procesor naplate
 * racuna je tada sprema, postavlja iznos napojnice na racunu i fiskalizira je. Novi racun se ne
 * izdaje: racun s napojnicom salje se u pregled racuna.
 */
public abstract class NaplataFiskalneNapojniceProcessorImpl extends AbstractNaplataNapojniceProcessorImpl {

	private static final Log LOGGER = LogFactory.getLog(NaplataFiskalneNapojniceProcessorImpl.class);

	private NaplataRacunaService naplataRacunaService;
	private KagApplication application;

	@Override
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();
		if (racun.isOtvoren()) {
			throw new ProcessorException(BUNDLE, "error.nijeMoguceDodatiNapojnicuNaNarudzbu");
		}
		if (!racun.isFiskaliziran()) {
			throw new ProcessorException(BUNDLE, "error.racunZaNapojnicuNijeFiskaliziran");
		}
		if (racun.hasFiskaliziranaNapojnica()) {
			throw new ProcessorException(BUNDLE, "error.nijeViseMoguceIzraditiNapojnicu");
		}
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		List<NaplataDataHolder> naplate = naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId());
		if (naplate.isEmpty()) {
			throw new ProcessorException(BUNDLE, "error.racun.moraBitiNaplacen");
		}
		for (NaplataDataHolder naplata : naplate) {
			naplata.setConsumed(true);
		}
		NaplataDataHolder zadnjaNaplata = naplate.stream()
				.max(Comparator.comparing(NaplataDataHolder::getRbr)).get();
		naplate.add(createNaplataNapojnice(zadnjaNaplata.getNaplataRacuna(), zadnjaNaplata.getRbr() + 1));
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Napojnica " + iznosNapojnice + " (" + vrstaNaplate.getSifra() + ") na racun " + racun.getId());
		}
		naplati(racun, naplate);
		noviRacun = null;
		sendToInvoicePreview = true;
	}

	/**
	 * Naplata napojnice prema zadnjoj naplati racuna (brojGostiju, detalji), odabranom vrstom
	 * naplate, s iznosom koji nije ukljucen u total racuna. Transakcija terminala ostaje samo na
	 * naplati racuna (storno je ponistava jednom).
	 */
	private NaplataDataHolder createNaplataNapojnice(NaplataRacuna zadnjaNaplata, int redniBroj) {
		NaplataRacuna napojnica = new NaplataRacuna(zadnjaNaplata);
		napojnica.syncronizeNaplata(zadnjaNaplata);
		napojnica.removeDetalj(DetaljiNaplateEnum.EFT_TRANS_ID.getName());
		napojnica.setIznosUkljucenUTotal(false);
		napojnica.setTotal(iznosNapojnice);
		napojnica.setSredstvoPlacanjaSifra(vrstaNaplate.getSifra());
		napojnica.setSredstvoPlacanjaNaziv(vrstaNaplate.getNaziv());
		napojnica.setRedniBroj(redniBroj);
		napojnica.setPoslanoVanjskiSustav(false);
		napojnica.setFromVanjskiSustav(application.isAnyPMSEnabled());
		return NaplataDataHolder.create(napojnica, vrstaNaplate);
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}

	public void setApplication(KagApplication application) {
		this.application = application;
	}
}
