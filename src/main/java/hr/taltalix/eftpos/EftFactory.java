package hr.taltalix.eftpos;

/**
 * Stvara vezu s EFT POS uredjajem i na njoj priprema transakcije kupnje i povrata (storna).
 */
public interface EftFactory {

	/**
	 * Uredjaj zadanog naziva; null kad EFT POS uredjaji kase nisu ukljuceni.
	 */
	EftPos createEftPos(String eftPosNaziv);

	void createPurchaseTransaction(EftPos eftPos, double iznos) throws EftPosInvalidDataException;

	void createVoidTransaction(EftPos eftPos, String transactionId) throws EftPosInvalidDataException;
}
