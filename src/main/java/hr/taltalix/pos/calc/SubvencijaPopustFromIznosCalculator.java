package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;
import java.util.List;

/**
 * Popust subvencioniranog racuna. Iznos popusta racuna sadrzi i subvenciju (loyalty iznos racuna,
 * vidi RacunSubvencijaRecalculatorProcessor): dio do limita ide u popust stavki, a subvencija u
 * njihov loyalty popust. Oba se iznosa pretvaraju u postotak bruto iznosa stavki kojima je popust
 * dozvoljen i primjenjuju na stavke.
 */
public class SubvencijaPopustFromIznosCalculator {

	private final IznosRounder iznosRounder = new DefaultIznosRounder(2);

	private SubvencijaPopustFromPostotakCalculator subvencijaPopustFromPostotakCalculator;

	public void calculate(Racun racun, List<Stavka> stavke) {
		BigDecimal osnovica = BigDecimal.ZERO;
		for (Stavka stavka : stavke) {
			if (DefaultRacunPopustFromPostotakCalculator.isPopustDozvoljen(stavka)) {
				osnovica = osnovica.add(DefaultRacunPopustFromPostotakCalculator.getBrutoIznos(stavka));
			}
		}
		BigDecimal subvencija = DefaultRacunPopustFromPostotakCalculator.nula(racun.getLoyaltyIznosPopust());
		BigDecimal popust = DefaultRacunPopustFromPostotakCalculator.nula(racun.getIznosPopust()).subtract(subvencija);
		BigDecimal stopaPopust = DefaultRacunPopustFromPostotakCalculator.getStopa(popust, osnovica);
		BigDecimal stopaSubvencije = DefaultRacunPopustFromPostotakCalculator.getStopa(subvencija, osnovica);
		racun.setStopaPopust(iznosRounder.round(stopaPopust));
		racun.setLoyaltyStopaPopust(iznosRounder.round(stopaSubvencije));
		subvencijaPopustFromPostotakCalculator.calculate(stavke, stopaPopust, stopaSubvencije);
	}

	public void setSubvencijaPopustFromPostotakCalculator(SubvencijaPopustFromPostotakCalculator subvencijaPopustFromPostotakCalculator) {
		this.subvencijaPopustFromPostotakCalculator = subvencijaPopustFromPostotakCalculator;
	}
}
