package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;
import java.util.List;

/**
 * Postotni popust racuna: svaka stavka dobiva stopu racuna, ali najvise svoju dozvoljenu stopu
 * (stopaPopustMax; prepaid stavke nula). Popust stavke je taj postotak bruto iznosa stavke
 * (jedinicna cijena x kolicina), iznos stavke je bruto umanjen za popust i loyalty popust, a popust
 * racuna je zbroj popusta stavki.
 */
public class DefaultRacunPopustFromPostotakCalculator {

	static final BigDecimal STO = new BigDecimal(100);

	private static final IznosRounder IZNOS_ROUNDER = new DefaultIznosRounder(2);

	public void calculate(Racun racun, List<Stavka> stavke) {
		BigDecimal stopa = nula(racun.getStopaPopust());
		BigDecimal ukupnoPopust = BigDecimal.ZERO;
		for (Stavka stavka : stavke) {
			BigDecimal stopaStavke = stopa.min(nula(stavka.getStopaPopustMax()));
			BigDecimal bruto = getBrutoIznos(stavka);
			BigDecimal popust = IZNOS_ROUNDER.round(bruto.multiply(stopaStavke).divide(STO));
			stavka.setStopaPopust(IZNOS_ROUNDER.round(stopaStavke));
			stavka.setIznosPopust(popust);
			stavka.setIznos(IZNOS_ROUNDER.round(bruto.subtract(popust).subtract(nula(stavka.getLoyaltyIznosPopust()))));
			ukupnoPopust = ukupnoPopust.add(popust);
		}
		racun.setIznosPopust(IZNOS_ROUNDER.round(ukupnoPopust));
	}

	/**
	 * Bruto iznos stavke prije popusta: jedinicna cijena x kolicina, a bez jedinicne cijene
	 * trenutni iznos uvecan za popuste.
	 */
	public static BigDecimal getBrutoIznos(Stavka stavka) {
		if (null == stavka.getJedinicnaCijena()) {
			return IZNOS_ROUNDER.round(stavka.getIznos().add(nula(stavka.getIznosPopust())).add(nula(stavka.getLoyaltyIznosPopust())));
		}
		return IZNOS_ROUNDER.round(stavka.getBruttoIznos());
	}

	/**
	 * Iznos stavke: bruto (procitan prije promjene popusta) umanjen za popust i loyalty popust stavke.
	 */
	public static void postaviIznos(Stavka stavka, BigDecimal bruto) {
		stavka.setIznos(IZNOS_ROUNDER.round(bruto.subtract(nula(stavka.getIznosPopust())).subtract(nula(stavka.getLoyaltyIznosPopust()))));
	}

	/**
	 * Stavka smije dobiti popust ako joj je dozvoljena stopa veca od nule.
	 */
	public static boolean isPopustDozvoljen(Stavka stavka) {
		return nula(stavka.getStopaPopustMax()).compareTo(BigDecimal.ZERO) > 0;
	}

	/**
	 * Postotak koji dio cini od osnovice (6 decimala); nula za nultu osnovicu.
	 */
	public static BigDecimal getStopa(BigDecimal dio, BigDecimal osnovica) {
		if (osnovica.compareTo(BigDecimal.ZERO) == 0) {
			return BigDecimal.ZERO;
		}
		return dio.multiply(STO).divide(osnovica, 6, BigDecimal.ROUND_HALF_UP);
	}

	static BigDecimal nula(BigDecimal broj) {
		return null == broj ? BigDecimal.ZERO : broj;
	}
}
