/*
 * Imports tax events (PorezniDogadjaj) for the current kasa, fetched through the injected
 * MaticniPodaciFinder. update copies sifra, naziv, aktivno and opis from each imported event onto
 * its target.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.model.PodaciKaseImportProcessor;

import java.util.Collection;

/**
 * Dohvat poreznih događaja.
 */
public class PorezniDogadjajiImportProcessorImpl extends
		AbstractKasaDependentImportProcessor<PorezniDogadjaj> implements
		PodaciKaseImportProcessor {

	private static final String TITLE = "Prihvat poreznih događaja...";

	private MaticniPodaciFinder gastroFinder;

	@Override
	protected Collection<PorezniDogadjaj> getGastroObjects() {
		return gastroFinder.findPorezniDogadjajiByKasa(kasa);
	}

	@Override
	protected void update(PorezniDogadjaj object, PorezniDogadjaj importedObject) {
		// Only these four fields are carried over; any other field on the target keeps the value
		// it already had.
		object.setSifra(importedObject.getSifra());
		object.setNaziv(importedObject.getNaziv());
		object.setAktivno(importedObject.isAktivno());
		object.setOpis(importedObject.getOpis());
	}

	/**
	 * Setter za gastroFinder
	 */
	public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
		this.gastroFinder = gastroFinder;
	}

	public String getTitle() {
		return TITLE;
	}

}
