/*
 * Collects a card number and a till, then on processing passes both to PaycardService to void the
 * wristband. The card number comes either from setCardNumber or, as a fallback, from an NFC guest
 * code. Each state change first goes through checkProcessorState from the base class.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;

import java.math.BigDecimal;

/**
 * Cancels a Gantner wristband by card number. Only the card number and kasa reach the service. The
 * total, pin provider, naplata and racun setters ignore their arguments.
 */
public class PonistiGantnerNarukvicuProcessor extends AbstractProcessor
		implements PayCardNaplataProcessor {

	private PaycardService paycardService;
	private String cardNumber;
	private Kasa kasa;
	private BigDecimal iznos;
	private PinProvider pinProvider;
	private NaplataRacuna naplataRacuna;


	
	public void setCardNumber(String cardNumber) {
		checkProcessorState();
		this.cardNumber = cardNumber;
	}

	public void setKasa(Kasa kasa) {
		checkProcessorState();
		this.kasa = kasa;
	}

	public void setTotal(BigDecimal iznos) {
	}

	public void setPinProvider(PinProvider pinProvider) {
    }

	public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
	}

	public NaplataRacuna getNaplataRacuna() {
		return naplataRacuna;
	}

	public void setRacun(Racun racun) {
	}

	/**
	 * The NFC code fills the card number only while none is set, so an earlier setCardNumber wins;
	 * a later setCardNumber still overwrites the NFC value.
	 */
	public void nfcGuestCode(String nfcGuestCode) {
		checkProcessorState();
		if (null == cardNumber || cardNumber.isEmpty()) {
			this.cardNumber = nfcGuestCode;
		}
	}

	public VrstaNaplate getDummyVrstaNaplate() {
		return null;
	}
	 
	/**
	 * Sends whatever card number and till are held at this point, including null if neither setter
	 * nor NFC code supplied one.
	 */
	@Override
	protected void doProcessorStuff() throws ProcessorException {
		paycardService.ponistiGantnerNarukvicu(kasa, cardNumber);
	}

	public void setPaycardService(PaycardService paycardService) {
		this.paycardService = paycardService;
	}

}
