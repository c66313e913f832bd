package hr.taltalix.pos.pms.opera;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

/**
 * Opera subtotals of a bill by subtotal code, in the order the codes first appear. Each subtotal
 * splits its amount between the first and the second payment.
 */
public class SubtotalsMap extends LinkedHashMap<Integer, Subtotal> {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds an item's amount to the subtotal of its code; udio is the first payment's share.
	 */
	public void addAmount(Integer code, BigDecimal iznos, BigDecimal udio, String name) {
		Subtotal subtotal = new Subtotal(code, iznos, udio, name);
		Subtotal existing = get(code);
		if (null == existing) {
			put(code, subtotal);
		} else {
			existing.addAmount(subtotal);
		}
	}

	/**
	 * Makes the first payment's shares add up exactly to the first payment's total: the rounding
	 * difference goes to the last subtotal.
	 */
	public void corectTotal(BigDecimal totalPrveNaplate) {
		if (isEmpty()) {
			return;
		}
		Subtotal last = null;
		BigDecimal restSubtotalsTotal = BigDecimal.ZERO;
		for (Subtotal subtotal : values()) {
			if (null != last) {
				restSubtotalsTotal = restSubtotalsTotal.add(last.getIznosPrveNaplate());
			}
			last = subtotal;
		}
		last.correctAmount(totalPrveNaplate, restSubtotalsTotal);
	}
}
