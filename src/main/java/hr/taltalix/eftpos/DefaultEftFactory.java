/*
 * Single shared factory that opens an EftPos for a configured device name and prepares purchase
 * and void transactions on it. It does not start them; the caller then calls startTransaction on
 * the EftPos.
 */
package hr.taltalix.eftpos;

/**
 * Zadana tvornica EFT POS uredjaja: uredjaji su opisani u EftPosConfiguration, a s njima se
 * razgovara preko EftTerminalDevice.
 */
public final class DefaultEftFactory implements EftFactory {

	private static final DefaultEftFactory INSTANCE = new DefaultEftFactory();

	private DefaultEftFactory() {
	}

	public static EftFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public EftPos createEftPos(String eftPosNaziv) {
		if (!EftPosConfiguration.isEftPosAktivan()) {
			return null;
		}
		EftPosProprety proprety = EftPosConfiguration.getDevicePropreties(eftPosNaziv);
		// The terminal is opened with the device name from the configured properties, not with
		// eftPosNaziv itself.
		return new EftPos(eftPosNaziv, new EftTerminalDevice(proprety.getNazivUredjaja()));
	}

	@Override
	public void createPurchaseTransaction(EftPos eftPos, double iznos) throws EftPosInvalidDataException {
		if (iznos <= 0) {
			throw new EftPosInvalidDataException("Iznos kupnje mora biti veci od nule: " + iznos);
		}
		// createTransaction clears the amount and the transaction ID, so each value must be set
		// after it; in the reverse order the value would be lost.
		eftPos.createTransaction(EftPos.TRANSAKCIJA_KUPNJA);
		eftPos.setIznos(iznos);
	}

	@Override
	public void createVoidTransaction(EftPos eftPos, String transactionId) throws EftPosInvalidDataException {
		// A blank ID such as "  " is rejected the same as null.
		if (null == transactionId || transactionId.trim().isEmpty()) {
			throw new EftPosInvalidDataException("Za povrat je potreban ID transakcije");
		}
		eftPos.createTransaction(EftPos.TRANSAKCIJA_STORNO);
		eftPos.setTransactionId(transactionId);
	}
}
