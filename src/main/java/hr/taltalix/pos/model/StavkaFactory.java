/*
 * Interface for building bill items. An item can be made from a price-list article and a quantity
 * for a bill, optionally with a sequence or an overriding price. An item can also be copied from
 * an existing one or turned into its reversal counterpart.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;

/**
 * Izrada stavki racuna iz artikla cjenika, kopiranje postojece stavke i izrada storno stavke.
 */
public interface StavkaFactory {

    Stavka create(Stavka fromStavka);

    Stavka storno(Stavka stavka);

    Stavka create(Racun racun, ArtikalCjenika artikalCjenika, BigDecimal kolicina);

    Stavka create(Racun racun, ArtikalCjenika artikalCjenika, BigDecimal kolicina, Slijed slijed);

    Stavka createWithPrice(Long racunId, ArtikalCjenika artikalCjenika, BigDecimal kolicina, Slijed slijed, BigDecimal izmijenjenaCijena);

    void collectJedinicnaCijena(Stavka stavka);
}
