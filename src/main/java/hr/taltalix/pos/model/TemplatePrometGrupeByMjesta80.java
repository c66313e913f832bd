/*
 * Extends TemplateIzvjestaj80 with two strings, pocetniRacun and zavrsniRacun, and an array of
 * TemplateMjestoTroskaGrupa80 groups. The shared header fields are passed to the superclass
 * constructor.
 */
package hr.taltalix.pos.model;

import java.util.Date;

public class TemplatePrometGrupeByMjesta80 extends TemplateIzvjestaj80 {

    private String pocetniRacun;
    private String zavrsniRacun;
    private TemplateMjestoTroskaGrupa80[] grupe;

    /**
     * Only the flag reaches the superclass; the other fields stay null until their setters run.
     */
    public TemplatePrometGrupeByMjesta80(boolean ispis) {
        super(ispis);
    }

    public TemplatePrometGrupeByMjesta80(String naziv, String tvrtka, String mjesto, String oib, String pocetniRacun,
            String zavrsniRacun, String razdoblje, Date datum, boolean ispis) {
        // The superclass receives tvrtka before naziv, the reverse of this constructor's parameter
        // order.
        super(tvrtka, naziv, mjesto, oib, razdoblje, datum, ispis);
        this.pocetniRacun = pocetniRacun;
        this.zavrsniRacun = zavrsniRacun;
    }

    public String getPocetniRacun() {
        return pocetniRacun;
    }

    public void setPocetniRacun(String pocetniRacun) {
        this.pocetniRacun = pocetniRacun;
    }

    public String getZavrsniRacun() {
        return zavrsniRacun;
    }

    public void setZavrsniRacun(String zavrsniRacun) {
        this.zavrsniRacun = zavrsniRacun;
    }

    public TemplateMjestoTroskaGrupa80[] getGrupe() {
        return grupe;
    }

    public void setGrupe(TemplateMjestoTroskaGrupa80[] grupe) {
        // Stores the caller's array itself, so later changes to its elements show through
        // getGrupe.
        this.grupe = grupe;
    }

}
