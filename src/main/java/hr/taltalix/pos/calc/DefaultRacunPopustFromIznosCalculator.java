package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;
import java.util.List;

/**
 * Popust racuna zadan iznosom: iznos se raspodjeljuje na stavke kojima je popust dozvoljen,
 * razmjerno njihovom bruto iznosu, a ostatak zaokruzivanja (lipe) dobiva zadnja takva stavka. Popust
 * stavke ne prelazi njezinu dozvoljenu stopu. Stopa popusta racuna je postotak stvarnog popusta od
 * bruto iznosa svih stavki.
 */
public class DefaultRacunPopustFromIznosCalculator {

	private final IznosRounder iznosRounder = new DefaultIznosRounder(2);

	public void calculate(Racun racun, List<Stavka> stavke) {
		BigDecimal[] osnovice = new BigDecimal[stavke.size()];
		BigDecimal ukupnoBruto = BigDecimal.ZERO;
		for (int i = 0; i < osnovice.length; i++) {
			Stavka stavka = stavke.get(i);
			BigDecimal bruto = DefaultRacunPopustFromPostotakCalculator.getBrutoIznos(stavka);
			osnovice[i] = DefaultRacunPopustFromPostotakCalculator.isPopustDozvoljen(stavka) ? bruto : BigDecimal.ZERO;
			ukupnoBruto = ukupnoBruto.add(bruto);
		}
		BigDecimal[] dijelovi = raspodijeli(osnovice, DefaultRacunPopustFromPostotakCalculator.nula(racun.getIznosPopust()));
		BigDecimal ukupnoPopust = BigDecimal.ZERO;
		for (int i = 0; i < osnovice.length; i++) {
			Stavka stavka = stavke.get(i);
			BigDecimal bruto = DefaultRacunPopustFromPostotakCalculator.getBrutoIznos(stavka);
			BigDecimal maxPopust = iznosRounder.round(bruto.multiply(DefaultRacunPopustFromPostotakCalculator.nula(stavka.getStopaPopustMax()))
					.divide(DefaultRacunPopustFromPostotakCalculator.STO));
			BigDecimal popust = dijelovi[i].abs().compareTo(maxPopust.abs()) > 0 ? maxPopust : dijelovi[i];
			stavka.setIznosPopust(popust);
			stavka.setStopaPopust(iznosRounder.round(DefaultRacunPopustFromPostotakCalculator.getStopa(popust, bruto)));
			DefaultRacunPopustFromPostotakCalculator.postaviIznos(stavka, bruto);
			ukupnoPopust = ukupnoPopust.add(popust);
		}
		racun.setIznosPopust(iznosRounder.round(ukupnoPopust));
		racun.setStopaPopust(iznosRounder.round(DefaultRacunPopustFromPostotakCalculator.getStopa(ukupnoPopust, ukupnoBruto)));
	}

	/**
	 * Dijeli iznos razmjerno osnovicama, zaokruzeno na lipe; zadnja osnovica razlicita od nule dobiva
	 * ostatak, pa je zbroj dijelova tocno iznos (ako je ijedna osnovica razlicita od nule).
	 */
	public static BigDecimal[] raspodijeli(BigDecimal[] osnovice, BigDecimal iznos) {
		IznosRounder rounder = new DefaultIznosRounder(2);
		BigDecimal[] dijelovi = new BigDecimal[osnovice.length];
		BigDecimal ukupno = BigDecimal.ZERO;
		int zadnji = -1;
		for (int i = 0; i < osnovice.length; i++) {
			ukupno = ukupno.add(osnovice[i]);
			dijelovi[i] = rounder.round(BigDecimal.ZERO);
			if (osnovice[i].compareTo(BigDecimal.ZERO) != 0) {
				zadnji = i;
			}
		}
		if (zadnji < 0 || ukupno.compareTo(BigDecimal.ZERO) == 0) {
			return dijelovi;
		}
		BigDecimal raspodijeljeno = BigDecimal.ZERO;
		for (int i = 0; i < zadnji; i++) {
			dijelovi[i] = rounder.round(osnovice[i].multiply(iznos).divide(ukupno, 10, BigDecimal.ROUND_HALF_UP));
			raspodijeljeno = raspodijeljeno.add(dijelovi[i]);
		}
		dijelovi[zadnji] = rounder.round(iznos.subtract(raspodijeljeno));
		return dijelovi;
	}
}
