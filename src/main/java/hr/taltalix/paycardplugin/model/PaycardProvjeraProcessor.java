package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.data.PayCard;

/**
 * Checks that the entered pay card exists for the till; finish() looks it up and fails when the
 * card is not valid.
 */
public interface PaycardProvjeraProcessor extends Processor {

	void setCardNumber(String cardNumber);

	void setKasa(Kasa kasa);

	/**
	 * The card found by finish(); only after the processor finished.
	 */
	PayCard getPaycard() throws ProcessorException;
}
