/*
 * Builds the Croatian fiscal bill message from a bill, the register settings and the precomputed
 * tax lists and amounts, through a single shared factory instance. Each call draws a new random
 * message id, stamps the current time, formats dates with one pattern, and turns amounts into
 * two-decimal strings. Zero optional amounts are dropped, and a return fee becomes a one-item
 * list.
 */
package hr.taltalix.pos.fiskalizacija.hr.factory;

import hr.taltalix.common.utilities.DateUtilities;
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
	 * Created on the first getFactory call and reused after that.
	 */
	private static FiskalniRacunHRFactory INSTANCE;
	/**
	 * Day.month.year, a literal T, then 24-hour time with seconds; used both for the send time and
	 * the bill time.
	 */
	private final String DATE_TIME = "dd.MM.yyyy'T'HH:mm:ss";
	
	private FiskalniRacunHRFactory(){
		
	}
	
	public static FiskalniRacunHRFactory getFactory() {
		if (INSTANCE == null) {
			INSTANCE = new FiskalniRacunHRFactory();
		}
		return INSTANCE; 
	}
	
	public FiskalniRacun buildFiskalniRacun(Racun racun, Kasa kasa, Collection<FiskalniPorez> pdv , Collection<FiskalniPorez> pnp, BigDecimal iznosOslobodenoPdv, 
			BigDecimal iznosNePodl, String vrstaNaplateSifra, PovratnaNaknada povratnaNaknada) {
		// A fresh random id on each call, so building the same bill twice gives two different
		// message ids.
		String idPoruke = UUID.randomUUID().toString(); 
		
		return FiskalniRacunHRBuilder.aBuilder()
				.setIdPoruke(idPoruke)
				.setDatumVrijeme(DateUtilities.getFormatted(new Date(), DATE_TIME))
				.setOib(kasa.getOibObveznika())
				.setuSustavuPdv(kasa.getUSustavuPdv())
				.setDatumVrijemeRacuna(DateUtilities.getFormatted(racun.getDatumVrijeme(), DATE_TIME))
				.setOznakaSlijednostiBrojaRacuna("N")
				.setBrojcanaOznakaRacuna(racun.getRedniBrojRacuna())
				.setOznakaPoslovnogProstora(kasa.getOznakaPoslovnogProstora())
				.setOznakaNaplatnogUredjaja(kasa.getOznakaNaplatnogUredjaja())
				.setPdv(pdv)
				.setPnp(pnp)				
				.setIznosOslobodjenaPdv_11_12_13( formatNumberValues(iznosOslobodenoPdv, false) ) 
				.setIznosNePodlOpor_10( formatNumberValues(iznosNePodl, false) )
				.setNaknade(checkForPovratnaNaknada(povratnaNaknada))
				.setIznosUkupno( formatNumberValues(racun.getTotal(), true) )
				.setNacinPlacanjaSifra( vrstaNaplateSifra ) 
				.setOibOperatera(racun.getKonobarOib())
				.setZastitniKod(racun.getZastitniKod())
				.setOznakaNaknadneDostave(racun.isNaknadnaDostavaFiskRacuna())
				.setParagonRacun(racun.getParagonRbr())
				.build();
	}
	
	/**
	 * The amount is rounded HALF_UP to two decimals, e.g. 0.125 becomes "0.13". A null or zero fee
	 * returns null, not an empty list, so no fee list is set.
	 */
	private List<IIIFiskalNaknada> checkForPovratnaNaknada(PovratnaNaknada povratnaNaknada){
		if(povratnaNaknada != null && povratnaNaknada.isNotZero()) {
			IIIFiskalNaknada povratnaNaknadaList = new IIIFiskalNaknada("Povratna naknada", povratnaNaknada.getTotalPovratneNaknade().setScale(2, RoundingMode.HALF_UP).toString());
			return Collections.singletonList(povratnaNaknadaList);
		}
		return null;
	}
	
	// zero amounts are omitted unless the value is required
	private String formatNumberValues(BigDecimal value, Boolean required) {
		// Zero counts as zero at any scale, so 0.00 with required false gives null and the element
		// is left out, while a required zero becomes "0.00". Other values are truncated toward
		// zero, e.g. 12.349 gives "12.34" and -1.005 gives "-1.00".
		if(value.compareTo(BigDecimal.ZERO) == 0 && !required) {
			return null;
		}
		return value.setScale(2, RoundingMode.DOWN).toString();
	}

}
