package hr.taltalix.paycardplugin;

import java.math.BigDecimal;

/**
 * Limiti subvencije prepaid kartice: prvi se usporeduje s iznosom popusta racuna, drugi s iznosom
 * loyalty popusta. Limit bez vrijednosti ne ogranicava.
 */
public class PrepaidSubvencijaLimit {

	private final BigDecimal limit;
	private final BigDecimal limit2;

	public PrepaidSubvencijaLimit(BigDecimal limit, BigDecimal limit2) {
		this.limit = limit;
		this.limit2 = limit2;
	}

	public BigDecimal getLimit() {
		return limit;
	}

	public BigDecimal getLimit2() {
		return limit2;
	}

	public boolean isOverFirstLimit(BigDecimal iznos) {
		return isOver(limit, iznos);
	}

	public boolean isOverSecondLimit(BigDecimal iznos) {
		return isOver(limit2, iznos);
	}

	/**
	 * Iznos racuna prelazi limit subvencije (prvi limit).
	 */
	public boolean isOverLimit(BigDecimal iznos) {
		return isOverFirstLimit(iznos);
	}

	private static boolean isOver(BigDecimal granica, BigDecimal iznos) {
		if (null == granica || null == iznos) {
			return false;
		}
		return iznos.compareTo(granica.max(BigDecimal.ZERO)) > 0;
	}
}
