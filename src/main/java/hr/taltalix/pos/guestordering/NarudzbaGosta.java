/*
 * Plain data holder for one guest order, made of private fields, each with a getter and setter
 * that do no validation or copying, so whatever a caller sets is returned unchanged.
 */
package hr.taltalix.pos.guestordering;

import java.math.BigDecimal;
import java.util.Date;

public class NarudzbaGosta {
    /**
     * Starts at -1 rather than null, so a new instance has a non-null id until setId replaces it,
     * and a null check will not detect an unset id.
     */
    private Long id = -1L;
    private String rbr;
    private String sifraKase;
    private String sifraCjenika;
    private Long idKonobara;
    private Long idNarudzbe;
    /**
     * The getter and setter pass the same mutable Date reference, so changing a returned Date
     * changes this order's value.
     */
    private Date datumIVrijeme;
    private Integer stol;
    /**
     * Starts at BigDecimal.ZERO, so getTotal returns zero rather than null before any setTotal
     * call; setTotal(null) can still make it null.
     */
    private BigDecimal total = BigDecimal.ZERO;
    private Integer godina;

    public String getRbr() {
        return rbr;
    }

    public void setRbr(String rbr) {
        this.rbr = rbr;
    }

    public Date getDatumIVrijeme() {
        return datumIVrijeme;
    }

    public void setDatumIVrijeme(Date datumIVrijeme) {
        this.datumIVrijeme = datumIVrijeme;
    }

    public Integer getStol() {
        return stol;
    }

    public void setStol(Integer stol) {
        this.stol = stol;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSifraKase() {
        return sifraKase;
    }

    public void setSifraKase(String sifraKase) {
        this.sifraKase = sifraKase;
    }

    public Long getIdKonobara() {
        return idKonobara;
    }

    public void setIdKonobara(Long idKonobara) {
        this.idKonobara = idKonobara;
    }

    public Long getIdNarudzbe() {
        return idNarudzbe;
    }

    public void setIdNarudzbe(Long idNarudzbe) {
        this.idNarudzbe = idNarudzbe;
    }

    public String getSifraCjenika() {
        return sifraCjenika;
    }

    public void setSifraCjenika(String sifraCjenika) {
        this.sifraCjenika = sifraCjenika;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public Integer getGodina() {
        return godina;
    }

    public void setGodina(Integer godina) {
        this.godina = godina;
    }
}
