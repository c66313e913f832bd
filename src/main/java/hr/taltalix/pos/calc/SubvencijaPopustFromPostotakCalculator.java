/*
 * Applies one discount rate and one subsidy rate to every item, delegating each item's amounts to
 * the per-item calculator. The bill-based form reads both rates from the bill through nula.
 * SubvencijaPopustFromIznosCalculator calls the list form with its unrounded rates.
 */
package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;
import java.util.List;

/**
 * Popust i subvencija zadani postocima racuna primijenjeni na svaku stavku.
 */
public class SubvencijaPopustFromPostotakCalculator {

	/**
	 * Must be injected through the setter before either calculate runs; while it is null, any
	 * non-empty list throws NullPointerException and an empty list changes nothing.
	 */
	private SubvencijaStavkaIznosCalculator subvencijaStavkaIznosCalculator;

	public void calculate(Racun racun, List<Stavka> stavke) {
		calculate(stavke, DefaultRacunPopustFromPostotakCalculator.nula(racun.getStopaPopust()),
				DefaultRacunPopustFromPostotakCalculator.nula(racun.getLoyaltyStopaPopust()));
	}

	public void calculate(List<Stavka> stavke, BigDecimal stopaPopust, BigDecimal stopaSubvencije) {
		for (Stavka stavka : stavke) {
			subvencijaStavkaIznosCalculator.calculate(stavka, stopaPopust, stopaSubvencije);
		}
	}

	public void setSubvencijaStavkaIznosCalculator(SubvencijaStavkaIznosCalculator subvencijaStavkaIznosCalculator) {
		this.subvencijaStavkaIznosCalculator = subvencijaStavkaIznosCalculator;
	}
}
