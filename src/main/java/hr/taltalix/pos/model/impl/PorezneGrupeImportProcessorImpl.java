/*
 * Imports tax groups (PoreznaGrupa) for the current kasa, fetched through MaticniPodaciFinder.
 * update copies codes, rates and the active flag from each imported group. It also resolves the
 * group's closing PoreznaIsporuka through PoreznaIsporukaService. Both services are injected by
 * setters and must be set before the import uses them.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.model.PodaciKaseImportProcessor;

import java.util.Collection;

/**
 * Dohvat poreznih grupa.
 */
public class PorezneGrupeImportProcessorImpl extends
		AbstractKasaDependentImportProcessor<PoreznaGrupa> implements
		PodaciKaseImportProcessor {

	private static final String TITLE = "Prihvat poreznih grupa...";

	private MaticniPodaciFinder gastroFinder;
	private PoreznaIsporukaService poreznaIsporukaService;

	@Override
	protected Collection<PoreznaGrupa> getGastroObjects() {
		return gastroFinder.findPorezneGrupeByKasa(kasa);
	}

	@Override
	protected void update(PoreznaGrupa object, PoreznaGrupa importedObject) {
		object.setSifra(importedObject.getSifra());
		object.setNaziv(importedObject.getNaziv());
		object.setPdv(importedObject.getPdv());
		object.setPpot(importedObject.getPpot());
		// The opening isporuka is carried over as a raw id, unlike the closing one on the next
		// line, which is resolved to an object.
		object.setPocetnaPoreznaIsporukaId(importedObject.getPocetnaPoreznaIsporukaId());
		// The closing isporuka is looked up by its gas id within getKasa(), so the target holds
		// whatever PoreznaIsporukaService returns for this kasa; importedObject must have a
		// non-null closing isporuka or this throws NullPointerException.
		object.setZavrsnaPoreznaIsporuka(poreznaIsporukaService.findByGasId(getKasa(),
				importedObject.getZavrsnaPoreznaIsporuka().getGasId()));
		object.setAktivno(importedObject.isAktivno());
	}

	/**
	 * Setter za gastroFinder
	 */
	public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
		this.gastroFinder = gastroFinder;
	}

	/**
	 * Setter za poreznaIsporukaService
	 */
	public void setPoreznaIsporukaService(PoreznaIsporukaService poreznaIsporukaService) {
		this.poreznaIsporukaService = poreznaIsporukaService;
	}

	public String getTitle() {
		return TITLE;
	}

}
