/*
 * Imports the payments (NaplataRacuna) of one invoice. getGastroObjects fetches them from
 * NaplataRacunaService by the inherited racun's year and order number. cloneIfNeeded wraps each
 * fetched payment in a new instance. update copies the amount, discount and guest fields onto the
 * target and ties it to the current racun's id.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.model.NaplateImportProcessor;

import java.util.Collection;

/**
 * Prenos naplata s Gastro servera.
 */
public class NaplateImportProcessorImpl
	extends AbstractRacunDependentImportProcessor<NaplataRacuna>
		implements NaplateImportProcessor {

	private static final String TITLE = "Prihvat naplata...";

	private NaplataRacunaService naplataRacunaService;

	/**
	 * Pokupimo sve naplate danog računa.
	 */
	@Override
	protected Collection<NaplataRacuna> getGastroObjects() {
		// racun comes from AbstractRacunDependentImportProcessor, and both it and
		// naplataRacunaService must be set before this runs, or a NullPointerException follows.
		return naplataRacunaService.findNaplataRacunaList(racun.getGodina(), racun.getRedniBrojNarudzbe());
	}

	/**
	 * Ažuriramo podatke naplate i vežemo je uz trenutni račun.
	 */
	@Override
	protected void update(NaplataRacuna object, NaplataRacuna importedObject) {
		// The invoice link comes from the current racun, not from importedObject, so the stored
		// payment points at the local invoice id whatever id the fetched payment carried.
		object.setRacunId(getRacun().getId());
		object.setCjenikVrstaNaplateId(importedObject.getCjenikVrstaNaplateId());
		object.setTotal(importedObject.getTotal());
		object.setStopaPopust(importedObject.getStopaPopust());
		object.setIznosPopust(importedObject.getIznosPopust());
		object.setPopustTip(importedObject.getPopustTip());
		object.setBrojGostiju(importedObject.getBrojGostiju());
	}

	/**
	 * Uvijek radimo kopiju Gastro objekta.
	 */
	@Override
	protected NaplataRacuna cloneIfNeeded(NaplataRacuna gastroObject) {
		return new NaplataRacuna(gastroObject);
	}
	
	public String getTitle() {
		return TITLE;
	}

	/**
	 * Setter za naplataRacunaService
	 */
	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}

}
