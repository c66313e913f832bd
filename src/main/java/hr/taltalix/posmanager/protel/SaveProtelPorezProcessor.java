package hr.taltalix.posmanager.protel;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.ProtelPorez;

import java.util.List;

/**
 * Processor za spašavanje protel poreznih grupa.
 */
public interface SaveProtelPorezProcessor extends Processor {

	/**
	 * Postavi listu poreznih grupa. Ovo je potrebno razrješiti nakon kreiranja, odnosno prije procesiranja.
	 * 
	 * @param protelPorezList
	 */
	void setProtelPorezList(List<ProtelPorez> protelPorezList);
}
