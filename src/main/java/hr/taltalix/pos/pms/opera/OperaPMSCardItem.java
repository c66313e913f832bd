/*
 * Holds one card record that Gson fills from JSON, mapping each key named in @SerializedName onto
 * its field. All fields are read-only to callers except paycardId, which can be overwritten after
 * parsing. isError turns the status text into a pass or fail check.
 */
package hr.taltalix.pos.pms.opera;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class OperaPMSCardItem {

    @Expose
    @SerializedName(value = "firstName")
    private String ime;

    @Expose
    @SerializedName(value = "lastName")
    private String prezime;

    @Expose
    @SerializedName(value = "room")
    private String brojSobe;

    @Expose
    @SerializedName(value = "total")
    private BigDecimal inicialnoStanje;

    @Expose
    @SerializedName(value = "balance")
    private BigDecimal preostaloStanje;

    @Expose
    @SerializedName(value = "used")
    private BigDecimal iskoristenost;

    @Expose
    @SerializedName(value = "resvNameID")
    private String idRezervacije;

    @Expose
    @SerializedName(value = "status")
    private String status;

    @Expose
    @SerializedName(value = "paycardId")
    private String paycardId;

    @Expose
    @SerializedName(value = "resortName")
    private String objekt;

    public String getIme() {
        return ime;
    }

    public String getPrezime() {
        return prezime;
    }

    public String getBrojSobe() {
        return brojSobe;
    }

    public BigDecimal getInicialnoStanje() {
        return inicialnoStanje;
    }

    public BigDecimal getPreostaloStanje() {
        return preostaloStanje;
    }

    public BigDecimal getIskoristenost() { return iskoristenost; }

    public String getIdRezervacije() {
        return idRezervacije;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Any status other than exactly "OK" counts as an error. That includes null, as when the key
     * is absent, and other casing such as "ok".
     */
    public boolean isError() {
        if(null == status) return true;
        return ! status.equals("OK");
    }

    public String getPaycardId() {
        return paycardId;
    }

    public void setPaycardId(String paycardId) {
        this.paycardId = paycardId;
    }

    public String getObjekt() {
        return objekt;
    }
}
