/*
 * Carries the result of one EFT card-terminal transaction as text fields marked @Expose, so a Gson
 * instance set to honour that annotation reads and writes them. The text getters pass each raw
 * field through UtilitiesText.getValueOrDefault with an empty-string default. The amount getters
 * parse their field as a whole number of minor units and return it with two decimals. doesntExist
 * tests the raw terminal name, not its getter.
 */
package hr.taltalix.eftpos;

import com.google.gson.annotations.Expose;

import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

public class TerminalEft {

    @Expose
    private String transactionType;

    @Expose
    private String invoiceNumber;

    @Expose
    String transactionAmount1;

    @Expose
    String transactionAmount2;

    @Expose
    String tipAmount;

    @Expose
    private String identifier;

    @Expose
    private String terminalName;

    @Expose
    private String PAN;

    @Expose
    private String approvalCode;

    @Expose
    private String authorizationReturnCode;

    @Expose
    private String authorizationMessage;

    @Expose
    private String authorizationType;

    @Expose
    private String transactionStatus;

    @Expose
    private String transactionDate;

    @Expose
    private String transactionTime;

    @Expose
    private String cardName;

    @Expose
    private String mid;

    @Expose
    private String cardExpirationDate;

    @Expose
    private String eftText;

    private String returnValueOrDefault(String value) {
        return UtilitiesText.getValueOrDefault(value, "");
    }

    public String getEftText() {
        return returnValueOrDefault(eftText);
    }

    public BigDecimal getTransactionAmount1() {
        return convertStringToBigDecimal(transactionAmount1);
    }

    /**
     * The input is read as minor units and divided by 100 at scale 2, so "1250" gives 12.50 and
     * "5" gives 0.05. HALF_UP only matters for fractional input: "1.5" becomes 0.015 and rounds to
     * 0.02. When UtilitiesText.isNullOrEmpty reports the input as null or empty, the result is
     * ZERO. Text that is not a number makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    public BigDecimal convertStringToBigDecimal(String vrijednost) {
        if (UtilitiesText.isNullOrEmpty(vrijednost)) {
            return BigDecimal.ZERO;
        }
        BigDecimal iznosUCentima = new BigDecimal(vrijednost);
        BigDecimal iznos = iznosUCentima.divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
        return iznos;
    }

    public BigDecimal getTransactionAmount2() {
        return convertStringToBigDecimal(transactionAmount2);
    }

    public String getTransactionType() {
        return returnValueOrDefault(transactionType);
    }

    public String getInvoiceNumber() {
        return returnValueOrDefault(invoiceNumber);
    }

    public BigDecimal getTipAmount() {
        return convertStringToBigDecimal(tipAmount);
    }

    public String getIdentifier() {
        return returnValueOrDefault(identifier);
    }

    public String getTerminalName() {
        return returnValueOrDefault(terminalName);
    }

    public String getPAN() {
        return returnValueOrDefault(PAN);
    }

    public String getApprovalCode() {
        return returnValueOrDefault(approvalCode);
    }

    public String getAuthorizationReturnCode() {
        return returnValueOrDefault(authorizationReturnCode);
    }

    public String getAuthorizationMessage() {
        return returnValueOrDefault(authorizationMessage);
    }

    public String getAuthorizationType() {
        return returnValueOrDefault(authorizationType);
    }

    public String getTransactionStatus() {
        return returnValueOrDefault(transactionStatus);
    }

    public String getTransactionDate() {
        return returnValueOrDefault(transactionDate);
    }

    public String getTransactionTime() {
        return returnValueOrDefault(transactionTime);
    }

    public String getCardName() {
        return returnValueOrDefault(cardName);
    }

    public String getMid() {
        return returnValueOrDefault(mid);
    }

    public String getCardExpirationDate() {
        return returnValueOrDefault(cardExpirationDate);
    }

    /**
     * Reads the field directly rather than through getTerminalName. That getter is passed through
     * the empty-string default, so only a truly null field counts here, and an empty name still
     * counts as present.
     */
    public boolean doesntExist() {
        return Objects.isNull(terminalName);
    }
}
