/*
 * A serializable report row holding, for one waiter (konobar) and one article, the article code,
 * name, quantity and amount. It is filled through the constructor or setters and printed by
 * toString.
 */
package hr.taltalix.pos.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class ArtikliByKonobari implements Serializable {

    private String IDArtikla;
    private String konobar;
    private String nazivArtikla;
    private BigDecimal kolicinaArtikla;
    private BigDecimal iznos;

    public ArtikliByKonobari() {
    }

    /**
     * The parameters come in a different order from the fields: amount first, then quantity,
     * waiter name and article name, with the article code last, stored in IDArtikla.
     */
    public ArtikliByKonobari(BigDecimal iznos, BigDecimal kolicina, String konobarIme, String nazivArtikla, String sifraArtikla) {
        this.iznos = iznos;
        this.kolicinaArtikla = kolicina;
        this.konobar = konobarIme;
        this.nazivArtikla = nazivArtikla;
        this.IDArtikla = sifraArtikla;
    }

    public String getIDArtikla() {
        return IDArtikla;
    }

    public void setIDArtikla(String IDArtikla) {
        this.IDArtikla = IDArtikla;
    }

    public BigDecimal getKolicinaArtikla() {
        return kolicinaArtikla;
    }

    public void setKolicinaArtikla(BigDecimal kolicinaArtikla) {
        this.kolicinaArtikla = kolicinaArtikla;
    }

    public String getKonobar() {
        return konobar;
    }

    public void setKonobar(String konobar) {
        this.konobar = konobar;
    }

    public String getnazivArtikla() {
        return nazivArtikla;
    }

    public void setnazivArtikla(String nazivArtikla) {
        this.nazivArtikla = nazivArtikla;
    }

    public BigDecimal getIznos() {
        return iznos;
    }

    public void setIznos(BigDecimal iznos) {
        this.iznos = iznos;
    }

    /**
     * Rows are equal only when they are of the exact same class and share IDArtikla and konobar;
     * quantity, amount and name are ignored. Adding a second row for the same waiter and article
     * to a HashSet therefore keeps only the first. hashCode uses the same two fields with factor
     * 31.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArtikliByKonobari that = (ArtikliByKonobari) o;

        if (IDArtikla != null ? !IDArtikla.equals(that.IDArtikla) : that.IDArtikla != null) return false;
        if (konobar != null ? !konobar.equals(that.konobar) : that.konobar != null) return false;

        return true;
    }

    public int hashCode() {
        int result = (konobar != null ? konobar.hashCode() : 0);
        result = 31 * result + (IDArtikla != null ? IDArtikla.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "ArtikliByKonobari{" +
                "IDArtikla='" + IDArtikla + '\'' +
                ", konobar='" + konobar + '\'' +
                ", nazivArtikla='" + nazivArtikla + '\'' +
                ", kolicinaArtikla=" + kolicinaArtikla +
                ", iznos=" + iznos +
                '}';
    }
}
