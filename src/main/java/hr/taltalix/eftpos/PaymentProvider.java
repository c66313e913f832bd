package hr.taltalix.eftpos;

/**
 * Its toString value is stored in TerminalEft.identifier and compared against it.
 */
public enum PaymentProvider {
	BANK_EFT,
	WORLDLINE;

	//	NAPOMENA :  da bi se identificirao payment provider, pogleda detalj identifier
}
