/*
 * Describes one payment type, with its copy count, irn value, name, codes, flags, pluginTip and
 * gasId. It is a mutable bean whose equals and hashCode both read one nine-element array.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Payment type in the export.
 * Value object: equal when all its values are equal.
 */
public class VrstaNaplate implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is a primitive int, so an unset copy count reads 0.
     */
    private int brojKopija;
    /**
     * irn is a double, and equality goes through Double.equals, so 0.0 and -0.0 differ and NaN
     * matches NaN.
     */
    private double irn;
    private String naziv;
    private boolean obavezniPodaci;
    private boolean obr;
    private String sifra;
    private int pluginTip;
    private long gasId;
    private String sifraZaFiskalizaciju;

    public int getBrojKopija() {
        return brojKopija;
    }

    public void setBrojKopija(int brojKopija) {
        this.brojKopija = brojKopija;
    }

    public double getIrn() {
        return irn;
    }

    public void setIrn(double irn) {
        this.irn = irn;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public boolean isObavezniPodaci() {
        return obavezniPodaci;
    }

    public void setObavezniPodaci(boolean obavezniPodaci) {
        this.obavezniPodaci = obavezniPodaci;
    }

    public boolean isObr() {
        return obr;
    }

    public void setObr(boolean obr) {
        this.obr = obr;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public int getPluginTip() {
        return pluginTip;
    }

    public void setPluginTip(int pluginTip) {
        this.pluginTip = pluginTip;
    }

    public long getGasId() {
        return gasId;
    }

    public void setGasId(long gasId) {
        this.gasId = gasId;
    }

    public String getSifraZaFiskalizaciju() {
        return sifraZaFiskalizaciju;
    }

    public void setSifraZaFiskalizaciju(String sifraZaFiskalizaciju) {
        this.sifraZaFiskalizaciju = sifraZaFiskalizaciju;
    }

    private Object[] values() {
        // Both sifra and sifraZaFiskalizaciju take part, so two types with the same sifra but a
        // different sifraZaFiskalizaciju are unequal.
        return new Object[] { brojKopija, irn, naziv, obavezniPodaci, obr, sifra, pluginTip, gasId, sifraZaFiskalizaciju };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VrstaNaplate && Arrays.deepEquals(values(), ((VrstaNaplate) o).values());
    }

    @Override
    public int hashCode() {
        // deepHashCode starts at 1 and folds in the nine elements as 31 * result + element hash,
        // so any field change moves the hash.
        return Arrays.deepHashCode(values());
    }
}
