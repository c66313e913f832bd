package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.ServiceException;

import java.math.BigDecimal;

/**
 * Preracun iznosa izmedju domace i strane valute po tecaju (jedinica domace valute za jednu
 * jedinicu strane), zaokruzeno na lipe. Bez tecaja iznos ostaje isti, a nulti tecaj i nulti iznos
 * daju nulu.
 */
public class DefaultValutaCalculator implements ValutaCalculator {

	private final IznosRounder iznosRounder = new DefaultIznosRounder(2);

	@Override
	public BigDecimal calculateToForeign(BigDecimal iznos, BigDecimal tecaj) throws ServiceException {
		checkIznos(iznos);
		if (null == tecaj) {
			return iznos;
		}
		if (isNula(tecaj) || isNula(iznos)) {
			return BigDecimal.ZERO;
		}
		return iznos.divide(tecaj, 2, BigDecimal.ROUND_HALF_UP);
	}

	public BigDecimal calculateToHome(BigDecimal iznos, BigDecimal tecaj) throws ServiceException {
		checkIznos(iznos);
		if (null == tecaj) {
			return iznos;
		}
		if (isNula(tecaj) || isNula(iznos)) {
			return BigDecimal.ZERO;
		}
		return iznosRounder.round(iznos.multiply(tecaj));
	}

	private void checkIznos(BigDecimal iznos) throws ServiceException {
		if (null == iznos) {
			throw new ServiceException("Iznos za preracun valute nije zadan");
		}
	}

	private boolean isNula(BigDecimal broj) {
		return broj.compareTo(BigDecimal.ZERO) == 0;
	}
}
