/*
 * Imports tax deliveries (PoreznaIsporuka) for the current kasa. getGastroObjects asks
 * MaticniPodaciFinder for the kasa's records. update copies sifra, naziv, stopa, szmpSifra and
 * aktivno from each imported delivery onto its target.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.model.PodaciKaseImportProcessor;

import java.util.Collection;

/**
 * Dohvat poreznih isporuka.
 */
public class PorezneIsporukeImportProcessorImpl extends
		AbstractKasaDependentImportProcessor<PoreznaIsporuka> implements
		PodaciKaseImportProcessor {

	private static final String TITLE = "Prihvat poreznih isporuka...";

	private MaticniPodaciFinder gastroFinder;

	@Override
	protected Collection<PoreznaIsporuka> getGastroObjects() {
		// Reads the inherited kasa field; gastroFinder must be injected first, or this call throws
		// NullPointerException.
		return gastroFinder.findPorezneIsporukeByKasa(kasa);
	}

	@Override
	protected void update(PoreznaIsporuka object, PoreznaIsporuka importedObject) {
		object.setSifra(importedObject.getSifra());
		object.setNaziv(importedObject.getNaziv());
		object.setStopa(importedObject.getStopa());
		object.setSzmpSifra(importedObject.getSzmpSifra());
		object.setAktivno(importedObject.isAktivno());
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
