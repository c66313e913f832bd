/*
 * Gathers a snapshot of one Kasa and its related records into a list of objects. The four services
 * are looked up by bean name in setApplicationContext, and setKasa must supply the Kasa before
 * processing, because checkProcessorState rejects a missing one. doProcessorStuff fills the
 * protected data list, which subclasses read, and getData returns it only after that fill has
 * happened.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.ChronJobService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.KupacService;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.BackupProcessor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class BackupProcessorImpl extends AbstractProcessor implements BackupProcessor, ApplicationContextAware {
	/**
	 * Stays null until collectData runs, which is how getData tells that no collection has
	 * happened yet.
	 */
	protected List<Object> data = null;
	
	// BEGIN parameters
	private Kasa kasa;
	// END parameters
	
	// services
	private KasaService kasaService;
	private KupacService kupacService;
	private ChronJobService chronJobService;
	private RacunService racunService;
	
	//--------------------------------------------------------------------------
	// SETUP METHODS
	//--------------------------------------------------------------------------
	public void setKasa(Kasa kasa) throws ProcessorException {
		// A null Kasa is rejected at once with IllegalArgumentException, so checkProcessorState
		// only sees null when setKasa was never called.
		if (null == kasa) throw new IllegalArgumentException();
		this.kasa = kasa;
	}
	
	protected void checkProcessorState() throws ProcessorException {
		super.checkProcessorState();
		if (null == kasa) throw new ProcessorException("Kasa == null");
	}
	
	/**
	 * Turns the state check into a boolean, so a missing Kasa gives false instead of an exception.
	 */
	public boolean canFinish() {
		try {
			checkProcessorState();
			return true;
		} catch (ProcessorException ex) {
			return false;
		}
	}
	
	public void doProcessorStuff() throws ProcessorException {
		collectData();
	}
	
	//--------------------------------------------------------------------------
	// PRIVATE METHODS
	//--------------------------------------------------------------------------
	private void collectData() {
		data = new ArrayList<Object>();
		// Reloads the Kasa through kasaService; the local variable shadows the field, so the later
		// lookups use the reloaded instance.
		Kasa kasa = kasaService.find(this.kasa);
		// Fixed order: index 0 Kasa, 1 all kupacService records, 2 its chronJobService records, 3
		// its racunService records.
		data.add(kasa);
		data.add(kupacService.findAll());
		data.add(chronJobService.findAll(kasa));
		data.add(racunService.find(kasa));
	}
	
	//--------------------------------------------------------------------------
	// PUBLIC METHODS
	//--------------------------------------------------------------------------
	public List getData() throws ProcessorException {
		if (null == data) throw new IllegalStateException(BUNDLE.getString("error.najprijeTrebaPozvatiFinish"));
		return data;
	}
	
	/**
	 * Must run before doProcessorStuff, or collectData hits null services.
	 */
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		kasaService = (KasaService) context.getBean("kasaService");
		kupacService = (KupacService) context.getBean("kupacService");
		chronJobService = (ChronJobService) context.getBean("chronJobService");
		racunService = (RacunService) context.getBean("racunService");
	}
}
