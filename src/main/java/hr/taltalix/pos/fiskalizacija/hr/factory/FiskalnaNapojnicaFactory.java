package hr.taltalix.pos.fiskalizacija.hr.factory;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.fiskalizacija.FiskalniRacun;
import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalniRacun;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.UUID;

/**
 * Builds the fiscal request of a tip given on an already fiscalised bill (HR): the bill is
 * identified by the data of its sent request and its protective code, the request carries the tip's
 * amount and the way the tip is paid, under a new message id and the current time.
 */
public final class FiskalnaNapojnicaFactory {

	private static final String DATE_TIME = "dd.MM.yyyy'T'HH:mm:ss";

	private FiskalnaNapojnicaFactory() {
	}

	public static FiskalnaNapojnicaFactory getFactory() {
		return new FiskalnaNapojnicaFactory();
	}

	public FiskalniRacun buildFiskalnaNapojnica(FiskalniRacun racun, String zastitniKod, BigDecimal iznosNapojnice, String sifraVrsteNaplate) {
		if (null == iznosNapojnice) {
			throw new IllegalArgumentException("iznosNapojnice == null");
		}
		return new IIIFiskalniRacun(UUID.randomUUID().toString(), UtilitiesDate.getFormatted(new Date(), DATE_TIME), racun.getOib(),
				racun.getuSustavuPdv(), racun.getDatumVrijemeRacuna(), racun.getOznakaSlijednostiBrojaRacuna(),
				racun.getBrojcanaOznakaRacuna(), racun.getOznakaPoslovnogProstora(), racun.getOznakaNaplatnogUredjaja(), racun.getPdv(),
				racun.getPnp(), racun.getIznosOslobodjenaPdv_11_12_13(), racun.getIznosNePodlOpor_10_20(), racun.getNaknade(),
				iznosNapojnice.setScale(2, RoundingMode.HALF_UP).toString(), sifraVrsteNaplate, racun.getOibOperatera(), zastitniKod,
				racun.getOznakaNaknadneDostave(), racun.getParagonRacun(), racun.getOibPrimateljaRacuna());
	}
}
