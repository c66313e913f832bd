package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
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
	 * Vraća naplatu računa s detaljima naplate koje je procesor dodao.
	 * @return NaplataRacuna
	 */
	NaplataRacuna getNaplataRacuna();

	/**
	 * Postavlja račun koji se naplaćuje; nakon uspješne naplate računu se upisuje korištena kartica.
	 * @param racun Racun
	 */
	void setRacun(Racun racun);

	/**
	 * Kod gosta pročitan NFC-om: stoji umjesto broja kartice kad magnetski zapis nije dao broj.
	 * @param nfcGuestCode String
	 */
	void nfcGuestCode(String nfcGuestCode);

	/**
	 * Vraća pomoćnu vrstu naplate za Paycard plugin koja se ne administrira u aplikaciji.
	 * @return VrstaNaplate
	 */
	VrstaNaplate getDummyVrstaNaplate();
}
