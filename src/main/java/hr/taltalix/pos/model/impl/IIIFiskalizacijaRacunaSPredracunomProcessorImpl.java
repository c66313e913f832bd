/*
 * For racuni with an accompanying document, optionally fiscalizes the predracun first and then
 * fiscalizes the racun itself, saving each step's identifiers and log entry. The SI system skips
 * everything. When isPredracunZaFiskalizaciju is true, the predracun is sent and its JIR and ZKI
 * are saved and logged through saveFiskalizacijaPredracunaProcessor. The racun request from
 * generateFiskalniRacun is then sent whatever that first response was. The shared odgovor field
 * therefore ends up holding the racun's response.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.FiskalizacijaRacuna;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.TipFiskalnogDokumenta;
import hr.taltalix.pos.fiskalizacija.FiskalniPrateciDokument;
import hr.taltalix.pos.fiskalizacija.FiskalniRacun;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.fiskalizacija.IIIFiskalException;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.fiskalizacija.hr.factory.FiskalniPrateciDokumentFactory;
import hr.taltalix.pos.model.IIIFiskalizacijaRacunaProcessor;
import hr.taltalix.pos.model.SaveFiskalizacijaRacunaProcessor;

import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Fiscalizes a racun that has an accompanying document (predracun),
 * fiscalizing the predracun first when required.
 */
public class IIIFiskalizacijaRacunaSPredracunomProcessorImpl 
		extends IIIFiskalizacijaRacunaProcessorImpl 
		implements IIIFiskalizacijaRacunaProcessor, ApplicationContextAware {
	
	private SaveFiskalizacijaRacunaProcessor saveFiskalizacijaPredracunaProcessor;

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		if (OznakaFiskalnogSustava.SI.equals(OznakaFiskalnogSustava.valueOf(kasa.getOznakaFiskalnogSustava()))) {
			// Unlike the predracun-only processor, SI returns here without assigning odgovor, so
			// odgovor keeps whatever value it had.
			return;
		}
		try {
			if (null == kasa.getOznakaPoslovnogProstora()) {
				throw new IIIFiskalException(BUNDLE, "error.oznakaPoslovnogProstora");
			}
			if (null == kasa.getOznakaNaplatnogUredjaja()) {
				throw new IIIFiskalException(BUNDLE, "error.oznakaNaplatnogUredaja");
			}
			// The predracun response is not checked before continuing; an error there is logged
			// but does not stop the racun send.
			if (racun.isPredracunZaFiskalizaciju()) {
				FiskalniPrateciDokumentFactory fiskalniPDFactory = FiskalniPrateciDokumentFactory.getFactory();
				Boolean naknadnaDostava = racun.isNaknadnaDostavaPredracuna();
				String brojcanaOznaka = racun.getRedniBrojNarudzbe().toString();
				String zki = racun.getPredracunZKI();
				FiskalniPrateciDokument fiskalniPrateciDokument = 
					fiskalniPDFactory.buildFiskalniPrateciDokument(
							racun, kasa, naknadnaDostava, brojcanaOznaka, zki);
				odgovor = fiskalClient.posaljiFiskalniRacun(fiskalniPrateciDokument);
				String poslanZahtjev = fiskalClient.getPoslanZahtjev();
				
				snimanjePredracuna(odgovor, racun);
				snimanjeLogaFiskalitacijePredracuna(odgovor, racun, kasa, 
					fiskalClient.getFiskalServerString(), poslanZahtjev);
			}
			FiskalniRacun fiskalniRacun = generateFiskalniRacun(OznakaFiskalnogSustava.valueOf(kasa.getOznakaFiskalnogSustava()));
			// Overwrites the predracun response held in odgovor.
			odgovor = fiskalClient.posaljiFiskalniRacun(fiskalniRacun);
			String poslanZahtjev = fiskalClient.getPoslanZahtjev();
			
			snimanjeRacuna(odgovor, racun);
			snimanjeLogaFiskalitacije(odgovor, racun, kasa, fiskalClient.getFiskalServerString(),TipFiskalnogDokumenta.RACUN_S_PRATECIM_DOKUMENTOM, poslanZahtjev);

		} catch (IIIFiskalException | IllegalArgumentException e) {
			throw new ProcessorException(e.getMessage());
		}
	}
	
	/**
	 * Snimanje identifikatora (JIR, ZKI) predracuna u racun.
	 */
	private void snimanjePredracuna(IIIFiskalResponse odgovor, Racun racun) throws ProcessorException {
		if (odgovor.isErrorResponse()) {
			return;
		}

		racun.setPredracunJIR(odgovor.getJir());
		racun.setPredracunZKI(odgovor.getZastitniKodPD());
		
		racunService.save(racun);
	}
	
	private void snimanjeRacuna(IIIFiskalResponse odgovor, Racun racun) throws ProcessorException {
		if (odgovor.isErrorResponse()) {
			return;
		}
		
		racun.setJir(odgovor.getJir());
		// The fiscalization time comes from the local clock at save time, not from the response;
		// the QR code arrives Base64-encoded and is stored as decoded bytes.
		racun.setVrijemeFiskalizacije(new Date());
		racun.setZastitniKod(odgovor.getZastitniKod());
		racun.setQrImage(Base64.decodeBase64(odgovor.getQrCode()));
		racun.setIdFiskalnePoruke(odgovor.getIdPoruke());
		racunService.save(racun);
	}
	
	protected void snimanjeLogaFiskalitacijePredracuna(IIIFiskalResponse odgovor, Racun racun, Kasa kasa, String fiskalServer, String poslanZahtjev) {
		// With fiskalServer "S" and poruka "OK", the stored message is "S - OK".
		String fiskalPoruka = fiskalServer + " - " + odgovor.getPoruka();
		// The predracun entry is tied to the racun's id and carries the same document type as the
		// racun entry, RACUN_S_PRATECIM_DOKUMENTOM.
		FiskalizacijaRacuna fiskalizacijaRacuna = new FiskalizacijaRacuna(racun.getId(),
				odgovor.getIdPoruke(), new Date(), odgovor.getSifraGreske(), fiskalPoruka,
				kasa.getDatum(), TipFiskalnogDokumenta.RACUN_S_PRATECIM_DOKUMENTOM, poslanZahtjev);
		saveFiskalizacijaPredracunaProcessor.setFiskalizacijaRacuna(fiskalizacijaRacuna);
		saveFiskalizacijaPredracunaProcessor.finish();
	}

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
		// Both fields are fetched by the same bean name, so under Spring's default singleton scope
		// they are one instance. Each log call sets its entry immediately before finish, so
		// entries and finish calls stay paired.
		saveFiskalizacijaRacunaProcessor = (SaveFiskalizacijaRacunaProcessor) applicationContext.getBean("saveFiskalizacijaRacunaProcessor");
		saveFiskalizacijaPredracunaProcessor = (SaveFiskalizacijaRacunaProcessor) applicationContext.getBean("saveFiskalizacijaRacunaProcessor");	
	}
}
