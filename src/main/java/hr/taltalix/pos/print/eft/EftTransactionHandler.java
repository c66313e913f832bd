/*
 * Copies an EFT POS transaction response into a new EftTransactionData, one response key per
 * field. It masks the card number and falls back to the payment total when the authorized amount
 * is empty. Each getHandler call builds a new handler that carries only a device name.
 */
package hr.taltalix.pos.print.eft;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.eftpos.EftPos;
import hr.taltalix.eftpos.EftTerminalDevice;
import hr.taltalix.pos.data.NaplataRacuna;

/**
 * Iz odgovora EFT POS uredjaja slaze podatke transakcije (EftTransactionData). Broj kartice se
 * sprema maskiran (vidljive zadnje 4 znamenke); kad uredjaj ne vrati autorizirani iznos, uzima se
 * iznos naplate.
 */
public class EftTransactionHandler {

	private final String eftPosNaziv;

	private EftTransactionHandler(String eftPosNaziv) {
		this.eftPosNaziv = eftPosNaziv;
	}

	public static EftTransactionHandler getHandler(String eftPosNaziv) {
		return new EftTransactionHandler(eftPosNaziv);
	}

	public EftTransactionData getTransactionData(EftPos eftPos, NaplataRacuna naplata) {
		EftPos.TransactionResponse odgovor = eftPos.getTransactionResponse();
		EftTransactionData data = new EftTransactionData();
		data.setCardIssuer(odgovor.get(EftTerminalDevice.CARD_ISSUER));
		data.setPAN(maskirajPAN(odgovor.get(EftTerminalDevice.PAN)));
		data.setTransactionId(odgovor.get(EftTerminalDevice.TRANSACTION_ID));
		data.setTransactionDateTime(odgovor.get(EftTerminalDevice.TRANSACTION_DATE_TIME));
		data.setRequestId(odgovor.get(EftTerminalDevice.REQUEST_ID));
		data.setTerminalId(odgovor.get(EftTerminalDevice.TERMINAL_ID));
		data.setMerchantId(odgovor.get(EftTerminalDevice.MERCHANT_ID));
		data.setCardHolder(odgovor.get(EftTerminalDevice.CARD_HOLDER));
		String iznos = odgovor.get(EftTerminalDevice.AUTHORIZED_AMOUNT);
		// The fallback applies only when the device returned an empty string and the payment has a
		// total; otherwise the device's value is kept, empty or not.
		data.setAuthorizedAmount(iznos.isEmpty() && null != naplata.getTotal() ? TextFormatter.getCurrency(naplata.getTotal()) : iznos);
		data.setAuthorizationCode(odgovor.get(EftTerminalDevice.AUTHORIZATION_CODE));
		data.setExpDate(odgovor.get(EftTerminalDevice.EXP_DATE));
		data.setReturnCode(String.valueOf(odgovor.getReturnCode()));
		data.setErrorText(odgovor.getErrorText());
		return data;
	}

	public String getEftPosNaziv() {
		return eftPosNaziv;
	}

	/**
	 * Values of four or fewer characters come back unchanged. Otherwise each digit before the last
	 * four becomes * and separators stay, so 12-3456-7890 becomes **-****-7890.
	 */
	private static String maskirajPAN(String pan) {
		if (pan.length() <= 4) {
			return pan;
		}
		StringBuilder maskiran = new StringBuilder();
		for (int i = 0; i < pan.length() - 4; i++) {
			maskiran.append(Character.isDigit(pan.charAt(i)) ? '*' : pan.charAt(i));
		}
		return maskiran.append(pan.substring(pan.length() - 4)).toString();
	}
}
