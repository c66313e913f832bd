/*
 * Imports payment types (VrstaNaplate) for a kasa. It gathers the types linked to each of the
 * kasa's price lists through the injected finder and copies their fields onto target objects.
 * Collecting into a HashSet drops types that several price lists share, as far as VrstaNaplate
 * equality allows.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.PodaciKaseImportProcessor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class VrsteNaplateImportProcessorImpl extends AbstractKasaDependentImportProcessor<VrstaNaplate> implements PodaciKaseImportProcessor {
	/**
	 * The title is read from the bundle once, when the class is loaded.
	 */
	private static final String TITLE = BUNDLE.getString("title.prihvatVrstaPlacanja");

	private MaticniPodaciFinder gastroFinder;

	@Override
	protected Collection<VrstaNaplate> getGastroObjects() {
		// A HashSet, so the result has no fixed order and holds each equal type only once.
		Set<VrstaNaplate> set = new HashSet<VrstaNaplate>();

        for(Cjenik cjenik : gastroFinder.findCjeniciByKasa(kasa)){
			set.addAll(gastroFinder.findVrsteNaplateByKasaCjenik(kasa, cjenik));
        }

		return set;
	}

	@Override
	protected void update(VrstaNaplate object, VrstaNaplate importedObject) {
		object.setSifra(importedObject.getSifra());
		object.setNaziv(importedObject.getNaziv());
		object.setBrojKopija(importedObject.getBrojKopija());
		object.setIrn(importedObject.getIrn());
		object.setObr(importedObject.isObr());
		object.setObavezniPodaci(importedObject.isObavezniPodaci());
		object.setPluginTip(importedObject.getPluginTip());
		object.setSifraZaFiskalizaciju(importedObject.getSifraZaFiskalizaciju());
		// A redosljed of 0 in the imported data leaves the target's existing order unchanged.
		if (importedObject.getRedosljed() != 0) {
			object.setRedosljed(importedObject.getRedosljed());
		}
	}

	public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
		this.gastroFinder = gastroFinder;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

}
