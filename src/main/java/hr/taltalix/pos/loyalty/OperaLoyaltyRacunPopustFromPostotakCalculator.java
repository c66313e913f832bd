/*
 * Applies one loyalty rate across a bill's items. Each item is routed by
 * DefaultRacunPopustFromPostotakCalculator.isPopustDozvoljen to one of two injected
 * OperaLoyaltyStavkaIznosCalculator instances. Both entry points end in the same list loop: the
 * first reads the rate from the bill, and the second takes it directly, which is how
 * OperaLoyaltyPopustFromIznosCalculator uses it. Both collaborators must be set through their
 * setters before either calculate runs.
 */
package hr.taltalix.pos.loyalty;

import hr.taltalix.pos.calc.DefaultRacunPopustFromPostotakCalculator;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;
import java.util.List;

/**
 * Opera loyalty popust zadan postotkom: stavke kojima je popust dozvoljen dobivaju taj postotak
 * (operaLoyaltyStavkaIznosCalculator), ostalima se loyalty popust ponistava (stavkaIznosCalculator
 * s nultom stopom).
 */
public class OperaLoyaltyRacunPopustFromPostotakCalculator {

	/**
	 * Used only for items whose discount is not allowed, and always with rate zero. That zeroes
	 * their loyalty rate and amount and sets iznos to gross minus ordinary discount.
	 */
	private OperaLoyaltyStavkaIznosCalculator stavkaIznosCalculator;
	private OperaLoyaltyStavkaIznosCalculator operaLoyaltyStavkaIznosCalculator;

	public void calculate(Racun racun, List<Stavka> stavke) {
		// A bill without a loyalty rate is treated as rate zero, so the loyalty discount of every
		// item is cleared.
		calculate(stavke, null == racun.getLoyaltyStopaPopust() ? BigDecimal.ZERO : racun.getLoyaltyStopaPopust());
	}

	public void calculate(List<Stavka> stavke, BigDecimal loyaltyStopa) {
		for (Stavka stavka : stavke) {
			if (DefaultRacunPopustFromPostotakCalculator.isPopustDozvoljen(stavka)) {
				operaLoyaltyStavkaIznosCalculator.calculate(stavka, loyaltyStopa);
			} else {
				stavkaIznosCalculator.calculate(stavka, BigDecimal.ZERO);
			}
		}
	}

	public void setStavkaIznosCalculator(OperaLoyaltyStavkaIznosCalculator stavkaIznosCalculator) {
		this.stavkaIznosCalculator = stavkaIznosCalculator;
	}

	public void setOperaLoyaltyStavkaIznosCalculator(OperaLoyaltyStavkaIznosCalculator operaLoyaltyStavkaIznosCalculator) {
		this.operaLoyaltyStavkaIznosCalculator = operaLoyaltyStavkaIznosCalculator;
	}
}
