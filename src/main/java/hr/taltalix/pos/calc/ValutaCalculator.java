package hr.taltalix.pos.calc;

import java.math.BigDecimal;

/**
 * Conversion of an amount in the till's currency into a foreign currency.
 */
public interface ValutaCalculator {

	/**
	 * The amount in the foreign currency at the given rate (units of the till's currency for one
	 * unit of the foreign currency).
	 */
	BigDecimal calculateToForeign(BigDecimal iznos, BigDecimal tecaj);
}
