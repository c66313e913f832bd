/*
 * Holds one currency entry parsed from JSON: a numeric code (sifra_3n), an alphabetic code
 * (sifra_3a) and an exchange rate (tecaj). A Banka is attached in code and never mapped to a JSON
 * key. Equality and hashing rest on the bank and the numeric code only, and isFound treats a
 * currency as present once it has a rate.
 */
package hr.taltalix.pos.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.math.BigDecimal;

public class Valuta implements MultitenantResponseValidator {

    private static final String BROJCANO = "sifra_3n";
    private static final String SLOVCANO = "sifra_3a";
    private static final String TECAJ = "tecaj";
    private Banka banka; //nije serializirano

    @SerializedName(value = BROJCANO)
    @Expose
    private String brojcano;

    @SerializedName(value = SLOVCANO)
    @Expose
    private String slovcano;

    @SerializedName(value = TECAJ)
    @Expose
    private BigDecimal tecaj;


    public Valuta(Banka banka, String brojcano, String slovcano, BigDecimal tecaj) {
        this.banka = banka;
        this.brojcano = brojcano;
        this.slovcano = slovcano;
        this.tecaj = tecaj;
    }


    public Banka getBanka() {
        return banka;
    }

    public void setBanka(Banka banka) {
        this.banka = banka;
    }

    public String getBrojcano() {
        return brojcano;
    }

    public void setBrojcano(String brojcano) {
        this.brojcano = brojcano;
    }

    public String getSlovcano() {
        return slovcano;
    }

    public void setSlovcano(String slovcano) {
        this.slovcano = slovcano;
    }

    public BigDecimal getTecaj() {
        return tecaj;
    }

    public void setTecaj(BigDecimal tecaj) {
        this.tecaj = tecaj;
    }

    /**
     * Two entries with the same bank and numeric code are equal even if their alphabetic code or
     * rate differ. A rate change therefore does not change a Valuta's identity as a set element or
     * map key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Valuta valuta = (Valuta) o;

        if (banka != null ? !banka.equals(valuta.banka) : valuta.banka != null) return false;
        if (brojcano != null ? !brojcano.equals(valuta.brojcano) : valuta.brojcano != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals by hashing only banka and brojcano. For example, a null bank with code
        // "X" gives 29 * 0 + "X".hashCode().
        int result = banka != null ? banka.hashCode() : 0;
        result = 29 * result + (brojcano != null ? brojcano.hashCode() : 0);
        return result;
    }

    @Override
    public Boolean isFound() {
        // A response without tecaj, or with tecaj null, counts as not found even when both codes
        // are present.
        if (tecaj != null) {
            return true;
        } else {
            return false;
        }
    }
}
