/*
 * Stands in for a PMS export that never contacts an external system. validate still checks the
 * bill's valid items through operaSubtotalDivider. finish stores the payment with its
 * sent-to-external-system flag set from isFinishedSuccesfuly, which always returns true. setRacun,
 * setNaplataRacuna and the three service setters must be called before validate and finish; kasa,
 * storno payment, payment type and the storno flag are discarded.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.PMSExportProcessor;
import hr.taltalix.pos.pms.opera.OperaPMSPostAnswer;
import hr.taltalix.pos.pms.opera.OperaSubtotalDivider;
import hr.taltalix.pos.pms.opera.PMSValidationException;

public final class IgnoredPMSExportProcessorImpl implements PMSExportProcessor {
	private NaplataRacuna naplataRacuna;
	private NaplataRacunaService naplataRacunaService;
	/**
	 * Defaults to false, so unless setPonovnoSlanje is called, finish uses save.
	 */
	private Boolean ponovnoSlanje = false;
	private OperaSubtotalDivider operaSubtotalDivider;
	private StavkaService stavkaService;
	private Racun racun;

	@Override
	public void finish() throws ProcessorException {
		naplataRacuna.setPoslanoVanjskiSustav(isFinishedSuccesfuly());
		// A resend goes through saveOrUpdate; a first send uses save.
		if (ponovnoSlanje) {
			naplataRacunaService.saveOrUpdate(naplataRacuna);
		} else {
			naplataRacunaService.save(naplataRacuna);
		}
	}

	@Override
	public boolean isFinishedSuccesfuly() {
		return true;
	}

	@Override
	public void setKasa(Kasa kasa) {
	}

	@Override
	public void setRacun(Racun racun) {
		this.racun = racun;
	}

	@Override
	public void validate() throws PMSValidationException {
		// Needs racun, stavkaService and operaSubtotalDivider set, otherwise it throws a
		// NullPointerException.
		operaSubtotalDivider.validateStavke(stavkaService.findValidneStavke(racun));
	}

	@Override
	public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
		this.naplataRacuna = naplataRacuna;
	}

	@Override
	public void setStornoNaplataRacuna(NaplataRacuna naplataRacuna) {
	}

	@Override
	public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
	}

	/**
	 * No answer exists because nothing is posted.
	 */
	public OperaPMSPostAnswer getAnswer() {
		return null;
	}

	@Override
	public String getAnswerResponseText() {
		return null;
	}

	@Override
	public void setPonovnoSlanje(Boolean ponovnoSlanje) {
		this.ponovnoSlanje = ponovnoSlanje;
	}

	@Override
	public void setIsStorno(Boolean isStorno) {
		// An ignored export is neither sent nor reversed, so storno makes no difference here.
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}

	public void setOperaSubtotalDivider(OperaSubtotalDivider operaSubtotalDivider) {
		this.operaSubtotalDivider = operaSubtotalDivider;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

}
