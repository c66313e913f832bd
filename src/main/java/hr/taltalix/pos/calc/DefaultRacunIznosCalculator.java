/*
 * Computes a bill's amounts by running injected calculators over the given items in a fixed order:
 * discount first, then item taxes, then the bill total. Every step writes into the same bill and
 * item objects, so each later step sees what the earlier ones wrote. The tax and total calculators
 * are required. The subsidy and loyalty calculators may be left unset.
 */
package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.loyalty.OperaLoyaltyPopustFromIznosCalculator;

import java.util.List;

/**
 * Izracun racuna iz stavki: popust (subvencioniranom racunu subvencija, inace popust racuna pa
 * Opera loyalty popust), zatim porezi stavki i na kraju total racuna.
 */
public class DefaultRacunIznosCalculator implements RacunIznosCalculator {

	private RacunPopustCalculator racunPopustCalculator;
	private DefaultRacunPorezCalculator racunPorezCalculator;
	private RacunTotalIznosCalculator racunTotalIznosCalculator;
	private SubvencijaPopustFromIznosCalculator subvencijaPopustFromIznosCalculator;
	private OperaLoyaltyPopustFromIznosCalculator operaLoyaltyPopustFromIznosCalculator;

	@Override
	public void calculate(Racun racun, List<Stavka> stavke) {
		// A subsidy bill uses only the subsidy calculator and skips the bill discount and the
		// loyalty discount. Without a subsidy calculator, a subsidy bill takes the normal path.
		if (racun.isSubvencija() && null != subvencijaPopustFromIznosCalculator) {
			subvencijaPopustFromIznosCalculator.calculate(racun, stavke);
		} else {
			racunPopustCalculator.calculate(racun, stavke);
			// The loyalty calculator is optional and runs only after the bill discount.
			if (null != operaLoyaltyPopustFromIznosCalculator) {
				operaLoyaltyPopustFromIznosCalculator.calculate(racun, stavke);
			}
		}
		racunPorezCalculator.calculate(racun, stavke);
		racunTotalIznosCalculator.calculate(racun, stavke);
	}

	public void setRacunPopustCalculator(RacunPopustCalculator racunPopustCalculator) {
		this.racunPopustCalculator = racunPopustCalculator;
	}

	public void setRacunPorezCalculator(DefaultRacunPorezCalculator racunPorezCalculator) {
		this.racunPorezCalculator = racunPorezCalculator;
	}

	public void setRacunTotalIznosCalculator(RacunTotalIznosCalculator racunTotalIznosCalculator) {
		this.racunTotalIznosCalculator = racunTotalIznosCalculator;
	}

	public void setSubvencijaPopustFromIznosCalculator(SubvencijaPopustFromIznosCalculator subvencijaPopustFromIznosCalculator) {
		this.subvencijaPopustFromIznosCalculator = subvencijaPopustFromIznosCalculator;
	}

	public void setOperaLoyaltyPopustFromIznosCalculator(OperaLoyaltyPopustFromIznosCalculator operaLoyaltyPopustFromIznosCalculator) {
		this.operaLoyaltyPopustFromIznosCalculator = operaLoyaltyPopustFromIznosCalculator;
	}
}
