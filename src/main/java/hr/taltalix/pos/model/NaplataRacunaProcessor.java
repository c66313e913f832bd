/*
 * Contract of the processor that charges a bill. Callers give it the price list, the payments as
 * one payment with its type, as added pairs or as a list of holders, plus a printer and extra
 * arguments by class. Afterwards they read the fiscal response.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;

import java.util.List;
import java.util.Map;

/**
 * Naplata racuna; bean "naplataRacunaProcessor".
 */
public interface NaplataRacunaProcessor extends RacunProcessor {

	void setCjenik(Cjenik cjenik);

	void setNaplataRacuna(NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate);

	void addNaplataRacuna(VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna);

	IIIFiskalResponse getFiskalniOdgovor();

	void setNaplateRacuna(List<NaplataDataHolder> naplataDataHolders);

	void setNarudzbaNaplacena(boolean narudzbaNaplacena);

	void setRacunPrinter(RacunPrinter racunPrinter);

	void setArgumentMap(Map<Class, Object> argumentMap);

	/**
	 * Returns the Boolean wrapper, so besides success and failure a null result is possible.
	 */
	Boolean isFiskalizacijaNapojniceUspjesna();
}
