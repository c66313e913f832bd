/*
 * Checks only that a card number is known for a kasa, by looking it up with a zero amount so that
 * the balance plays no part. A card that is not found fails the run with a ProcessorException
 * quoting the number. The card that was found is kept and can be read with getPaycard once the
 * processor has finished.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.processor.ProcessorState;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.data.PayCard;

import java.math.BigDecimal;

/**
 * Procesor koji provjerava da li unesena kartica postoji
 * 
 */
public class PayCardProvjeraProcessorImpl extends AbstractProcessor implements
		PaycardProvjeraProcessor {
	private PaycardService paycardService;
	private String cardNumber;
	private Kasa kasa;
	private PayCard payCard;

	/** {@inheritDoc} */
	public void setCardNumber(String cardNumber) {
		checkProcessorState();
		this.cardNumber = cardNumber;
	}

	/** {@inheritDoc} */
	public void setKasa(Kasa kasa) {
		checkProcessorState();
		this.kasa = kasa;

	}

	/*
	 * implement Processor
	 */

	/**
	 * @see AbstractProcessor#doProcessorStuff()
	 */
	protected void doProcessorStuff() throws ProcessorException {
		// A zero amount makes this a pure existence check, unlike the payment processor's lookup
		// with the total.
		payCard = paycardService.findPayCard(kasa, cardNumber, null,
				BigDecimal.ZERO);
		if (null == payCard) {
			throw new ProcessorException("Kartica nije valjana! \n \""
					+ cardNumber+"\"");
		}

	}

	public void setPaycardService(PaycardService paycardService) {
		this.paycardService = paycardService;
	}

	/**
	 * @return PayCard
	 * @see hr.taltalix.paycardplugin.model.PaycardProvjeraProcessor#getPaycard()
	 */
	public PayCard getPaycard() throws ProcessorException {
		// state is inherited from AbstractProcessor; reading before FINISHED throws instead of
		// returning a stale or null card.
		if (!state.equals(ProcessorState.FINISHED)) {
			throw new ProcessorException("Nije učitan Paycard");
		}

		return payCard;
	}

}
