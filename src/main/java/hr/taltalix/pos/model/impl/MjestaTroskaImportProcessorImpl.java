/*
 * Imports cost centres (MjestoTroska) for the current kasa. getGastroObjects fetches them through
 * the injected MaticniPodaciFinder, scoped by the kasa field inherited from
 * AbstractKasaDependentImportProcessor. update then copies sifra, naziv and aktivno from each
 * imported record onto its target object.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.model.PodaciKaseImportProcessor;

import java.util.Collection;

/**
 * Dohvat mjesta troška.
 */
public class MjestaTroskaImportProcessorImpl extends
		AbstractKasaDependentImportProcessor<MjestoTroska> implements
		PodaciKaseImportProcessor {

	private static final String TITLE = "Prihvat mjesta troška...";

	private MaticniPodaciFinder gastroFinder;

	@Override
	protected Collection<MjestoTroska> getGastroObjects() {
		// setGastroFinder must have run first; otherwise gastroFinder is null and this call throws
		// NullPointerException.
		return gastroFinder.findMjestaTroskaByKasa(kasa);
	}

	@Override
	protected void update(MjestoTroska object, MjestoTroska importedObject) {
		object.setSifra(importedObject.getSifra());
		object.setNaziv(importedObject.getNaziv());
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
