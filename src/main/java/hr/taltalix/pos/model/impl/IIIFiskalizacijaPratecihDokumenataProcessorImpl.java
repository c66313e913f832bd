/*
 * Fiscalizes prateći dokumenti for a racun on every fiscal system except SI. For a predracun
 * marked for fiscalization, a first document numbered by redniBrojNarudzbe with predracunZKI is
 * sent. Its JIR and ZKI are stored and logged through a separately held save processor. A second
 * document numbered by redniBrojRacuna with pdZKI is then always sent, stored and logged through
 * the inherited path. The shared odgovor field ends up holding the last response, and Spring
 * supplies the save processors through setApplicationContext.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.FiskalizacijaRacuna;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.TipFiskalnogDokumenta;
import hr.taltalix.pos.fiskalizacija.FiskalniPrateciDokument;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.fiskalizacija.IIIFiskalException;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.fiskalizacija.hr.factory.FiskalniPrateciDokumentFactory;
import hr.taltalix.pos.model.IIIFiskalizacijaRacunaProcessor;
import hr.taltalix.pos.model.SaveFiskalizacijaRacunaProcessor;

import java.util.Date;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class IIIFiskalizacijaPratecihDokumenataProcessorImpl extends IIIFiskalizacijaRacunaProcessorImpl
		implements IIIFiskalizacijaRacunaProcessor, ApplicationContextAware {

	private SaveFiskalizacijaRacunaProcessor saveFiskalizacijaPredracunaProcessor;
	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// valueOf runs outside the try, so an unknown system code is not converted into
		// ProcessorException.
		if (OznakaFiskalnogSustava.SI.equals(OznakaFiskalnogSustava.valueOf(kasa.getOznakaFiskalnogSustava()))) {
			odgovor = IIIFiskalResponse.createNoFiskalizacijaResponse();
			return;
		}
		
		try {
			// Both kasa markers must be present before any document is built; the
			// IIIFiskalException is converted by the catch below.
			if (null == kasa.getOznakaPoslovnogProstora())
				throw new IIIFiskalException(BUNDLE, "error.oznakaPoslovnogProstora");
			if (null == kasa.getOznakaNaplatnogUredjaja())
				throw new IIIFiskalException(BUNDLE, "error.oznakaNaplatnogUredaja");
			
			if (racun.isPredracunZaFiskalizaciju()) {
				FiskalniPrateciDokumentFactory fiskalniPDFactory = FiskalniPrateciDokumentFactory.getFactory();
				
				Boolean naknadnaDostava = racun.isNaknadnaDostavaPredracuna();
				// A null order number throws NullPointerException here, which the catch does not
				// convert.
				String brojcanaOznaka = racun.getRedniBrojNarudzbe().toString();
				String zki = racun.getPredracunZKI();
				FiskalniPrateciDokument fiskalniPrateciDokument = fiskalniPDFactory.buildFiskalniPrateciDokument(
						racun, kasa, naknadnaDostava, brojcanaOznaka, zki);
				
				odgovor = fiskalClient.posaljiFiskalniRacun(fiskalniPrateciDokument);
				String poslanZahtjev = fiskalClient.getPoslanZahtjev();

				// The predracun result is saved and logged before the racun document is built.
				snimanjePredracuna(odgovor, racun);
				snimanjeLogaFiskalitacijePredracuna(odgovor, racun, kasa, fiskalClient.getFiskalServerString(), poslanZahtjev);
			}

			FiskalniPrateciDokumentFactory fiskalniPDFactory = FiskalniPrateciDokumentFactory.getFactory();

			Boolean naknadnaDostava = racun.isNaknadnaDostavaPratecegDokumenta();
			String brojcanaOznaka = racun.getRedniBrojRacuna().toString();
			// The current pdZKI goes into the request and, on success, is replaced by
			// ZastitniKodPD from the response.
			String zki = racun.getPdZKI();
			FiskalniPrateciDokument fiskalniPrateciDokument = fiskalniPDFactory.buildFiskalniPrateciDokument(
					racun, kasa, naknadnaDostava, brojcanaOznaka, zki);
			
			odgovor = fiskalClient.posaljiFiskalniRacun(fiskalniPrateciDokument);
			String poslanZahtjev = fiskalClient.getPoslanZahtjev();

			snimanjeRacuna(odgovor, racun);
			snimanjeLogaFiskalitacije(odgovor, racun, kasa, fiskalClient.getFiskalServerString(),
					TipFiskalnogDokumenta.PRATECI_DOKUMENT, poslanZahtjev);
		} catch (IIIFiskalException | IllegalArgumentException ex) {
			throw new ProcessorException(ex.getMessage());
		}
	}

	private void snimanjeRacuna(IIIFiskalResponse odgovor, Racun racun) throws ProcessorException {
		// Error responses leave the racun unchanged; otherwise the response's JIR and
		// ZastitniKodPD are written and saved.
		if (odgovor.isErrorResponse())
			return;

		racun.setPdJIR(odgovor.getJir());
		racun.setPdZKI(odgovor.getZastitniKodPD());
		racunService.save(racun);
	}
	
	private void snimanjePredracuna(IIIFiskalResponse odgovor, Racun racun) throws ProcessorException {
		if (odgovor.isErrorResponse())
			return;
		
		racun.setPredracunJIR(odgovor.getJir());
		racun.setPredracunZKI(odgovor.getZastitniKodPD());
		racunService.save(racun);
	}

	protected void snimanjeLogaFiskalitacijePredracuna(IIIFiskalResponse odgovor, Racun racun, Kasa kasa, String fiskalServer, String poslanZahtjev) {
		// Joins the server string and response message with " - ", so server "A" and message "B"
		// give "A - B". The entry uses PRATECI_DOKUMENT, the same type as the racun document's
		// log.
		String fiskalPoruka = fiskalServer + " - " + odgovor.getPoruka();
		
		FiskalizacijaRacuna fiskalizacijaRacuna = new FiskalizacijaRacuna(racun.getId(), odgovor.getIdPoruke(),
				new Date(), odgovor.getSifraGreske(), fiskalPoruka, kasa.getDatum(), 
				TipFiskalnogDokumenta.PRATECI_DOKUMENT, poslanZahtjev);
		
		saveFiskalizacijaPredracunaProcessor.setFiskalizacijaRacuna(fiskalizacijaRacuna);
		saveFiskalizacijaPredracunaProcessor.finish();	
	}
	
	/**
	 * These overrides only assign the inherited fields used above.
	 */
	@Override
	public void setSifraVrsteNaplate(String sifraVrsteNaplate) {
		this.sifraVrsteNaplate = sifraVrsteNaplate;
	}
	
	@Override
	public void setFiskalClient(IIIFiskalClient fiskalClient) {
		this.fiskalClient = fiskalClient;
	}

	@Override
	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.saveFiskalizacijaRacunaProcessor = (SaveFiskalizacijaRacunaProcessor) applicationContext
				.getBean("saveFiskalizacijaRacunaProcessor");
		this.saveFiskalizacijaPredracunaProcessor = (SaveFiskalizacijaRacunaProcessor) applicationContext
				.getBean("saveFiskalizacijaRacunaProcessor");
	}
}
