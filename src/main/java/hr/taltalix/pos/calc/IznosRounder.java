package hr.taltalix.pos.calc;

import java.math.BigDecimal;

/**
 * Rounds amounts to the scale the implementation is made for. The result always has that
 * scale; a null amount stays null.
 */
public interface IznosRounder {

	BigDecimal round(BigDecimal iznos);

	BigDecimal round(int iznos);

	BigDecimal round(double iznos);

	/**
	 * Rounds step by step, one decimal at a time, from startPrecision decimals down to the
	 * rounder's scale.
	 */
	BigDecimal roundDeep(BigDecimal iznos, int startPrecision);
}
