package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.TipNapojnice;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Tip amounts given as a percentage of the bill.
 */
public final class NapojnicaCalculator {

	private static final BigDecimal STO = new BigDecimal(100);

	private NapojnicaCalculator() {
	}

	/**
	 * The tip entered as a percentage of the total: the entered percentage and the amount, rounded
	 * to cents.
	 */
	public static Napojnica calculateIznosSaPostotkom(BigDecimal ukupno, BigDecimal postotak) {
		return new Napojnica(TipNapojnice.POSTOTAK, postotak, izracunajIznosNapojniceZaButtonPostotke(postotak, ukupno));
	}

	/**
	 * The tip of the given percentage of the amount, rounded half up to cents (e.g. 10 % of 23.45
	 * is 2.35); a missing value gives zero.
	 */
	public static BigDecimal izracunajIznosNapojniceZaButtonPostotke(BigDecimal postotak, BigDecimal iznos) {
		if (null == postotak || null == iznos) {
			return BigDecimal.ZERO.setScale(2);
		}
		return iznos.multiply(postotak).divide(STO, 2, RoundingMode.HALF_UP);
	}
}
