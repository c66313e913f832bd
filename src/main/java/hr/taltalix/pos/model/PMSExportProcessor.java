/*
 * Extends the validation export contract with a Kasa, a Racun, two NaplataRacuna inputs (the
 * payment and its storno), a VrstaNaplate and two Boolean flags.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.pms.PMSValidationExportProcessor;

/**
 * Setters supply the inputs; finish, isFinishedSuccesfuly and getAnswerResponseText cover
 * completion and its result.
 */
public interface PMSExportProcessor extends PMSValidationExportProcessor {

	void finish();

	void setKasa(Kasa kasa);

	void setRacun(Racun racun);

	void setNaplataRacuna(NaplataRacuna naplataRacuna);

	void setStornoNaplataRacuna(NaplataRacuna stornoNaplataRacuna);

	void setVrstaNaplate(VrstaNaplate vrstaNaplate);

	boolean isFinishedSuccesfuly();

	String getAnswerResponseText();
	
	/**
	 * Boxed Boolean, unlike the primitive boolean result, so callers can also pass null here.
	 */
	void setPonovnoSlanje(Boolean ponovnoSlanje);

	void setIsStorno(Boolean isStorno);

}
