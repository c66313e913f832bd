/*
 * Turns a bill-level loyalty discount given as an amount into a rate and applies it to the items.
 * The base is the sum, over items whose discount is allowed, of gross amount minus ordinary
 * discount. DefaultRacunPopustFromPostotakCalculator.getStopa derives the rate from the amount and
 * that base. The rate is then handed to the injected
 * OperaLoyaltyRacunPopustFromPostotakCalculator, which must be set before calculate runs.
 */
package hr.taltalix.pos.loyalty;

import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.DefaultRacunPopustFromPostotakCalculator;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;
import java.util.List;

/**
 * Opera loyalty popust zadan iznosom na racunu: pretvara se u postotak iznosa (nakon obicnog
 * popusta) stavki kojima je popust dozvoljen i primjenjuje na stavke. Racun bez loyalty popusta
 * stavkama ponistava loyalty popust.
 */
public class OperaLoyaltyPopustFromIznosCalculator {

	/**
	 * Rounds to two decimals, but only the rate written to the bill; the items receive the
	 * unrounded rate.
	 */
	private final IznosRounder iznosRounder = new DefaultIznosRounder(2);

	private OperaLoyaltyRacunPopustFromPostotakCalculator operaLoyaltyRacunPopustFromPostotakCalculator;

	public void calculate(Racun racun, List<Stavka> stavke) {
		// A null bill amount counts as zero, and the items are still recalculated with whatever
		// rate getStopa returns for zero.
		BigDecimal loyaltyIznos = null == racun.getLoyaltyIznosPopust() ? BigDecimal.ZERO : racun.getLoyaltyIznosPopust();
		BigDecimal osnovica = BigDecimal.ZERO;
		for (Stavka stavka : stavke) {
			if (DefaultRacunPopustFromPostotakCalculator.isPopustDozvoljen(stavka)) {
				// An item without a discount amount counts at full gross. For example, gross 20.00
				// with discount 5.00 adds 15.00 to the base.
				BigDecimal popust = null == stavka.getIznosPopust() ? BigDecimal.ZERO : stavka.getIznosPopust();
				osnovica = osnovica.add(DefaultRacunPopustFromPostotakCalculator.getBrutoIznos(stavka).subtract(popust));
			}
		}
		BigDecimal loyaltyStopa = DefaultRacunPopustFromPostotakCalculator.getStopa(loyaltyIznos, osnovica);
		// The rate is written back only when the bill uses Opera loyalty or already has a loyalty
		// rate, so any other bill keeps a null rate.
		if (racun.containsOperaLoyalty() || null != racun.getLoyaltyStopaPopust()) {
			racun.setLoyaltyStopaPopust(iznosRounder.round(loyaltyStopa));
		}
		// Runs on every call, whichever branch was taken above, so items are recalculated even
		// when the bill itself is not updated.
		operaLoyaltyRacunPopustFromPostotakCalculator.calculate(stavke, loyaltyStopa);
	}

	public void setOperaLoyaltyRacunPopustFromPostotakCalculator(OperaLoyaltyRacunPopustFromPostotakCalculator operaLoyaltyRacunPopustFromPostotakCalculator) {
		this.operaLoyaltyRacunPopustFromPostotakCalculator = operaLoyaltyRacunPopustFromPostotakCalculator;
	}
}
