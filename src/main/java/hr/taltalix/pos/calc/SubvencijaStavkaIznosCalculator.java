package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;

/**
 * Iznos stavke subvencioniranog racuna: popust (do limita) i subvencija (loyalty dio) kao postoci
 * bruto iznosa stavke. Stavka kojoj popust nije dozvoljen ne dobiva ni jedno ni drugo.
 */
public class SubvencijaStavkaIznosCalculator {

	private final IznosRounder iznosRounder = new DefaultIznosRounder(2);

	public void calculate(Stavka stavka, BigDecimal stopaPopust, BigDecimal stopaSubvencije) {
		if (!DefaultRacunPopustFromPostotakCalculator.isPopustDozvoljen(stavka)) {
			stopaPopust = BigDecimal.ZERO;
			stopaSubvencije = BigDecimal.ZERO;
		}
		BigDecimal bruto = DefaultRacunPopustFromPostotakCalculator.getBrutoIznos(stavka);
		stavka.setStopaPopust(iznosRounder.round(stopaPopust));
		stavka.setIznosPopust(iznosRounder.round(bruto.multiply(stopaPopust).divide(DefaultRacunPopustFromPostotakCalculator.STO)));
		stavka.setLoyaltyStopaPopust(iznosRounder.round(stopaSubvencije));
		stavka.setLoyaltyIznosPopust(iznosRounder.round(bruto.multiply(stopaSubvencije).divide(DefaultRacunPopustFromPostotakCalculator.STO)));
		DefaultRacunPopustFromPostotakCalculator.postaviIznos(stavka, bruto);
	}
}
