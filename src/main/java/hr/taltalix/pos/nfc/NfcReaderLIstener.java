package hr.taltalix.pos.nfc;

/**
 * Slusac NFC citaca: procitani podaci ili opis greske citanja.
 */
public interface NfcReaderLIstener {

	void cardRead(String data);

	void cardReadError(String errorMessage);
}
