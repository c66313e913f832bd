package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * A pair of tax rates an article is taxed with: VAT (PDV) and consumption tax (PPOT); built by
 * queries (select new) over the tax groups.
 */
public class Porez {

	private final BigDecimal stopaPdv;
	private final BigDecimal stopaPpot;

	public Porez(BigDecimal stopaPdv, BigDecimal stopaPpot) {
		this.stopaPdv = stopaPdv;
		this.stopaPpot = stopaPpot;
	}

	public BigDecimal getStopaPdv() {
		return stopaPdv;
	}

	public BigDecimal getStopaPpot() {
		return stopaPpot;
	}

	/**
	 * Rates are equal by value, so 25 and 25.00 are the same rate.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Porez)) {
			return false;
		}
		Porez other = (Porez) o;
		return compare(stopaPdv, other.stopaPdv) && compare(stopaPpot, other.stopaPpot);
	}

	private static boolean compare(BigDecimal a, BigDecimal b) {
		return null == a ? null == b : null != b && a.compareTo(b) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(null == stopaPdv ? null : stopaPdv.stripTrailingZeros(), null == stopaPpot ? null : stopaPpot.stripTrailingZeros());
	}

	@Override
	public String toString() {
		return stopaPdv + "+" + stopaPpot;
	}
}
