/*
 * Fiscalises a tip for a racun that has already been fiscalised. checkFinish demands that the
 * fiscal client is online, unless the racun includes the pre-bill in fiscalisation.
 * doProcessorStuff only works for kasas on the HR fiscal system; any other kasa gets a
 * no-fiscalisation response. For HR it validates the racun, loads the request stored when the
 * racun itself was fiscalised, and builds a tip request from it with the ZKI, tip amount and
 * payment code. It then sends that request, saves the tip fiscalisation time on success, and logs
 * the exchange as NAPOJNICA.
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

public class IIIFiskalizacijaNapojniceProcessorImpl extends IIIFiskalizacijaRacunaProcessorImpl implements IIIFiskalizacijaRacunaProcessor,
		ApplicationContextAware {

	/**
	 * Source of the stored request of the original racun fiscalisation.
	 */
	private FiscalLogService fiscalLogService;

	@Override
	protected void checkFinish() throws ProcessorException {
		if (racun.includePredracunInFiskalizacija()) {
			return;
		}

		try {
			if (!fiskalClient.isIIIFiskalOnline()) {
				throw new ProcessorException(BUNDLE, "error.fiskal.nijeOnline");
			}
		} catch (IIIFiskalException e) {
			throw new ProcessorException(e.getMessage(), e);
		}
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// For a kasa outside the HR fiscal system, odgovor is set to a no-fiscalisation response,
		// and neither the racun nor the fiscal log is written.
		if (!OznakaFiskalnogSustava.HR.equals(OznakaFiskalnogSustava.valueOf(kasa.getOznakaFiskalnogSustava()))) {
			odgovor = IIIFiskalResponse.createNoFiskalizacijaResponse();
			return;
		}

		try {
			// The validation runs first, so a rejected racun never reaches the log lookup or the
			// network call.
			provjeriPodatkeZaFiskalizaciju();
			String poslanZahtjevRacuna = getPoslanZahtjevRacuna();
			FiskalniRacun fiskalnaNapojnica = getFiskalnaNapojnica(racun.getZastitniKod(), poslanZahtjevRacuna);
			odgovor = fiskalClient.posaljiFiskalniRacun(fiskalnaNapojnica);

			// When the response has no message id, its data is filled from the sent request.
			if (UtilitiesText.isNullOrEmpty(odgovor.getIdPoruke())) {
				odgovor.setDataFromRequest(fiskalnaNapojnica);
			}
			String poslanZahtjev = fiskalClient.getPoslanZahtjev();
			// The tip time is parsed from the request's datumVrijeme; an empty value gives null.
			Date vrijemeFiskalizacijeNapojnice = getVrijemeFiskalizacijeNapojnice(fiskalnaNapojnica.getDatumVrijeme());
			snimanjeRacuna(odgovor, racun, vrijemeFiskalizacijeNapojnice);
			snimanjeLogaFiskalitacije(odgovor, racun, kasa, fiskalClient.getFiskalServerString(), TipFiskalnogDokumenta.NAPOJNICA,
					poslanZahtjev);
		} catch (IIIFiskalException | IllegalArgumentException e) {
			throw new ProcessorException(e.getMessage());
		}
	}

	private String getPoslanZahtjevRacuna() {
		// The lookup uses the RACUN log entry, not a NAPOJNICA one. A missing request body yields
		// "", which getFiskalnaNapojnica then rejects.
		FiskalizacijaRacuna fiskaliziranRacunLog = fiscalLogService.findFiskaliziranRacun(racun.getId(),
				TipFiskalnogDokumenta.RACUN.toString());
		byte[] poslanZahtjev = fiskaliziranRacunLog.getPoslanZahtjev();
		if (Objects.isNull(poslanZahtjev)) {
			return "";
		}
		String poslanZahtjevRacuna = new String(poslanZahtjev, StandardCharsets.UTF_8);
		return poslanZahtjevRacuna;
	}

	private Date getVrijemeFiskalizacijeNapojnice(String vrijemeFiskalizacije) {
		if (UtilitiesText.isNullOrEmpty(vrijemeFiskalizacije)) {
			return null;
		}
		try {
			return UtilitiesDate.getFiscalizationDateTime(vrijemeFiskalizacije);
		} catch (ParseException e) {
			throw new ServiceException(e.getMessage());
		}
	}

	private FiskalniRacun getFiskalnaNapojnica(String zastitniKod, String poslanZahtjev) {
		// A tip request cannot be built without the original racun request.
		if (UtilitiesText.isNullOrEmpty(poslanZahtjev)) {
			throw new ProcessorException(BUNDLE, "error.nePostojiPoslanZahtjevZaNavedeniRacunUBazi");
		}
		FiskalniRacun fiskalniRacun = fiskalClient.deserializeRacunZahtjev(racun, poslanZahtjev);
		FiskalnaNapojnicaFactory fiskalnaNapojnicaFactory = FiskalnaNapojnicaFactory.getFactory();
		FiskalniRacun fiskalnaNapojnica = fiskalnaNapojnicaFactory.buildFiskalnaNapojnica(fiskalniRacun, zastitniKod,
				racun.getNapojnicaIznos(), sifraVrsteNaplate);
		return fiskalnaNapojnica;
	}

	private void provjeriPodatkeZaFiskalizaciju() {
		if (Objects.isNull(racun)) {
			throw new IIIFiskalException(BUNDLE, "error.nijeOdabranRacun");
		}

		if (Objects.isNull(kasa)) {
			throw new IIIFiskalException(BUNDLE, "error.kasa");
		}

		// compareTo treats 0.00 and 0 as equal, so any zero amount is rejected whatever its scale.
		if (Objects.isNull(racun.getNapojnicaIznos()) || racun.getNapojnicaIznos().compareTo(BigDecimal.ZERO) == 0) {
			throw new IIIFiskalException(BUNDLE, "error.iznosNapojnice");
		}

		if (racun.isOtvoren()) {
			throw new IIIFiskalException(BUNDLE, "error.nijeMoguceDodatiNapojnicuNaNarudzbu");
		}

		if (!racun.isFiskaliziran()) {
			throw new IIIFiskalException(BUNDLE, "error.racunZaNapojnicuNijeFiskaliziran");
		}

		if (!isFiskalizacijaMoguca()) {
			throw new IIIFiskalException(BUNDLE, "error.nijeViseMoguceIzraditiNapojnicu");
		}

		if (Objects.isNull(racun.getZastitniKod())) {
			throw new IIIFiskalException(BUNDLE, "error.nePostojiZkiRacuna");
		}

		if (UtilitiesText.isNullOrEmpty(sifraVrsteNaplate)) {
			throw new IIIFiskalException(BUNDLE, "error.vrstaNaplate");
		}
	}

	// a tip can only be fiscalised within 48 hours of the receipt
	private boolean isFiskalizacijaMoguca() {
		// The hour difference must be strictly below 48, so a difference reported as 48 is already
		// rejected.
		return UtilitiesDate.getDateDiffInUnit(racun.getDatumVrijeme(), new Date(), TimeUnit.HOURS) < 48;
	}

	private void snimanjeRacuna(IIIFiskalResponse odgovor, Racun racun, Date vrijemeFiskalizacijeNapojnice) throws UserException {
		// On a failed response only a storno racun is saved, and without the tip time; on success
		// the tip time is set and the racun saved.
		if (!odgovor.isOk()) {
			if (Objects.nonNull(racun.getStornoId())) {
				racunService.save(racun);
			}
			return;
		}
		racun.setVrijemeFiskalizacijeNapojnice(vrijemeFiskalizacijeNapojnice);
		racunService.save(racun);
	}

	public void setFiscalLogService(FiscalLogService fiscalLogService) {
		this.fiscalLogService = fiscalLogService;
	}
}
