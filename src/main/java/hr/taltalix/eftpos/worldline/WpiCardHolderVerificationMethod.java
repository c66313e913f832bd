package hr.taltalix.eftpos.worldline;

/**
 * How the cardholder was verified; any other value means PIN.
 */
public enum WpiCardHolderVerificationMethod {
	/** no verification needed */
	WPI_CVM_NO_CVM,
	/** verified on the consumer's device (phone, watch) */
	WPI_CVM_CD_CVM
}
