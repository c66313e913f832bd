/*
 * STAND-IN for the card-payment terminal driver (PAYTEN/PBZ/ZABA EFT POS device protocol), which
 * is hardware and vendor software not available here. It works as a plain terminal with a test card
 * inserted: a purchase of a positive amount up to the card's limit is approved ("ODOBRENO"), with a transaction id
 * (the terminal's own running number), an authorisation code, the card number (PAN; the program masks
 * it), its issuer, holder and expiry, all computed for the transaction; an amount over the limit is
 * declined ("NEDOVOLJNO SREDSTAVA"). A void (storno) is approved for a purchase this terminal approved
 * and has not voided yet, for the purchase's amount, and declined otherwise. Logon is approved.
 * The terminal keeps its transactions and its card limit (key "limit", default 1000.00) in this
 * class's Preferences node, so a void still finds its purchase after a restart of the program.
 */
package hr.taltalix.eftpos;

import hr.taltalix.common.utilities.UtilitiesConfiguration;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

public class EftTerminalDevice {

	/** Keys of the device's reply. */
	public static final String RETURN_CODE = "returnCode";
	public static final String ERROR_TEXT = "errorText";
	public static final String CARD_ISSUER = "cardIssuer";
	public static final String PAN = "pan";
	public static final String TRANSACTION_ID = "transactionId";
	public static final String TRANSACTION_DATE_TIME = "transactionDateTime";
	public static final String REQUEST_ID = "requestId";
	public static final String TERMINAL_ID = "terminalId";
	public static final String MERCHANT_ID = "merchantId";
	public static final String CARD_HOLDER = "cardHolder";
	public static final String AUTHORIZED_AMOUNT = "authorizedAmount";
	public static final String AUTHORIZATION_CODE = "authorizationCode";
	public static final String EXP_DATE = "expDate";

	private static final Preferences TERMINAL = UtilitiesConfiguration.getClassPreferences(EftTerminalDevice.class);

	private final String nazivUredjaja;

	public EftTerminalDevice(String nazivUredjaja) {
		this.nazivUredjaja = nazivUredjaja;
	}

	public Map<String, String> execute(int transactionType, double amount, String transactionId) throws IOException {
		synchronized (TERMINAL) {
			Map<String, String> odgovor = new HashMap<String, String>();
			String terminal = "T" + String.format("%07d", (nazivUredjaja.hashCode() & 0x7fffffff) % 10000000);
			odgovor.put(TERMINAL_ID, terminal);
			odgovor.put(MERCHANT_ID, "M" + terminal.substring(1));
			odgovor.put(TRANSACTION_DATE_TIME, new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()));
			Preferences transakcije = TERMINAL.node("transakcije");
			if (transactionType == EftPos.TRANSAKCIJA_LOGON) {
				return odobreno(odgovor);
			}
			BigDecimal iznos;
			String id;
			if (transactionType == EftPos.TRANSAKCIJA_KUPNJA) {
				iznos = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP);
				if (iznos.signum() <= 0) {
					return odbijeno(odgovor, "NEISPRAVAN IZNOS " + iznos);
				}
				if (iznos.compareTo(new BigDecimal(TERMINAL.get("limit", "1000.00"))) > 0) {
					return odbijeno(odgovor, "NEDOVOLJNO SREDSTAVA");
				}
				id = String.format("%06d", TERMINAL.getInt("zadnjaTransakcija", 0) + 1);
				TERMINAL.putInt("zadnjaTransakcija", Integer.parseInt(id));
				transakcije.put(id, iznos.toPlainString());
			} else if (transactionType == EftPos.TRANSAKCIJA_STORNO) {
				String kupnja = null == transactionId ? null : transakcije.get(transactionId.trim(), null);
				if (null == kupnja) {
					return odbijeno(odgovor, "TRANSAKCIJA " + transactionId + " NE POSTOJI");
				}
				if (kupnja.startsWith("S")) {
					return odbijeno(odgovor, "TRANSAKCIJA " + transactionId + " JE VEC STORNIRANA");
				}
				id = transactionId.trim();
				iznos = new BigDecimal(kupnja);
				transakcije.put(id, "S" + kupnja);
			} else {
				return odbijeno(odgovor, "NEPOZNATA TRANSAKCIJA " + transactionType);
			}
			// the card and the codes follow from the terminal, the transaction and its amount
			byte[] sazetak = sazetak(terminal + "/" + id + "/" + iznos);
			String broj = (sazetak[0] & 1) == 0 ? "4" : "5";
			broj += String.format("%014d", new BigInteger(1, sazetak).mod(BigInteger.TEN.pow(14)));
			odgovor.put(PAN, broj + luhn(broj));
			odgovor.put(CARD_ISSUER, broj.startsWith("4") ? "VISA" : "MASTERCARD");
			odgovor.put(CARD_HOLDER, "KUPAC " + broj.substring(broj.length() - 4));
			Calendar istek = Calendar.getInstance();
			istek.add(Calendar.YEAR, 2 + (sazetak[1] & 3));
			odgovor.put(EXP_DATE, new SimpleDateFormat("MM/yy").format(istek.getTime()));
			odgovor.put(TRANSACTION_ID, id);
			odgovor.put(REQUEST_ID, String.valueOf(System.currentTimeMillis()));
			odgovor.put(AUTHORIZATION_CODE, String.format("%06X", new BigInteger(1, sazetak).mod(BigInteger.valueOf(0xFFFFFF))));
			odgovor.put(AUTHORIZED_AMOUNT, iznos.toPlainString());
			return odobreno(odgovor);
		}
	}

	private static Map<String, String> odobreno(Map<String, String> odgovor) {
		odgovor.put(RETURN_CODE, "0");
		odgovor.put(ERROR_TEXT, "ODOBRENO");
		return odgovor;
	}

	private static Map<String, String> odbijeno(Map<String, String> odgovor, String razlog) {
		odgovor.put(RETURN_CODE, "1");
		odgovor.put(ERROR_TEXT, razlog);
		return odgovor;
	}

	private static byte[] sazetak(String tekst) throws IOException {
		try {
			return MessageDigest.getInstance("SHA-256").digest(tekst.getBytes("UTF-8"));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/** Luhn check digit of the number. */
	private static int luhn(String broj) {
		int zbroj = 0;
		for (int i = 0; i < broj.length(); i++) {
			int znamenka = broj.charAt(broj.length() - 1 - i) - '0';
			zbroj += i % 2 == 0 ? (znamenka * 2 > 9 ? znamenka * 2 - 9 : znamenka * 2) : znamenka;
		}
		return (10 - zbroj % 10) % 10;
	}
}
