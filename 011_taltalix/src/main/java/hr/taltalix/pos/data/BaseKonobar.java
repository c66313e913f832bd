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
}
