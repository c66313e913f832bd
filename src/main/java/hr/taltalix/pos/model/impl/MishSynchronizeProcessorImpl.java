package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.MishSynchronizeProcessor;
import hr.taltalix.pos.model.RecExportService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.OptimisticLockingFailureException;

import com.google.gson.Gson;

/**
 * Keeps a bill in step with the central MISH system (its PKA bookings). NEUSPJELI_REVERT finishes
 * what an earlier synchronisation left undone: a bill with payments is sent again, a bill without
 * them has its PKA booking (left by a failed payment) deleted. NEUSPJELA_NAPLATA follows a failed
 * payment: when the payment was rolled back (revertSuccess) its PKA booking is deleted, otherwise
 * the paid bill is marked to be sent later. What could not be done stays on the bill as JSON
 * (mishSyncPodaci, read again by the next synchronisation and by RecExportService), so the bill
 * counts as not synchronised. Without a MISH connection nothing is done, and nothing is thrown.
 */
public class MishSynchronizeProcessorImpl extends AbstractRacunProcessor implements MishSynchronizeProcessor {

	private static final long serialVersionUID = 1L;
	private static final Log LOG = LogFactory.getLog(MishSynchronizeProcessorImpl.class);
	private static final ResourceBundle COMMONS = UtilitiesText.getResourceBundleForName("CommonsBundle");

	private KagApplication application;
	private RecExportService recExportService;
	private RacunService racunService;

	private List<NaplataDataHolder> naplataRacuna = new ArrayList<NaplataDataHolder>();
	private Boolean akcijaStorno = false;
	private Boolean throwExceptionOnFail = false;
	private Map<String, String> mishSyncMap = new HashMap<String, String>();
	private MISH_REVERT_TYPES mishRevertType = MISH_REVERT_TYPES.NEUSPJELI_REVERT;
	private List<Exception> exceptionForLog = new ArrayList<Exception>();
	private Boolean revertSuccess = true;
	private boolean racunSyncronized;
	private KasaLog failedLogMessage;
	private Racun retryRacun;

	@Override
	protected void checkFinish() throws ProcessorException {
		if (application.hasMishConnection()) {
			super.checkFinish();
		}
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		if (!application.hasMishConnection()) {
			LOG.debug("Nema veze prema MISH-u, racun se ne sinkronizira");
			return;
		}
		Map<String, String> podaci = readSyncPodaci();
		try {
			if (MISH_REVERT_TYPES.NEUSPJELA_NAPLATA == mishRevertType) {
				revertNaplata(podaci);
			} else {
				sinkroniziraj(podaci);
			}
		} catch (Exception e) {
			neuspjelo(podaci, e);
		}
	}

	private void sinkroniziraj(Map<String, String> podaci) throws Exception {
		if (!naplataRacuna.isEmpty()) {
			recExportService.resend(kasa, racun, naplataRacuna);
		} else {
			for (DetaljiNaplateEnum kljuc : new DetaljiNaplateEnum[] {DetaljiNaplateEnum.PKA_RN_ID, DetaljiNaplateEnum.STORNO_PKA_RN_ID}) {
				if (null != podaci.get(kljuc.getName())) {
					recExportService.delete(podaci.get(kljuc.getName()));
					podaci.remove(kljuc.getName());
				}
			}
		}
		racun.setMishSyncPodaci(null);
		racunService.save(racun);
		racunSyncronized = true;
	}

	private void revertNaplata(Map<String, String> podaci) throws Exception {
		String kljuc = (akcijaStorno ? DetaljiNaplateEnum.STORNO_PKA_RN_ID : DetaljiNaplateEnum.PKA_RN_ID).getName();
		if (!revertSuccess) {
			// the payment stays: the bill goes to MISH with the next synchronisation
			podaci.putAll(mishSyncMap);
			racun.setMishSyncPodaci(new Gson().toJson(podaci));
			racunService.save(racun);
			failedLogMessage = createLog(exceptionForLog.isEmpty() ? null : exceptionForLog.get(0).getMessage());
			return;
		}
		for (NaplataDataHolder holder : naplataRacuna) {
			DetaljNaplate pkaRnId = holder.getNaplataRacuna().getDetaljById(kljuc);
			if (null == pkaRnId || null == pkaRnId.getVrijednost() || "-1".equals(pkaRnId.getVrijednost())) {
				continue;
			}
			podaci.put(kljuc, pkaRnId.getVrijednost());
			recExportService.delete(pkaRnId.getVrijednost());
			podaci.remove(kljuc);
		}
		racunSyncronized = true;
	}

	private void neuspjelo(Map<String, String> podaci, Exception e) throws ProcessorException {
		LOG.error("Sinkronizacija racuna " + racun.getId() + " s MISH-om nije uspjela", e);
		failedLogMessage = createLog(e.getMessage());
		if (e instanceof OptimisticLockingFailureException) {
			retryRacun = racunService.findById(racun.getId());
		} else {
			spremiPodatke(podaci);
		}
		if (throwExceptionOnFail) {
			throw new ProcessorException(COMMONS.getString("error.greskaUMISHServisu") + e.getMessage(), e);
		}
	}

	private Map<String, String> readSyncPodaci() {
		Map<String, String> podaci = new HashMap<String, String>();
		if (null != racun.getMishSyncPodaci()) {
			podaci.putAll(new Gson().fromJson(racun.getMishSyncPodaci(), Map.class));
		}
		return podaci;
	}

	private void spremiPodatke(Map<String, String> podaci) {
		podaci.putAll(mishSyncMap);
		racun.setMishSyncPodaci(new Gson().toJson(podaci));
		try {
			racunService.save(racun);
		} catch (Exception e) {
			LOG.error("Podaci za sinkronizaciju racuna " + racun.getId() + " nisu spremljeni", e);
		}
	}

	private KasaLog createLog(String poruka) {
		return new KasaLog(kasa.getId(), String.valueOf(racun.getRedniBrojRacuna()),
				null == konobar ? null : konobar.getNazivZaIspis(), poruka, LogType.MISH);
	}

	public void setNaplataRacuna(List<NaplataDataHolder> naplataRacuna) {
		this.naplataRacuna = null == naplataRacuna ? new ArrayList<NaplataDataHolder>() : naplataRacuna;
	}

	public void setAkcijaStorno(Boolean akcijaStorno) {
		this.akcijaStorno = Boolean.TRUE.equals(akcijaStorno);
	}

	public void setThrowExceptionOnFail(Boolean throwExceptionOnFail) {
		this.throwExceptionOnFail = Boolean.TRUE.equals(throwExceptionOnFail);
	}

	public void setMishSyncMap(Map<String, String> mishSyncMap) {
		this.mishSyncMap = mishSyncMap;
	}

	public void setMishRevertType(MISH_REVERT_TYPES type) {
		this.mishRevertType = type;
	}

	public Boolean isRacunSyncronized() {
		return racunSyncronized;
	}

	public KasaLog getFailedLogMessage() {
		return failedLogMessage;
	}

	public Boolean failedLogMessageExist() {
		return null != failedLogMessage;
	}

	public void setExceptionForLog(List<Exception> ex) {
		this.exceptionForLog = ex;
	}

	public void setRevertSuccess(Boolean revertSuccess) {
		this.revertSuccess = !Boolean.FALSE.equals(revertSuccess);
	}

	/**
	 * The bill read again from the database when its save met a newer version; null otherwise.
	 */
	public Racun needToRetryWith() {
		return retryRacun;
	}

	public void setApplication(KagApplication application) {
		this.application = application;
	}

	public void setRecExportService(RecExportService recExportService) {
		this.recExportService = recExportService;
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}
}
