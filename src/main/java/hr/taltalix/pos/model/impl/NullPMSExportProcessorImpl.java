/*
 * Does-nothing PMS export processor: every setter, validate and finish ignore their input. It
 * reports an unsuccessful finish, no answer object and empty response text, and keeps no state.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.PMSExportProcessor;
import hr.taltalix.pos.pms.opera.OperaPMSPostAnswer;
import hr.taltalix.pos.pms.opera.PMSValidationException;

public final class NullPMSExportProcessorImpl implements PMSExportProcessor {

	@Override
	public void finish() throws ProcessorException {
	}

	@Override
	public void setKasa(Kasa kasa) {
	}

	@Override
	public void setRacun(Racun racun) {
	}

	@Override
	public void validate() throws PMSValidationException {
	}

	@Override
	public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
	}

	@Override
	public void setStornoNaplataRacuna(NaplataRacuna naplataRacuna) {
	}

	@Override
	public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
	}

	@Override
	public boolean isFinishedSuccesfuly() {
		// Returns false, unlike the ignored variant, so callers see the export as not completed.
		return false;
	}
	
	public OperaPMSPostAnswer getAnswer() {
		return null;
	}

	@Override
	public String getAnswerResponseText() {
		// Empty text rather than null, while getAnswer returns null.
		return "";
	}

	@Override
	public void setPonovnoSlanje(Boolean ponovnoSlanje) {
	}

	@Override
	public void setIsStorno(Boolean isStorno) {
	}
}
