/*
 * Reads one card payment's EFT details from a payment record and pairs each value with a report
 * parameter key. Every key ends with the payment's order number, so several card payments on one
 * receipt stay apart. Most getters read a payment detail directly; the terminal id, card issuer
 * and PAN are reshaped first. AlternateRacunPrinter fetches these key and value pairs into its
 * report parameters.
 */
package hr.taltalix.pos.print.eft;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.NaplataRacuna;

public class EftTerminalData {

    /**
     * Payment record whose details supply every value; it is read on each call and never cached.
     */
    private final NaplataRacuna naplataRacuna;
    /**
     * Order of the payment within the receipt; it is used only as the key suffix, and a null value
     * gives keys ending in "null".
     */
    private final Integer redoslijedNaplate;

    private EftTerminalData( NaplataRacuna naplataRacuna, Integer redoslijedNaplate ) {
        this.naplataRacuna = naplataRacuna;
        this.redoslijedNaplate = redoslijedNaplate;
    }

    public static EftTerminalData getData( NaplataRacuna naplataRacuna, Integer redoslijedNaplate ) {
        return new EftTerminalData( naplataRacuna, redoslijedNaplate );
    }

    public Integer getRbrNaplata() {
        return redoslijedNaplate;
    }

    public String getTerminalId() {
        String merchantId = naplataRacuna.getDetaljVrijednostById( DetaljiNaplateEnum.EFT_MERCH_ID.getName() );
        String terminalId = naplataRacuna.getDetaljVrijednostById( DetaljiNaplateEnum.EFT_TERMINAL_ID.getName() );
        return resolveTerminalId( merchantId, terminalId );
    }

    public String getTerminalIdKey() {
        return "EftTerminalId" + getRbrNaplata();
    }

    /**
     * Appends a colon for display, so "X" becomes "X:"; a missing or empty issuer gives null.
     */
    public String getCardIssuer() {
        String cardIssuer = naplataRacuna.getDetaljVrijednostById( DetaljiNaplateEnum.EFT_CARD_ISSUER.getName() );
        return !UtilitiesText.isNullOrEmpty( cardIssuer )
                ? cardIssuer + ":"
                : null;
    }

    public String getCardIssuerKey() {
        return "EftVrstaPlacanja" + getRbrNaplata();
    }

    public String getIznos() {
        return naplataRacuna.getDetaljVrijednostById( DetaljiNaplateEnum.EFT_AUTORISED_AMOUNT.getName() );
    }

    public String getIznosKey() {
        return "EftIznos" + getRbrNaplata();
    }

    /**
     * Shows only the last seven characters of the stored card number.
     */
    public String getPAN() {
        return cleanedPAN();
    }

    public String getPANKey() {
        return "EftPAN" + getRbrNaplata();
    }
    
    public String getStornoTransactionId() {
        return naplataRacuna.getDetaljVrijednostById( DetaljiNaplateEnum.EFT_STORNO_TRANSACTION_ID.getName() );
    }

    public String getTransactionId() {
        return naplataRacuna.getDetaljVrijednostById( DetaljiNaplateEnum.EFT_TRANS_ID.getName() );
    }

    public String getTransactionIdKey() {
        return "EftTransId" + getRbrNaplata();
    }

    public String getAuthCode() {
        return naplataRacuna.getDetaljVrijednostById( DetaljiNaplateEnum.EFT_AUTH_CODE.getName() );
    }

    public String getAuthCodeKey() {
        return "EftAuthCode" + getRbrNaplata();
    }

    public String getTransactionTime() {
        return naplataRacuna.getDetaljVrijednostById( DetaljiNaplateEnum.EFT_TRANS_TIME.getName() );
    }

    /**
     * Vrijeme transakcije koje je terminal kartica vratio odvojeno od datuma; prazno ako ga nema.
     */
    public String getOnlyTransactionTime() {
        return naplataRacuna.getDetaljVrijednostByIdWithNoException( DetaljiNaplateEnum.CARD_TERMINAL_TRANSACTION_TIME.getName() );
    }

    /**
     * Naplatu nije zabiljezio EFT uredjaj ove kase (nema naziva uredjaja), nego udaljeni terminal.
     */
    public boolean isRemoteCardTerminal() {
        return UtilitiesText.isNullOrEmpty( naplataRacuna.getDetaljVrijednostById( DetaljiNaplateEnum.EFT_NAZIV.getName() ) );
    }

    public String getTransactionTimeKey() {
        return "EftDatumVrijeme" + getRbrNaplata();
    }

    public String getErrorText() {
        return naplataRacuna.getDetaljVrijednostById( DetaljiNaplateEnum.EFT_ERROR_TEXT.getName() );
    }

    public String getErrorTextKey() {
        return "EftErrorText" + getRbrNaplata();
    }

    /**
     * Combines merchant and terminal ids when both exist, so "M1" and "T7" give "M1/T7". When only
     * one is present it is returned alone, and null is returned when both are missing or empty.
     */
    private String resolveTerminalId( String merchantId, String terminalId ) {
        if ( UtilitiesText.isNullOrEmpty( merchantId ) && UtilitiesText.isNullOrEmpty( terminalId ) ) {
            return null;
        }
        if ( UtilitiesText.isNullOrEmpty( merchantId ) ) {
            return terminalId;
        }
        if ( UtilitiesText.isNullOrEmpty( terminalId ) ) {
            return merchantId;
        }
        return merchantId + '/' + terminalId;
    }

    /**
     * The stored value must have at least seven characters, because a shorter non-empty value
     * makes substring throw. A null or empty value gives null.
     */
    private String cleanedPAN() {
        String PAN = naplataRacuna.getDetaljVrijednostById( DetaljiNaplateEnum.EFT_PAN.getName() );
        return !UtilitiesText.isNullOrEmpty( PAN )
                ? PAN.substring( PAN.length() - 7 )
                : null;
    }

}
