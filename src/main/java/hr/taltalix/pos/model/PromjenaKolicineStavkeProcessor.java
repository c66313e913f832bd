/*
 * Callers set the item, new quantity and PSO price flag, run it, then read the resulting item
 * back.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;

public interface PromjenaKolicineStavkeProcessor extends KasaKonobarProcessor {

    void setStavka(Stavka stavka);

    Stavka getStavka();

    void setKolicina(BigDecimal kolicina);

    void setPrihvatCijenaIzPSONarudzbi(boolean prihvatCijenaIzPSONarudzbi);
}
