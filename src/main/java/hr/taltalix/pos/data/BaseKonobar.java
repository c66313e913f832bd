package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;

import java.sql.Types;

/**
 * The waiter's code and name, the part a waiter is looked up by.
 */
public class BaseKonobar extends VersionControl {

    @Expose
    @SerializedName("sifra")
    @StoredFPCall(parametarName = "SIFRA", targetType = Types.VARCHAR)
    protected String sifra;

    @Expose
    @SerializedName("ime")
    @StoredFPCall(parametarName = "IME", targetType = Types.VARCHAR)
    protected String ime;

    @Expose
    @SerializedName("oib")
    @StoredFPCall(parametarName = "OIB", targetType = Types.VARCHAR)
    protected String oib;

    /**
     * True for a waiter without a domestic tax number (fiscalised as a foreign operator).
     */
    @Expose
    @SerializedName("foreign_operator")
    @StoredFPCall(parametarName = "FOREIGN_OPERATOR", targetType = Types.BOOLEAN)
    protected Boolean foreignOperator;

    public BaseKonobar() {
    }

    public BaseKonobar(String sifra, String ime) {
        this.sifra = sifra;
        this.ime = ime;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getIme() {
        return ime;
    }

    public void setIme(String ime) {
        this.ime = ime;
    }

    public String getOib() {
        return oib;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    public Boolean getForeignOperator() {
        return foreignOperator;
    }

    public void setForeignOperator(Boolean foreignOperator) {
        this.foreignOperator = foreignOperator;
    }

    /**
     * The waiter as written on bills and logs: code and name, e.g. "12 Ana".
     */
    public String getKonobarPodaci() {
        return sifra + " " + ime;
    }
}
