/*
 * Holds one turnover row: net amount, payment means and waiter, or receipt number, dates and
 * amount, plus an optional tip. equals, hashCode and compareTo look only at konobar and
 * sredstvoNaplate, so rows sharing both act as one group. add merges a row's net amount into such
 * a group. Each constructor fills a different subset of fields and leaves the rest null.
 */
package hr.taltalix.pos.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class PrometPoKorisnicima implements Serializable, Comparable<PrometPoKorisnicima>{
    private String konobar;
    private String sredstvoNaplate;
    private BigDecimal iznosNETTO;
    private Integer redniBrojRacuna;
    private Date datumRacuna;
    private Date vrijemeFiskalizacije;
    private BigDecimal iznosNapojnice;

    /**
     * Set only by the four-argument constructor with a String first and by its setter. Equality
     * ignores it.
     */
    private Long idKonobara;

    public PrometPoKorisnicima() {
    }

    public PrometPoKorisnicima(String konobar, String sredstvoNaplate, BigDecimal iznosNETTO, Long idKonobara) {
        this.iznosNETTO = iznosNETTO;
        this.konobar = konobar;
        this.sredstvoNaplate = sredstvoNaplate;
        this.idKonobara = idKonobara;
    }

    public PrometPoKorisnicima(String konobar, String sredstvoNaplate, BigDecimal iznosNETTO) {
        this.iznosNETTO = iznosNETTO;
        this.konobar = konobar;
        this.sredstvoNaplate = sredstvoNaplate;
    }
    /**
     * The id argument is not stored anywhere; konobarPodaci becomes konobar.
     */
    public PrometPoKorisnicima(Long id, String sredstvoNaplate, BigDecimal iznosNETTO, String konobarPodaci) {
        this.iznosNETTO = iznosNETTO;
        this.konobar = konobarPodaci;
        this.sredstvoNaplate = sredstvoNaplate;
    }

    public PrometPoKorisnicima(String sredstvoNaplate, BigDecimal iznosNETTO) {
        this.iznosNETTO = iznosNETTO;
        this.sredstvoNaplate = sredstvoNaplate;
    }

    /**
     * Leaves konobar and sredstvoNaplate null. Two such rows are equal under equals, and compareTo
     * on them throws NullPointerException.
     */
    public PrometPoKorisnicima(Integer redniBrojRacuna, Date datumRacuna, Date vrijemeFiskalizacije, BigDecimal iznosNETTO) {
        this.redniBrojRacuna = redniBrojRacuna;
        this.datumRacuna = datumRacuna;
        this.iznosNETTO = iznosNETTO;
        this.vrijemeFiskalizacije = vrijemeFiskalizacije;
    }

    public BigDecimal getIznosNETTO() {
        return iznosNETTO;
    }

    public void setIznosNETTO(BigDecimal iznosNETTO) {
        this.iznosNETTO = iznosNETTO;
    }

    public String getKonobar() {
        return konobar;
    }

    public void setKonobar(String konobar) {
        this.konobar = konobar;
    }

    public String getSredstvoNaplate() {
        return sredstvoNaplate;
    }

    public void setSredstvoNaplate(String sredstvoNaplate) {
        this.sredstvoNaplate = sredstvoNaplate;
    }

    public Integer getRedniBrojRacuna() {
        return redniBrojRacuna;
    }

    public void setRedniBrojRacuna(Integer redniBrojRacuna) {
        this.redniBrojRacuna = redniBrojRacuna;
    }

    public Date getDatumRacuna() {
        return datumRacuna;
    }

    public void setDatumRacuna(Date datumRacuna) {
        this.datumRacuna = datumRacuna;
    }

    public Date getVrijemeFiskalizacije() {
        return vrijemeFiskalizacije;
    }

    public void setVrijemeFiskalizacije(Date vrijemeFiskalizacije) {
        this.vrijemeFiskalizacije = vrijemeFiskalizacije;
    }

    public BigDecimal getIznosNapojnice() {
        return iznosNapojnice;
    }

    public void setIznosNapojnice(BigDecimal iznosNapojnice) {
        this.iznosNapojnice = iznosNapojnice;
    }

    public Long getIdKonobara() {
        return idKonobara;
    }

    public void setIdKonobara(Long idKonobara) {
        this.idKonobara = idKonobara;
    }

    @Override
    public boolean equals(Object o) {
        // Null-safe comparison of the two grouping keys; amounts, tip, ids and dates do not affect
        // equality.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrometPoKorisnicima that = (PrometPoKorisnicima) o;

        if (konobar != null ? !konobar.equals(that.konobar) : that.konobar != null) return false;
        if (sredstvoNaplate != null ? !sredstvoNaplate.equals(that.sredstvoNaplate) : that.sredstvoNaplate != null)
            return false;

        return true;
    }

    public void add(PrometPoKorisnicima prometPoKorisnicima) {
        //prosljeđeni podatak mora zadovoljavati equals kriterije
        if (!equals(prometPoKorisnicima)) {
            throw new IllegalArgumentException();
        }
        // Sums only net amounts, e.g. 100.00 plus 25.50 gives 125.50. The tip is not added, and a
        // null iznosNETTO on either side throws.
        iznosNETTO = iznosNETTO.add(prometPoKorisnicima.iznosNETTO);
    }

    @Override
    public int compareTo(PrometPoKorisnicima o) {

        // Unlike equals this is not null-safe: a null konobar or sredstvoNaplate throws
        // NullPointerException. Rows sort by waiter first, then by payment means.
        int c = konobar.compareTo(o.konobar);

        if (c != 0) return c;

        return sredstvoNaplate.compareTo(o.sredstvoNaplate);

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with null counted as 0 and combined by the usual 31
        // multiplier, so equal rows hash alike.
        int result = konobar != null ? konobar.hashCode() : 0;
        result = 31 * result + (sredstvoNaplate != null ? sredstvoNaplate.hashCode() : 0);
        return result;
    }

}
