/*
 * Sends one bill to the PMS as a cash invoice keyed by the register code and the payment type
 * code, reopening it for a storno and closing it otherwise. Unlike the guest export, failures
 * inside the try are not thrown: the catch turns them into a local error answer, and callers learn
 * the outcome from isFinishedSuccesfuly or getAnswer. On success a single payment record is
 * flagged as sent, with the storno record taking precedence.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.PosLogService;
import hr.taltalix.pos.model.PMSExportProcessor;
import hr.taltalix.pos.pms.opera.SubtotalException;
import hr.taltalix.pos.pms.protel.ProtelPMSResponse;
import hr.taltalix.pos.pms.protel.client.ProtelPmsService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ProtelPMSCashExportProcessorImpl extends AbstractProcessor implements PMSExportProcessor {

	private Kasa kasa;
	private Racun racun;
	private ProtelPmsService pmsService;
	private StavkaService stavkaService;
	private VrstaNaplate vrstaNaplate;
	/**
	 * Last PMS reply or local error answer; null until the first processing run.
	 */
	private ProtelPMSResponse answer;
	private NaplataRacunaService naplataRacunaService;
	private static final Log LOGGER = LogFactory.getLog(PMSExportProcessor.class);
	private PosLogService posLogService;
	private NaplataRacuna naplataRacuna;
	private NaplataRacuna stornoNaplataRacuna;
	/**
	 * When true, payment records are written with saveOrUpdate instead of save.
	 */
	private Boolean ponovnoSlanje = false;
	private boolean isStorno;

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		try {
			checkFinish();
			// Both calls send the register code, the bill, its valid items and the payment type
			// code.
			if (isStorno) {
				answer = pmsService.openCashInvoice(kasa.getSifra(), racun, stavkaService.findValidneStavke(racun), vrstaNaplate.getSifra());
			} else {
				answer = pmsService.closeCashInvoice(kasa.getSifra(), racun, stavkaService.findValidneStavke(racun), vrstaNaplate.getSifra());
			}
			// A reply that is not OK is only printed and logged; nothing is thrown and no payment
			// record is saved.
			if (isFinishedSuccesfuly()) {
				saveNaplataRacuna();
			} else {
				System.out.println("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna());
				System.out.println(answer.getResponseText());
				LOGGER.error("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna() + " "
						+ answer.getResponseText());
			}
		} catch (Exception e) {
			// Any exception, including a failed connect from checkFinish, becomes the error title
			// followed by the message; the return still lets the finally block write the log.
			answer = ProtelPMSResponse.createPOSErrorAnswer(BUNDLE.getString("title.greska") + ": " + e.getMessage());
			return;
		} finally {
			// Runs on success and failure alike, so each attempt with a cash register and bill
			// set leaves a log entry.
			saveLog();
		}
	}

	/**
	 * Reached only after an OK reply, so the stored sent flag is true.
	 */
	private void saveOrUpdateNaplataRacuna(NaplataRacuna naplataRacuna){
		naplataRacuna.setPoslanoVanjskiSustav(isFinishedSuccesfuly());
		if (ponovnoSlanje) 
			naplataRacunaService.saveOrUpdate(naplataRacuna);
		else
			naplataRacunaService.save(naplataRacuna);
	}
	
	/**
	 * When a storno record is set, only that record is flagged and saved and the main record is
	 * left untouched; otherwise the main record is saved.
	 */
	private void saveNaplataRacuna() {
		if (null != stornoNaplataRacuna) {
			saveOrUpdateNaplataRacuna(stornoNaplataRacuna);
			return;
		}
		saveOrUpdateNaplataRacuna(naplataRacuna);
	}

	/**
	 * Same layout as the guest log, but with a C: marker, a // before the reply text and no room;
	 * skipped when the register or bill is unset.
	 */
	private void saveLog() {
		if (null == kasa || null == racun)
			return;
		String sucessful = "N";
		if (isFinishedSuccesfuly())
			sucessful = "Y";
		StringBuilder sb = new StringBuilder(100);
		sb.append("C:").append(sucessful);
		sb.append(" Datum racuna: ").append(racun.getDatumVrijeme());
		sb.append("Datum blagajne: ").append(racun.getDatum());
		sb.append("-- ").append(" // ").append(answer.getResponseText());
		KasaLog kasaLog = new KasaLog(kasa.getId(), racun.getRedniBrojRacuna().toString(), racun.getKonobarPodaci(), sb.toString(),
				LogType.PROTEL);
		posLogService.save(kasaLog);
	}

	/**
	 * The register is checked before the bill, and a connect failure is rewrapped; all three
	 * exceptions are caught in doProcessorStuff rather than reaching the caller.
	 */
	protected void checkFinish() throws ProcessorException {
		if (null == kasa)
			throw new ProcessorException(BUNDLE, "error.kasa.nijePostavljena");
		if (null == racun)
			throw new ProcessorException(BUNDLE, "error.racun.nijePostavljen");
		try {
			pmsService.connect(kasa);
		} catch (Exception e) {
			throw new ProcessorException(BUNDLE, "error.vanjskiSustavSpajanje", e.getMessage());
		}
	}

	@Override
	public boolean isFinishedSuccesfuly() {
		if (null == answer)
			return false;
		return answer.isOkResponse();
	}

	/**
	 * Gives callers the full reply, including its OK state, since failures are reported here
	 * rather than thrown.
	 */
	public ProtelPMSResponse getAnswer() {
		return answer;
	}

	@Override
	public String getAnswerResponseText() {
		return answer.getResponseText();
	}

	@Override
	public void setPonovnoSlanje(Boolean ponovnoSlanje) {
		this.ponovnoSlanje = ponovnoSlanje;
	}

	public void setPmsService(ProtelPmsService pmsService) {
		this.pmsService = pmsService;
	}

	@Override
	public void setKasa(Kasa kasa) {
		this.kasa = kasa;
	}

	@Override
	public void setRacun(Racun racun) {
		this.racun = racun;
	}

	/**
	 * Cash export has no reservation to check, so this never throws.
	 */
	@Override
	public void validate() throws SubtotalException {
	}

	@Override
	public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
		this.naplataRacuna = naplataRacuna;
	}

	@Override
	public void setStornoNaplataRacuna(NaplataRacuna stornoNaplataRacuna) {
		this.stornoNaplataRacuna = stornoNaplataRacuna;
	}

	@Override
	public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
		this.vrstaNaplate = vrstaNaplate;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}

	public void setPosLogService(PosLogService posLogService) {
		this.posLogService = posLogService;
	}

	@Override
	public void setIsStorno(Boolean isStorno) {
		this.isStorno = isStorno;
	}

}
