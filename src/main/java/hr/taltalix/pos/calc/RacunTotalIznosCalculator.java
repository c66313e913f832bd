package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;
import java.util.List;

/**
 * Total of a bill from its items, written into the bill.
 */
public interface RacunTotalIznosCalculator {

	void calculate(Racun racun, List<Stavka> stavke);

	/**
	 * The total of a payment of the given amount of the bill, after the bill's discount (e.g. what
	 * remains for a second payment).
	 */
	BigDecimal calculateTotalsFromIznos(Racun racun, BigDecimal iznos);
}
