package hr.taltalix.eftpos;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Jedan EFT POS uredjaj i transakcija koja se na njemu pripremi (createTransaction), pokrene
 * (startTransaction) i cije se stanje ispituje (getTransactionResponse). Transakcija se s
 * uredjajem odvija u vlastitoj niti; dok traje, odgovor ima kod CEKANJE. Kodovi odgovora:
 * 0 uspjeh, 1 odbijeno (tekst greske od uredjaja), 3 i 4 prekid komunikacije, 5 cekanje.
 */
public class EftPos {

	private static final Log LOG = LogFactory.getLog(EftPos.class);

	public static final int TRANSAKCIJA_KUPNJA = 1;
	public static final int TRANSAKCIJA_STORNO = 9;
	public static final int TRANSAKCIJA_LOGON = 100;

	public static final int ODGOVOR_OK = 0;
	public static final int ODGOVOR_GRESKA = 1;
	public static final int ODGOVOR_PREKID = 4;
	public static final int ODGOVOR_CEKANJE = 5;

	/**
	 * Odgovor uredjaja na transakciju: kod, tekst greske i podaci transakcije kako ih uredjaj
	 * vrati (kljucevi EftTerminalDevice).
	 */
	public static class TransactionResponse {

		private final int returnCode;
		private final String errorText;
		private final Map<String, String> podaci;

		TransactionResponse(int returnCode, String errorText, Map<String, String> podaci) {
			this.returnCode = returnCode;
			this.errorText = errorText;
			this.podaci = podaci;
		}

		public int getReturnCode() {
			return returnCode;
		}

		public String getErrorText() {
			return errorText;
		}

		/**
		 * Podatak transakcije; prazan tekst kad ga uredjaj nije vratio.
		 */
		public String get(String kljuc) {
			String vrijednost = podaci.get(kljuc);
			return null == vrijednost ? "" : vrijednost;
		}
	}

	private final String naziv;
	private final EftTerminalDevice device;
	private Integer transactionType;
	private double iznos;
	private String transactionId;
	private volatile TransactionResponse transactionResponse;
	private Thread transactionThread;

	public EftPos(String naziv, EftTerminalDevice device) {
		this.naziv = naziv;
		this.device = device;
	}

	public String getNaziv() {
		return naziv;
	}

	/**
	 * Priprema novu transakciju zadanog tipa; prethodni iznos i ID transakcije se brisu.
	 */
	public void createTransaction(int type) throws EftPosInvalidDataException {
		if (type != TRANSAKCIJA_KUPNJA && type != TRANSAKCIJA_STORNO && type != TRANSAKCIJA_LOGON) {
			throw new EftPosInvalidDataException("Nepoznat tip EFT transakcije: " + type);
		}
		transactionType = type;
		iznos = 0;
		transactionId = null;
		transactionResponse = null;
	}

	void setIznos(double iznos) {
		this.iznos = iznos;
	}

	void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * Salje pripremljenu transakciju uredjaju u zasebnoj niti.
	 */
	public synchronized void startTransaction() throws EftPosInvalidDataException, EftPosThreadException, EftPosCommException {
		if (null == transactionType) {
			throw new EftPosInvalidDataException("EFT transakcija nije pripremljena");
		}
		if (null != transactionThread && transactionThread.isAlive()) {
			throw new EftPosThreadException("EFT transakcija na uredjaju " + naziv + " je vec u tijeku");
		}
		final int type = transactionType;
		transactionResponse = new TransactionResponse(ODGOVOR_CEKANJE, "", Collections.<String, String>emptyMap());
		transactionThread = new Thread(new Runnable() {
			public void run() {
				transactionResponse = execute(type);
			}
		}, "EftPos-" + naziv);
		transactionThread.setDaemon(true);
		try {
			transactionThread.start();
		} catch (IllegalThreadStateException e) {
			throw new EftPosCommException(e.getMessage(), e);
		}
	}

	private TransactionResponse execute(int type) {
		try {
			Map<String, String> odgovor = device.execute(type, iznos, transactionId);
			String kod = odgovor.get(EftTerminalDevice.RETURN_CODE);
			int returnCode = null == kod ? ODGOVOR_GRESKA : Integer.parseInt(kod.trim());
			String errorText = odgovor.get(EftTerminalDevice.ERROR_TEXT);
			return new TransactionResponse(returnCode, null == errorText ? "" : errorText, odgovor);
		} catch (IOException e) {
			LOG.error("EFT POS " + naziv + ": " + e.getMessage(), e);
			return new TransactionResponse(ODGOVOR_PREKID, e.getMessage(), Collections.<String, String>emptyMap());
		} catch (NumberFormatException e) {
			LOG.error("EFT POS " + naziv + ": neispravan kod odgovora", e);
			return new TransactionResponse(ODGOVOR_GRESKA, e.getMessage(), Collections.<String, String>emptyMap());
		}
	}

	/**
	 * Trenutni odgovor; null prije pokretanja transakcije.
	 */
	public TransactionResponse getTransactionResponse() {
		return transactionResponse;
	}
}
