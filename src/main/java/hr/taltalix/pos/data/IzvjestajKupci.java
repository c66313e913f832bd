/*
 * Plain row holder for a customer report. Its seven values are set together through the
 * constructor or one by one through setters, with no checks or derived values.
 */
package hr.taltalix.pos.data;

import java.math.BigDecimal;

public class IzvjestajKupci {

    private String detalj1;
    private String detalj2;
    private String sifra;
    private String kasaNaziv;
    /**
     * Declared as Integer rather than int, so it may be null.
     */
    private Integer redniBrRacuna;
    private BigDecimal total;
    private BigDecimal sumaRacuna;


    /**
     * Arguments are positional, and detalj1, detalj2, sifra and kasaNaziv are all Strings, so
     * swapping them still compiles. Keep the declared order when calling.
     */
    public IzvjestajKupci(String detalj1, String detalj2, String sifra, String kasaNaziv, Integer redniBrRacuna, BigDecimal total, BigDecimal sumaRacuna) {
        this.detalj1 = detalj1;
        this.detalj2 = detalj2;
        this.sifra = sifra;
        this.kasaNaziv = kasaNaziv;
        this.redniBrRacuna = redniBrRacuna;
        this.total = total;
        this.sumaRacuna = sumaRacuna;
    }

    /**
     * Leaves every field null until the setters run.
     */
    public IzvjestajKupci() {
    }

    

    public String getDetalj1() {
        return detalj1;
    }

    public void setDetalj1(String detalj1) {
        this.detalj1 = detalj1;
    }

    public String getDetalj2() {
        return detalj2;
    }

    public void setDetalj2(String detalj2) {
        this.detalj2 = detalj2;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }
    
    public String getKasaNaziv() {
        return kasaNaziv;
    }

    public void setKasaNaziv(String kasaNaziv) {
        this.kasaNaziv = kasaNaziv;
    }

    public Integer getRedniBrRacuna() {
        return redniBrRacuna;
    }

    public void setRedniBrRacuna(Integer redniBrRacuna) {
        this.redniBrRacuna = redniBrRacuna;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getSumaRacuna() {
        return sumaRacuna;
    }

    public void setSumaRacuna(BigDecimal sumaRacuna) {
        this.sumaRacuna = sumaRacuna;
    }
}
