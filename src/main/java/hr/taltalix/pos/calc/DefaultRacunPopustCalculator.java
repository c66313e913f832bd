/*
 * Chooses how a bill's discount is spread over its items, based on the bill's discount type, and
 * hands the work to one of two injected calculators. Both setters must run before calculate.
 */
package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.util.List;

/**
 * Popust racuna po tipu popusta racuna: zadan iznosom ili postotkom (i bez tipa).
 */
public class DefaultRacunPopustCalculator implements RacunPopustCalculator {

	private DefaultRacunPopustFromIznosCalculator racunPopustFromIznosCalculator;
	private DefaultRacunPopustFromPostotakCalculator racunPopustFromPostotakCalculator;

	@Override
	public void calculate(Racun racun, List<Stavka> stavke) {
		// Calling equals on the constant keeps a null discount type from throwing. Such a bill
		// goes the percentage way.
		if (PopustTip.IZNOS.equals(racun.getPopustTip())) {
			racunPopustFromIznosCalculator.calculate(racun, stavke);
		} else {
			racunPopustFromPostotakCalculator.calculate(racun, stavke);
		}
	}

	public void setRacunPopustFromIznosCalculator(DefaultRacunPopustFromIznosCalculator racunPopustFromIznosCalculator) {
		this.racunPopustFromIznosCalculator = racunPopustFromIznosCalculator;
	}

	public void setRacunPopustFromPostotakCalculator(DefaultRacunPopustFromPostotakCalculator racunPopustFromPostotakCalculator) {
		this.racunPopustFromPostotakCalculator = racunPopustFromPostotakCalculator;
	}
}
