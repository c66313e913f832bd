/*
 * Adds two things to FileBackupProcessorImpl: choosing the till by its code and showing a wait
 * cursor on an optional owner window during the backup. KasaService is taken from the Spring
 * context when that is set, so setSifraKase works only after setApplicationContext.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.model.ArhiviranjeOfflineBazeProcessor;

import java.awt.Cursor;
import java.awt.Frame;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

/**
 * Arhivira podatke kase iz offline baze u zadani direktorij: kasu se trazi po sifri, a podatke
 * prikuplja i u .pbk datoteku zapisuje FileBackupProcessorImpl. Dok arhiviranje traje, prozor
 * vlasnik pokazuje kursor cekanja.
 */
public class ArhiviranjeOfflineBazeProcessorImpl extends FileBackupProcessorImpl implements ArhiviranjeOfflineBazeProcessor {

	private KasaService kasaService;
	private Frame owner;

	@Override
	public void setSifraKase(String sifraKase) {
		// A null code throws IllegalArgumentException; a code with no till throws
		// ProcessorException.
		if (null == sifraKase) throw new IllegalArgumentException("sifraKase == null");
		Kasa kasa = kasaService.findBySifra(sifraKase);
		if (null == kasa) {
			throw new ProcessorException("Kasa " + sifraKase + " ne postoji");
		}
		setKasa(kasa);
	}

	@Override
	public void setOwner(Frame owner) {
		this.owner = owner;
	}

	@Override
	public void doProcessorStuff() throws ProcessorException {
		// The previous cursor is kept so the finally block restores it whether the backup succeeds
		// or throws.
		Cursor cursor = null;
		if (null != owner) {
			cursor = owner.getCursor();
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		try {
			super.doProcessorStuff();
		} finally {
			if (null != owner) {
				owner.setCursor(cursor);
			}
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		// Parent setup runs first, then the till service is looked up under the bean name
		// kasaService.
		super.setApplicationContext(context);
		kasaService = (KasaService) context.getBean("kasaService");
	}
}
