package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.List;

/**
 * Mijenja sredstvo naplate naplacenog racuna (storno i novi racun, ili bez storna).
 */
public interface PromjenaSredstvaNaplateRacunaProcessor extends RacunProcessor {

	void setRacunPrinter(RacunPrinter racunPrinter);

	void setNaplataRacunaList(List<NaplataDataHolder> naplataRacunaList);

	void setAutorizirao(Konobar autorizirao);

	void setPromjenaBezStorna(boolean promjenaBezStorna);

	boolean isPromjenaBezStorna();

	Racun getStornoRacun();

	/** Novi racun s promijenjenim sredstvom naplate. */
	Racun getRacun();
}
