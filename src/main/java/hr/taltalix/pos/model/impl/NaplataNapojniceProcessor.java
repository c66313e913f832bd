package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.RacuniController;

import java.math.BigDecimal;

/**
 * Naplata napojnice na racun (fiskalna ili nefiskalna, beanovi "naplataFiskalneNapojniceProcessor"
 * i "naplataNeFiskalneNapojniceProcessor"). Moze izdati novi racun (getNoviRacun) koji treba
 * ispisati ili poslati u pregled racuna.
 */
public interface NaplataNapojniceProcessor extends Processor {

	void setKasa(Kasa kasa);

	void setKonobar(Konobar konobar);

	void setIznosNapojnice(BigDecimal iznosNapojnice);

	void setRacun(Racun racun);

	void setRacunControler(RacuniController racuniController);

	void setVrstaNaplate(VrstaNaplate vrstaNaplate);

	/**
	 * Racun izdan naplatom napojnice; null kad novi racun nije izdan.
	 */
	Racun getNoviRacun();

	boolean hasToBeSendToInvoicePreview();
}
