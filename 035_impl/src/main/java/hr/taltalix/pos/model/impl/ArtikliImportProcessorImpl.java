/*
 * Supplies the article import for one cash register, as hooks of
 * AbstractKasaDependentImportProcessor: it loads the register's existing articles and copies an
 * imported article's fields onto an existing one. Both collaborators arrive through setters and
 * must be set before either hook runs.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaGrupaService;
import hr.taltalix.pos.model.PodaciKaseImportProcessor;

import java.util.Collection;

public class ArtikliImportProcessorImpl extends
		AbstractKasaDependentImportProcessor<Artikal> implements
		PodaciKaseImportProcessor {
	/**
	 * Read once from BUNDLE when the class loads, then returned by getTitle.
	 */
	private static final String TITLE = BUNDLE
			.getString("title.prihvatAsortimana");
	private MaticniPodaciFinder gastroFinder;
	private PoreznaGrupaService poreznaGrupaService;

	@Override
	protected Collection<Artikal> getGastroObjects() {
		// Scoped by the inherited kasa field, so only that register's articles are returned.
		return gastroFinder.findArtikliByKasa(kasa);
	}

	@Override
	protected void update(Artikal object, Artikal importedObject) {
		object.setSifra(importedObject.getSifra());
		object.setNaziv(importedObject.getNaziv());
		object.setKraciNaziv(importedObject.getKraciNaziv());
		// The imported tax group is not copied; its gas id is resolved within this kasa, so the
		// article points at the local group.
		PoreznaGrupa poreznaGrupa = poreznaGrupaService
				.findByGasId(getKasa(), importedObject
						.getPoreznaGrupa().getGasId());
		if (null == poreznaGrupa) {
			// Sifra, naziv and kraciNaziv were already overwritten before this throw, so object is
			// left partly updated.
			throw new ProcessorException(
					BUNDLE.getString("error.artikalPG")
							+ importedObject.getSifra()
							+ " "
							+ importedObject.getNaziv()
							+ BUNDLE
									.getString("error.nemaPoreznuGrupu"));
		}
		object.setPoreznaGrupa(poreznaGrupa);
		object.setPostotakRacuna(importedObject.isPostotakRacuna());
		object.setIzmjenjivaCijena(importedObject.isIzmjenjivaCijena());
		object.setIdKalkulacije(importedObject.getIdKalkulacije());
		object.setBarCode(importedObject.getBarCode());
		object.setPovratnaNaknada(importedObject.getPovratnaNaknada());
		object.setKnjigovodstvenaGrupa(importedObject.getKnjigovodstvenaGrupa());
		object.setTehnoloskaGrupa(importedObject.getTehnoloskaGrupa());
		object.setOznakaProizvoda(importedObject.getOznakaProizvoda());
		object.setSubtotal(importedObject.getSubtotal());
		object.setPrilozi(importedObject.getPrilozi());
	}

	public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
		this.gastroFinder = gastroFinder;
	}

	public void setPoreznaGrupaService(PoreznaGrupaService poreznaGrupaService) {
		this.poreznaGrupaService = poreznaGrupaService;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

}
