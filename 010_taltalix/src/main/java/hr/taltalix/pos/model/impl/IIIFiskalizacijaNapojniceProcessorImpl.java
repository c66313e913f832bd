/*
 * Fiscalizes a napojnica for a racun that is already fiscalized, and only on HR kasas. It reads
 * the request first sent for that racun from the fiscal log and deserializes it.
 * FiskalnaNapojnicaFactory then builds the napojnica from it with the racun's ZKI, napojnica
 * amount and sifraVrsteNaplate. The result is sent through the inherited fiskalClient, its time is
 * stored on success and a NAPOJNICA log entry is written. IIIFiskalException from validation or
 * sending is rethrown as ProcessorException carrying only the message.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.FiskalizacijaRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.TipFiskalnogDokumenta;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.FiscalLogService;
import hr.taltalix.pos.fiskalizacija.FiskalniRacun;
import hr.taltalix.pos.fiskalizacija.IIIFiskalException;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.fiskalizacija.hr.factory.FiskalnaNapojnicaFactory;
import hr.taltalix.pos.model.IIIFiskalizacijaRacunaProcessor;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.springframework.context.ApplicationContextAware;

public class IIIFiskalizacijaNapojniceProcessorImpl extends IIIFiskalizacijaRacunaProcessorImpl implements IIIFiskalizacijaRacunaProcessor, ApplicationContextAware {
	private FiscalLogService fiscalLogService;
	
	@Override
	protected void checkFinish() throws ProcessorException {
		// Replaces the parent checks entirely, with no super call. The online check is skipped
		// when the racun includes a predracun in fiscalization; otherwise an offline fiscal
		// service blocks processing.
		if (racun.includePredracunInFiskalizacija())
			return;

		try {
			if (!fiskalClient.isIIIFiskalOnline())
				throw new ProcessorException(BUNDLE, "error.fiskal.nijeOnline");
		} catch (IIIFiskalException ex) {
			throw new ProcessorException(ex.getMessage(), ex);
		}
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// Other fiscal systems get a no-fiscalization response and nothing is sent or saved.
		// valueOf sits outside the try, so an unknown code surfaces as IllegalArgumentException,
		// not ProcessorException.
		if (!OznakaFiskalnogSustava.HR.equals(OznakaFiskalnogSustava.valueOf(kasa.getOznakaFiskalnogSustava()))) {
			odgovor = IIIFiskalResponse.createNoFiskalizacijaResponse();
			return;
		}

		try {
			provjeriPodatkeZaFiskalizaciju();
			
			String poslanZahtjevRacuna = getPoslanZahtjevRacuna();
			
			FiskalniRacun fiskalnaNapojnica = getFiskalnaNapojnica(racun.getZastitniKod(), poslanZahtjevRacuna);
			odgovor = fiskalClient.posaljiFiskalniRacun(fiskalnaNapojnica);
			String poslanZahtjev = fiskalClient.getPoslanZahtjev();
			
			// The time stored is parsed from the napojnica's own datumVrijeme string, not taken
			// from the clock.
			Date vrijemeFiskalizacijeNapojnice = getVrijemeFiskalizacijeNapojnice(fiskalnaNapojnica.getDatumVrijeme());
			snimanjeRacuna(odgovor, racun, vrijemeFiskalizacijeNapojnice);
			snimanjeLogaFiskalitacije(odgovor, racun, kasa, fiskalClient.getFiskalServerString(),
					TipFiskalnogDokumenta.NAPOJNICA, poslanZahtjev);
		} catch (IIIFiskalException | IllegalArgumentException ex) {
			throw new ProcessorException(ex.getMessage());
		}
	}

	private String getPoslanZahtjevRacuna() {
		// The log type searched depends on whether the racun is a predracun. A missing request
		// body becomes an empty string, which getFiskalnaNapojnica rejects.
		TipFiskalnogDokumenta tipFiskalnogDokumenta = racun.isPredracun() ? TipFiskalnogDokumenta.RACUN_S_PRATECIM_DOKUMENTOM : TipFiskalnogDokumenta.RACUN;
		FiskalizacijaRacuna fiskaliziranRacunLog = fiscalLogService.findFiskaliziranRacun(racun.getId(), tipFiskalnogDokumenta.toString());
		
		byte[] poslanZahtjev = fiskaliziranRacunLog.getPoslanZahtjev();
		if (Objects.isNull(poslanZahtjev))
			return "";
		String poslanZahtjevRacuna = new String(poslanZahtjev, StandardCharsets.UTF_8);
		
		return poslanZahtjevRacuna;
	}

	private Date getVrijemeFiskalizacijeNapojnice(String vrijemeFiskalizacije) {
		// An empty string yields null, which snimanjeRacuna stores as is. Unparsable text becomes
		// a ServiceException.
		if (UtilitiesText.isNullOrEmpty(vrijemeFiskalizacije)) 
			return null;
		
		try {
			return UtilitiesDate.getFiscalizationDateTime(vrijemeFiskalizacije);
		} catch (ParseException ex) {
			throw new ServiceException(ex.getMessage());
		}
	}

	private FiskalniRacun getFiskalnaNapojnica(String zastitniKod, String poslanZahtjev) {
		if (UtilitiesText.isNullOrEmpty(poslanZahtjev)) {
			throw new ProcessorException(BUNDLE, "error.nePostojiPoslanZahtjevZaNavedeniRacunUBazi");
		}
		
		FiskalniRacun fiskalniRacun = fiskalClient.deserializeRacunZahtjev(racun, poslanZahtjev);
		FiskalnaNapojnicaFactory fiskalnaNapojnicaFactory = FiskalnaNapojnicaFactory.getFactory();
		FiskalniRacun fiskalnaNapojnica = fiskalnaNapojnicaFactory.buildFiskalnaNapojnica(fiskalniRacun, zastitniKod, racun.getNapojnicaIznos(), sifraVrsteNaplate);
		return fiskalnaNapojnica;
	}

	private void provjeriPodatkeZaFiskalizaciju() {
		if (Objects.isNull(racun))
			throw new IIIFiskalException(BUNDLE, "error.nijeOdabranRacun");
		if (Objects.isNull(kasa))
			throw new IIIFiskalException(BUNDLE, "error.kasa");
		// compareTo rejects zero at any scale, e.g. 0.00, which BigDecimal.equals with ZERO would
		// not.
		if (Objects.isNull(racun.getNapojnicaIznos()) || racun.getNapojnicaIznos().compareTo(BigDecimal.ZERO) == 0)
			throw new IIIFiskalException(BUNDLE, "error.iznosNapojnice");
		if (racun.isOtvoren()) 
			throw new IIIFiskalException(BUNDLE, "error.nijeMoguceDodatiNapojnicuNaNarudzbu");
		if (!racun.isFiskaliziran())
			throw new IIIFiskalException(BUNDLE, "error.racunZaNapojnicuNijeFiskaliziran");
		if (!isFiskalizacijaMoguca()) 
			throw new IIIFiskalException(BUNDLE, "error.nijeViseMoguceIzraditiNapojnicu");
		if (Objects.isNull(racun.getZastitniKod()))
			throw new IIIFiskalException(BUNDLE, "error.nePostojiZkiRacuna");
		if (UtilitiesText.isNullOrEmpty(sifraVrsteNaplate))
			throw new IIIFiskalException(BUNDLE, "error.vrstaNaplate");
	}

	private boolean isFiskalizacijaMoguca() {
		// Refused from 48 hours after the racun time, as counted by getDateDiffInUnit: a
		// difference of 47 passes, 48 fails.
		return UtilitiesDate.getDateDiffInUnit(racun.getDatumVrijeme(), new Date(), TimeUnit.HOURS) < 48;
	}

	private void snimanjeRacuna(IIIFiskalResponse odgovor, Racun racun, Date vrijemeFiskalizacijeNapojnice) throws UserException {
		// A rejected response stores no time. The racun is re-saved unchanged only when it has a
		// stornoId.
		if (!odgovor.isOk()) {
			if (Objects.nonNull(racun.getStornoId())) 
				racunService.save(racun);
			return;
		}
		
		racun.setVrijemeFiskalizacijeNapojnice(vrijemeFiskalizacijeNapojnice);
		racunService.save(racun);
	}
	
	public void setFiscalLogService(FiscalLogService fiscalLogService) {
		this.fiscalLogService = fiscalLogService;
	}

}
