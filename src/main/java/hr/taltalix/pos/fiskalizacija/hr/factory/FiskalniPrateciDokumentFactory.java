/*
 * Builds accompanying-document fiscal messages from a bill and the register settings through one
 * shared factory instance. Both overloads stamp a new random message id and the current time, copy
 * the taxpayer and premises identifiers from the register, and truncate the bill total to two
 * decimals. The two-argument form takes the document number, late-delivery flag and protective
 * code from the bill. The five-argument form takes all three from the caller.
 */
package hr.taltalix.pos.fiskalizacija.hr.factory;

import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.fiskalizacija.FiskalniPrateciDokument;
import hr.taltalix.pos.fiskalizacija.hr.factory.builder.FiskalniPrateciDokumentBuilder;

import java.math.RoundingMode;
import java.util.Date;
import java.util.UUID;

public final class FiskalniPrateciDokumentFactory {
	private static FiskalniPrateciDokumentFactory INSTANCE;
	/**
	 * Same date pattern as the bill factory, used for both the send time and the bill time.
	 */
	final String DATE_TIME ="dd.MM.yyyy'T'HH:mm:ss";
	
	private FiskalniPrateciDokumentFactory(){
		
	}
	
	public static FiskalniPrateciDokumentFactory getFactory() {
		if (INSTANCE == null) {
			INSTANCE = new FiskalniPrateciDokumentFactory();
		}
		return INSTANCE; 
	}
	
	/**
	 * The number comes from getBrojPratecegDokumenta and the protective code from getPdZKI, not
	 * from the bill's own number and code.
	 */
	public FiskalniPrateciDokument buildFiskalniPrateciDokument(Racun racun, Kasa kasa) { 
		String idPoruke = UUID.randomUUID().toString();
		
		return FiskalniPrateciDokumentBuilder.aBuilder()
				.withIdPoruke(idPoruke)
				.withDatumVrijeme(DateUtilities.getFormatted(new Date(), DATE_TIME))
				.withOib(kasa.getOibObveznika())
				.withDatumVrijemeRacuna(DateUtilities.getFormatted(racun.getDatumVrijeme(), DATE_TIME))
				.withBrojcanaOznakaRacuna(racun.getBrojPratecegDokumenta())
				.withOznakaPoslovnogProstora(kasa.getOznakaPoslovnogProstora())
				.withOznakaNaplatnogUredjaja(kasa.getOznakaNaplatnogUredjaja())
				.withIznosUkupno(racun.getTotal().setScale(2, RoundingMode.DOWN).toString())
				.withOznakaNaknadneDostave(racun.isNaknadnaDostavaPratecegDokumenta())
				.withZastitniKod(racun.getPdZKI())
				.build();
	}

	/**
	 * The document numbered and protected as given; a pre-bill passes its order number and ZKI,
	 * an accompanying document the bill's.
	 */
	public FiskalniPrateciDokument buildFiskalniPrateciDokument(Racun racun, Kasa kasa, Boolean naknadnaDostava,
			String brojcanaOznaka, String zastitniKod) {
		// The number, flag and code are passed through unchanged, so a null from the caller
		// reaches the builder as is.
		String idPoruke = UUID.randomUUID().toString();
		
		return FiskalniPrateciDokumentBuilder.aBuilder()
				.withIdPoruke(idPoruke)
				.withDatumVrijeme(DateUtilities.getFormatted(new Date(), DATE_TIME))
				.withOib(kasa.getOibObveznika())
				.withDatumVrijemeRacuna(DateUtilities.getFormatted(racun.getDatumVrijeme(), DATE_TIME))
				.withBrojcanaOznakaRacuna(brojcanaOznaka)
				.withOznakaPoslovnogProstora(kasa.getOznakaPoslovnogProstora())
				.withOznakaNaplatnogUredjaja(kasa.getOznakaNaplatnogUredjaja())
				.withIznosUkupno(racun.getTotal().setScale(2, RoundingMode.DOWN).toString())
				.withOznakaNaknadneDostave(naknadnaDostava)
				.withZastitniKod(zastitniKod)
				.build();
	}
	
	
	

}
