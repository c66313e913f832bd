package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.util.List;

/**
 * Discount of a bill: spreads the bill's discount (an amount or a percentage, by the bill's
 * discount type) over its items and writes the results into the bill and the items.
 */
public interface RacunPopustCalculator {

	void calculate(Racun racun, List<Stavka> stavke);
}
