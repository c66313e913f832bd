/*
 * Fiscalizes a predracun as an accompanying document and stores the identifiers returned for it.
 * For the SI system it only sets a no-fiskalizacija response. Otherwise it checks the kasa labels,
 * builds the document from the racun's order number and current predracun ZKI, and sends it. It
 * then saves the returned ZKI and JIR unless the response is an error, and logs the exchange as
 * PREDRACUN.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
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

import org.springframework.context.ApplicationContextAware;

/**
 * Implementacija klase koja triggera fiskalizaciju predracuna
 * (za razliku od nje IIIFiskalizacijaRacunaProcessorImpl fiskalizira normalne racune)
 */
public class IIIFiskalizacijaPredracunaProcessorImpl extends
		IIIFiskalizacijaRacunaProcessorImpl implements
		IIIFiskalizacijaRacunaProcessor, ApplicationContextAware {

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// The system name is parsed before the try, so an IllegalArgumentException from valueOf on
		// an unknown name propagates unwrapped.
		if (OznakaFiskalnogSustava.SI.equals(OznakaFiskalnogSustava
				.valueOf(kasa.getOznakaFiskalnogSustava()))) {
			// For SI, callers still find a response object in odgovor, one marking that no
			// fiskalizacija took place.
			odgovor = IIIFiskalResponse.createNoFiskalizacijaResponse();
			return;
		}
		try {
			if (null == kasa.getOznakaPoslovnogProstora()) {
				throw new IIIFiskalException(BUNDLE,
						"error.oznakaPoslovnogProstora");
			}
			if (null == kasa.getOznakaNaplatnogUredjaja()) {
				throw new IIIFiskalException(BUNDLE,
						"error.oznakaNaplatnogUredaja");
			}
			FiskalniPrateciDokumentFactory fiskalniPDFactory = FiskalniPrateciDokumentFactory
					.getFactory();
			Boolean naknadnaDostava = racun.isNaknadnaDostavaPredracuna();
			String brojcanaOznaka = racun.getRedniBrojNarudzbe().toString();
			String zki = racun.getPredracunZKI();
			FiskalniPrateciDokument fiskalniPrateciDokument = fiskalniPDFactory
					.buildFiskalniPrateciDokument(racun, kasa,
							naknadnaDostava, brojcanaOznaka, zki);
			odgovor = fiskalClient
					.posaljiFiskalniRacun(fiskalniPrateciDokument);
			// The sent request is read right after the call so that the log pairs it with this
			// response.
			String poslanZahtjev = fiskalClient.getPoslanZahtjev();
			snimanjeRacuna(odgovor, racun);
			// The log is written even for an error response, whereas snimanjeRacuna saves nothing
			// in that case.
			snimanjeLogaFiskalitacije(odgovor, racun, kasa,
					fiskalClient.getFiskalServerString(),
					TipFiskalnogDokumenta.PREDRACUN, poslanZahtjev);
		} catch (IIIFiskalException | IllegalArgumentException e) {
			// Only the message survives the wrapping; the original exception and its stack trace
			// are dropped.
			throw new ProcessorException(e.getMessage());
		}
	}
	
	/**
	 * Snimanje identifikatora (ZKI, JIR) predracuna u racun.
	 */
	private void snimanjeRacuna(IIIFiskalResponse odgovor, Racun racun) throws ProcessorException {
		if (odgovor.isErrorResponse()) {
			return;
		}
		racun.setPredracunZKI(odgovor.getZastitniKodPD());
		racun.setPredracunJIR(odgovor.getJir());
		racunService.save(racun);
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

}
