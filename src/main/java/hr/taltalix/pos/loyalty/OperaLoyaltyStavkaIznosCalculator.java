/*
 * Computes one item's loyalty discount from its gross amount minus its ordinary discount. It
 * writes the rate, the discount and the new iznos back to the item, each rounded to two decimals.
 */
package hr.taltalix.pos.loyalty;

import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.DefaultRacunPopustFromPostotakCalculator;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;

/**
 * Opera loyalty popust stavke: zadani postotak iznosa stavke nakon obicnog popusta. Iznos stavke se
 * zatim ponovo racuna.
 */
public class OperaLoyaltyStavkaIznosCalculator {

	private static final BigDecimal STO = new BigDecimal(100);

	private final IznosRounder iznosRounder = new DefaultIznosRounder(2);

	public void calculate(Stavka stavka, BigDecimal loyaltyStopa) {
		BigDecimal bruto = DefaultRacunPopustFromPostotakCalculator.getBrutoIznos(stavka);
		BigDecimal popust = null == stavka.getIznosPopust() ? BigDecimal.ZERO : stavka.getIznosPopust();
		BigDecimal osnovica = bruto.subtract(popust);
		stavka.setLoyaltyStopaPopust(iznosRounder.round(loyaltyStopa));
		// Example: a base of 15.00 at rate 10 gives 150.00 / 100 = 1.50. Dividing by 100 without a
		// scale cannot throw, because the quotient always terminates.
		stavka.setLoyaltyIznosPopust(iznosRounder.round(osnovica.multiply(loyaltyStopa).divide(STO)));
		// Subtracts the rounded discount just stored, so with a two-decimal base, iznos plus
		// discount equals the base exactly: 15.00 - 1.50 = 13.50.
		stavka.setIznos(iznosRounder.round(osnovica.subtract(stavka.getLoyaltyIznosPopust())));
	}
}
