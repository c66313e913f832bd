/*
 * Imports invoices (Racun) for one kasa. getGastroObjects asks RacunService for the invoices that
 * match the inherited kasa's sifra and datum. update carries the imported invoice's header fields
 * over to the target. The services it works with are injected through setters.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.PorezniDogadjajService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.RacuniImportProcessor;

import java.util.Collection;

/**
 * Prenos računa s Gastro servera.
 */
public class RacuniImportProcessorImpl
	extends AbstractKasaDependentImportProcessor<Racun>
		implements RacuniImportProcessor {

	private static final String TITLE = "Prihvat računa...";
	
	private RacunService racunService;
	private CjenikService cjenikService;
	private KonobarService konobarService;
	private PorezniDogadjajService porezniDogadjajService;

	/**
	 * Pokupimo sve račune za danu kasu i datum.
	 */
	@Override
	protected Collection<Racun> getGastroObjects() {
		// Both the kasa field and racunService must be set beforehand. The query key is the kasa's
		// code plus its date, so one call returns the invoices of that single date.
		return racunService.find(kasa.getSifra(), kasa.getDatum());
	}

	/**
	 * Prepisuje parametre računa, no prihvat računa nije implementiran
	 * pa na kraju uvijek baca IllegalStateException.
	 */
	@Override
	protected void update(Racun object, Racun importedObject) {
		// Fields are copied one by one from importedObject. The references to the waiter, price
		// list and tax event travel as raw ids, and the waiter's data and OIB are copied as stored
		// values.
		object.setBrojGostiju(importedObject.getBrojGostiju());
		object.setBrojIspisa(importedObject.getBrojIspisa());
		object.setDatum(importedObject.getDatum());
		object.setDatumVrijeme(importedObject.getDatumVrijeme());
		object.setDomacaValuta(importedObject.getDomacaValuta());
		object.setGodina(importedObject.getGodina());
		object.setKonobarPodaci(importedObject.getKonobarPodaci());
		object.setKonobarOib(importedObject.getKonobarOib());
		object.setNapomena(importedObject.getNapomena());
		object.setRedniBrojNarudzbe(importedObject.getRedniBrojNarudzbe());
		object.setRedniBrojRacuna(importedObject.getRedniBrojRacuna());
		object.setStol(importedObject.getStol());
		object.setStranaValuta(importedObject.getStranaValuta());
		object.setTecaj(importedObject.getTecaj());
		object.setCjenikId(importedObject.getCjenikId());
		object.setSifraMjestaPrihoda(importedObject.getSifraMjestaPrihoda());
		// kasaId is the one field not taken from importedObject; it comes from the current kasa,
		// so the target belongs to the local kasa record.
		object.setKasaId(getKasa().getId());
		object.setKonobarId(importedObject.getKonobarId());
		object.setPorezniDogadjajId(importedObject.getPorezniDogadjajId());
		object.setPoslanoVanjskiSustav(importedObject.isPoslanoVanjskiSustav());
		throw new IllegalStateException("Unimplemented!");
	}
	
	/**
	 * Nije implementirano.
	 */
	@Override
	protected Racun cloneIfNeeded(Racun gastroObject) {
		throw new IllegalStateException("Unimplemented!");
	}
	
	public String getTitle() {
		return TITLE;
	}

	/**
	 * Setter za racunService
	 */
	public void setRacunService(RacunService racunService) {
		// racunService is the source that getGastroObjects queries, so it must be set before the
		// import runs.
		this.racunService = racunService;
	}

	/**
	 * Setter za cjenikService
	 */
	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	/**
	 * Setter za konobarService
	 */
	public void setKonobarService(KonobarService konobarService) {
		this.konobarService = konobarService;
	}

	/**
	 * Setter za porezniDogadjajService
	 */
	public void setPorezniDogadjajService(PorezniDogadjajService porezniDogadjajService) {
		this.porezniDogadjajService = porezniDogadjajService;
	}

}
