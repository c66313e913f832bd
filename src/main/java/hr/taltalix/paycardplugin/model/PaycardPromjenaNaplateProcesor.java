/*
 * Contract for a bill processor that changes how a bill is paid: callers set the printer, payment
 * record and payment type before finishing, and then read the resulting bill.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.RacunProcessor;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.List;

public interface PaycardPromjenaNaplateProcesor extends RacunProcessor {

	void setRacunPrinter(RacunPrinter racunPrinter);

	void setNaplataRacuna(NaplataRacuna naplataRacuna);

	void setVrstaNaplate(VrstaNaplate vrstaNaplate);

	Racun getRacun();

	/**
	 * The cancellation bill made for the original bill; null until processing has finished.
	 */
	Racun getStorno();

	void setNaplataRacunaList(List<NaplataDataHolder> naplataRacunaList);
}
