/*
 * Assembles a FiskalniRacun from a Racun, a Kasa, the tax collections and loose amounts by filling
 * a FiskalniRacunHRBuilder in one chained call and building it. Each call gets a fresh random UUID
 * as message id and stamps the current time, and both date-times share one pattern. Amounts become
 * two-decimal strings, while zero optional amounts and an absent or zero return fee are passed as
 * null. Instances keep no state beyond the constant pattern.
 */
package hr.taltalix.pos.fiskalizacija.hr.factory;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.PovratnaNaknada;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.fiskalizacija.FiskalniPorez;
import hr.taltalix.pos.fiskalizacija.FiskalniRacun;
import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalNaknada;
import hr.taltalix.pos.fiskalizacija.hr.factory.builder.FiskalniRacunHRBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public final class FiskalniRacunHRFactory {

	/**
	 * Day.month.year, then a literal T, then 24-hour time with seconds.
	 */
	private final String DATE_TIME = "dd.MM.yyyy'T'HH:mm:ss";

	private FiskalniRacunHRFactory() {
	}


	/**
	 * Returns a new instance on every call; since instances hold no state, any of them behaves the
	 * same.
	 */
	public static FiskalniRacunHRFactory getFactory(){
		return new FiskalniRacunHRFactory();
	}

	public FiskalniRacun buildFiskalniRacun(Racun racun, Kasa kasa, Collection<FiskalniPorez> pdv, Collection<FiskalniPorez> pnp, BigDecimal iznosOslobodenoPdv, BigDecimal iznosNePodl, String vrstaNaplateSifra, PovratnaNaknada povratnaNaknada, String oibPrimatelja) {
		// A new id per call, so building twice for the same receipt yields two different message
		// ids.
		String idPoruke = UUID.randomUUID().toString();
		FiskalniRacunHRBuilder fiskalniRacunBuilder = getFiskalniRacunBuilder(idPoruke, racun, kasa, pdv, pnp, iznosOslobodenoPdv, iznosNePodl, vrstaNaplateSifra, povratnaNaknada, oibPrimatelja);
		return fiskalniRacunBuilder.build();
	}

	private FiskalniRacunHRBuilder getBuilder(Racun racun) {
		return FiskalniRacunHRBuilder.aBuilder();
	}

	private FiskalniRacunHRBuilder getFiskalniRacunBuilder(String idPoruke, Racun racun, Kasa kasa, Collection<FiskalniPorez> pdv, Collection<FiskalniPorez> pnp, BigDecimal iznosOslobodenoPdv, BigDecimal iznosNePodl, String vrstaNaplateSifra, PovratnaNaknada povratnaNaknada, String oibPrimatelja) {
		// DatumVrijeme is the time of building, DatumVrijemeRacuna the receipt's own time. A null
		// RbrData stays null, but a non-numeric one makes Integer.valueOf throw
		// NumberFormatException. The total is required, so a zero total is sent as "0.00".
		return FiskalniRacunHRBuilder.aBuilder()
				.setIdPoruke(idPoruke)
				.setDatumVrijeme(UtilitiesDate.getFormatted(new Date(), DATE_TIME))
				.setOib(kasa.getOibObveznika())
				.setuSustavuPdv(kasa.getUSustavuPdv())
				.setDatumVrijemeRacuna(UtilitiesDate.getFormatted(racun.getDatumVrijeme(), DATE_TIME))
				.setOznakaSlijednostiBrojaRacuna("N")
				.setBrojcanaOznakaRacuna(null == racun.getRbrData() ? null : Integer.valueOf(racun.getRbrData()))
				.setOznakaPoslovnogProstora(kasa.getOznakaPoslovnogProstora())
				.setOznakaNaplatnogUredjaja(kasa.getOznakaNaplatnogUredjaja())
				.setPdv(pdv)
				.setPnp(pnp)
				.setIznosOslobodjenaPdv_11_12_13(formatNumberValues(iznosOslobodenoPdv, false))
				.setIznosNePodlOpor_10(formatNumberValues(iznosNePodl, false))
				.setNaknade(checkForPovratnaNaknada(povratnaNaknada))
				.setIznosUkupno(formatNumberValues(racun.getTotal(), true))
				.setNacinPlacanjaSifra(vrstaNaplateSifra)
				.setOibOperatera(racun.getKonobarOib())
				.setZastitniKod(racun.getZastitniKod())
				.setOznakaNaknadneDostave(racun.isNaknadnaDostavaFiskRacuna())
				.setParagonRacun(racun.getParagonRbr())
				.setOibPrimateljaRacuna(oibPrimatelja);
	}


	private List<IIIFiskalNaknada> checkForPovratnaNaknada(PovratnaNaknada povratnaNaknada) {
		if (povratnaNaknada != null && povratnaNaknada.isNotZero()) {
			// Unlike formatNumberValues, this rounds HALF_UP, so 1.005 gives "1.01" rather than
			// "1.00".
			IIIFiskalNaknada povratnaNaknadaList = new IIIFiskalNaknada("Povratna naknada",povratnaNaknada.getTotalPovratneNaknade().setScale(2, RoundingMode.HALF_UP).toString());
			return Collections.singletonList(povratnaNaknadaList);
		} else
			return null;
	}


	// Optional amounts equal to zero are left out (null); others are truncated to two decimals.
	private String formatNumberValues(BigDecimal value, Boolean required) {
		// CompareTo ignores scale, so 0.00 counts as zero; a null value throws
		// NullPointerException. Example: 12.349 gives "12.34".
		if(value.compareTo(BigDecimal.ZERO)==0 && !required)
			return null;
		return value.setScale(2, RoundingMode.DOWN).toString();
	}
}
