package hr.taltalix.eftpos.worldline;

/**
 * Protocol values of the terminal response read by the till: the error condition, the card entry
 * mode and the card data input.
 */
public enum WpiProtocol {
	/** errorCondition: no error */
	WPI_ERR_COND_NONE,
	/** entryMode: contactless (NFC) */
	WPI_ENTRY_MODE_NFC,
	/** cardDataInput: proximity (contactless) chip */
	WPI_CARD_DATA_INPUT_PROXIMITY_ICC
}
