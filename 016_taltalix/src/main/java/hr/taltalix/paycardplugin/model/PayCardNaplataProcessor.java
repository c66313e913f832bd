package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.VrstaNaplate;

import java.math.BigDecimal;

/**
 * Obilježje procesora koji registrira naplatu Payment card karticom.
 * 
 */
public interface PayCardNaplataProcessor extends Processor {

	/**
	 * Postavlja pročitani broj kartice.
	 * 
	 * @param cardNumber
	 */
	void setCardNumber(String cardNumber);

	/**
	 * Postavit instancu kase za koju se traži registrirati naplata Paymentcardom.
	 * 
	 * @param kasa Kasa  
	 */
	void setKasa(Kasa kasa);

	/**
	 * Postavlja iznos naplate.
	 * 
	 * @param iznos BigDecimal
	 */
	void setTotal(BigDecimal iznos);

	/**
	 * Postavlja provider za čitanje PIN koda.
	 * 
	 * @param pinProvider PinProvider
	 */
	void setPinProvider(PinProvider pinProvider);

	/**
	 * Postavlja naplatu računa kojoj procesor dodaje detalje naplate.
	 * @param naplataRacuna
	 */
	void setNaplataRacuna(NaplataRacuna naplataRacuna);

	/**
	 * Vraća pomoćnu vrstu naplate za Paycard plugin koja se ne administrira u aplikaciji.
	 * @return VrstaNaplate
	 */
	VrstaNaplate getDummyVrstaNaplate();
}
