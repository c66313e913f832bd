/*
 * Registers a payment made with a payment card. The caller fills the card number, kasa, total, PIN
 * provider, payment record and optionally the bill through the setters, then runs the processor.
 * Its doProcessorStuff looks the card up through PaycardService, checks the PIN when the service
 * asks for one, and appends the card's data as DetaljNaplate entries to the given NaplataRacuna,
 * which is then read back with getNaplataRacuna. Rejections reach the caller as UserException with
 * a message meant for the user.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.UserException;
import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.data.PayCard;

import java.math.BigDecimal;

/**
 * Procesor naplate <em>Payment card</em> karticom.
 * 
 */
public class PayCardNaplataProcessorImpl extends AbstractProcessor implements
		PayCardNaplataProcessor {
	/**
	 * Injected through setPaycardService and needed by doProcessorStuff; unlike the other setters,
	 * its setter does not call checkProcessorState().
	 */
	private PaycardService paycardService;
	private String cardNumber;
	private Kasa kasa;
	private BigDecimal iznos;
	private PinProvider pinProvider;
	private NaplataRacuna naplataRacuna;
	private Racun racun;

	/*
	 * setteri property-ja
	 */
	/** {@inheritDoc} 
	 * @see PayCardNaplataProcessor#setCardNumber(String)
	 */
	public void setCardNumber(String cardNumber) {
		// Each property setter calls checkProcessorState() before storing its value.
		checkProcessorState();
		this.cardNumber = cardNumber;
	}

	/** {@inheritDoc} 
	 * @see PayCardNaplataProcessor#setKasa(Kasa)
	 */
	public void setKasa(Kasa kasa) {
		checkProcessorState();
		this.kasa = kasa;

	}

	/** {@inheritDoc} 
	 * @see PayCardNaplataProcessor#setTotal(BigDecimal)
	 */
	public void setTotal(BigDecimal iznos) {
		checkProcessorState();
		this.iznos = iznos;
	}

	/** {@inheritDoc} 
	 * @see PayCardNaplataProcessor#setPinProvider(PinProvider)
	 */
	public void setPinProvider(PinProvider pinProvider) {
		checkProcessorState();
		this.pinProvider = pinProvider;
	}

	/** {@inheritDoc} 
	 * @see PayCardNaplataProcessor#setNaplataRacuna(NaplataRacuna)
	 */
	public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
		checkProcessorState();
		this.naplataRacuna = naplataRacuna;
	}

	public NaplataRacuna getNaplataRacuna() {
		return naplataRacuna;
	}

	public void setRacun(Racun racun) {
		checkProcessorState();
		this.racun = racun;
	}

	/**
	 * Fills the card number only when none was set and the NFC code is non-empty, so a number read
	 * earlier always wins; calling this before setCardNumber lets the later setter overwrite the
	 * NFC code.
	 */
	public void nfcGuestCode(String nfcGuestCode) {
		checkProcessorState();
		if (UtilitiesText.isNullOrEmpty(cardNumber) && !UtilitiesText.isNullOrEmpty(nfcGuestCode)) {
			this.cardNumber = nfcGuestCode;
		}
	}

	/**
	 * Vraća pomoćnu vrstu naplate za Paycard plugin koja se ne administrira u aplikaciji.
	 * @return VrstaNaplate
	 */
	public VrstaNaplate getDummyVrstaNaplate() {
		// Builds a new instance on every call with fixed values, and only the kasa id varies;
		// these are the same values as PayCardPluginAction.getVrstaNaplate.
		VrstaNaplate vn = new VrstaNaplate();
		vn.setId(-1000L);
		// kasa must be set first, or this line throws NullPointerException.
		vn.setKasaId(kasa.getId());
		vn.setPluginTip(999);
		vn.setVerzija(-1000);
		return vn;
	}

	/*
	 * implement Processor
	 */

	/** Executes if paycard and PIN are valid otherwise throws UserException
	 * @see AbstractProcessor#doProcessorStuff()
	 */
	protected void doProcessorStuff() throws ProcessorException {
		// First lookup passes the total, so a null result can mean either an unknown card or one
		// that cannot cover the amount.
		PayCard payCard = paycardService.findPayCard(kasa, cardNumber, null,
				iznos);
		if (null == payCard) {
			// A second lookup with a zero amount tells the two cases apart: a card found here but
			// not above, for example a total of 50 with too little on the card, gets the
			// insufficient-amount message instead of the invalid-card one.
			payCard = paycardService.findPayCard(kasa, cardNumber, null,
					BigDecimal.ZERO);
			if (null == payCard) {
				throw new UserException("Kartica nije valjana!");
			}
			throw new UserException("Nedovoljan iznos!");
		}

		// Stays null when no PIN is required, which later decides whether a PIN detail is written.
		char[] pin=null;
		if (paycardService.isPotrebanPin(kasa, payCard.getId(), payCard
				.getCvor())) {
			pin = pinProvider.getPin();

			if (!paycardService.isPinIspravan(kasa, payCard.getId(), payCard
					.getCvor(), pin)) {
				throw new UserException("Pin je neispravan!");
			}
		}

		// naplataRacuna must have been set before the processor runs; these four details are
		// always added for an accepted card.
		naplataRacuna.addDetalj(new DetaljNaplate(
                "NaplataPluginName",
				"PayCardPlugin"));
		naplataRacuna.addDetalj(new DetaljNaplate(
                "PaycardBrojKartice",
				cardNumber));
		naplataRacuna.addDetalj(new DetaljNaplate(
                "PaycardId", payCard
						.getId().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(
                "PaycardCvor", payCard
						.getCvor()));

		// The discount, price list and guest-related details are added only when the card carries
		// a value for them.
		if (null != payCard.getCjenikGasId()) {
			naplataRacuna.addDetalj(new DetaljNaplate(
                    "PayCardCjenikGasId",
					payCard.getCjenikGasId().toString()));
		}
		if (null != payCard.getStopaPopusta1()) {
			naplataRacuna.addDetalj(new DetaljNaplate(
                    "PayCardStopaPopusta1",
					payCard.getStopaPopusta1().toString()));
		}
		if (null != payCard.getStopaPopusta2()) {
			naplataRacuna.addDetalj(new DetaljNaplate(
                    "PayCardStopaPopusta2",
					payCard.getStopaPopusta2().toString()));
		}

		// The PIN detail appears only when a PIN was requested and passed the check above.
		if (null != pin) {
			naplataRacuna.addDetalj(new DetaljNaplate("PaycardPin",
					new String(pin)));
		}

		if (null != payCard.getGostId()) {
			naplataRacuna.addDetalj(new DetaljNaplate(
                    "PayCardGostId",Long.toString(payCard.getGostId())));
		}

		if (null != payCard.getAgencijaId()) {
			naplataRacuna.addDetalj(new DetaljNaplate(
                    "PayCardAgencijaId",Long.toString(payCard.getAgencijaId())));
		}

		if (null != payCard.getAdresaId()) {
			naplataRacuna.addDetalj(new DetaljNaplate(
                    "PayCardAdresaId",Long.toString(payCard.getAdresaId())));
		}

		// The bill is optional; when present it records the card number that was used.
		if (null != racun) {
			racun.setPaycardId(cardNumber);
		}
    }

	public void setPaycardService(PaycardService paycardService) {
		this.paycardService = paycardService;
	}

}
