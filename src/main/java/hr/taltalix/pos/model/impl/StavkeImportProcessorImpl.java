/*
 * Import processor for the bill lines (Stavka) of the current racun. getGastroObjects reads the
 * lines from sourceStavkaService using the racun's kasa id, year and order number. cloneIfNeeded
 * wraps each line in a new Stavka, and update copies fields from an imported line onto a target
 * line. Price-list article ids are not copied directly; they are looked up again on the target
 * side by kasa, price-list sifra and article sifra. The source services and artikalCjenikaService
 * must be set before getGastroObjects or update is called.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.model.StavkeImportProcessor;

import java.util.Collection;

/**
 * Service zadužen za preuzimanje stavki iz arhiva za račun
 * 
 */
public class StavkeImportProcessorImpl extends AbstractRacunDependentImportProcessor<Stavka> implements StavkeImportProcessor {
	// CONSTANTS -----------------------------------------------------------------------------------------------------
	private static final String TITLE = "Prihvat stavaka...";

	// VARIABLES -----------------------------------------------------------------------------------------------------

	private StavkaService sourceStavkaService;

	/**
	 * Target-side service that resolves which price-list article id a copied line should point at
	 * within the racun's kasa.
	 */
	private ArtikalCjenikaService artikalCjenikaService;

	private PoreznaIsporukaService poreznaIsporukaService;

	private CjenikService sourceCjenikService;

	private ArtikalCjenikaService sourceArtikalCjenikaService;

	private ArtikalService sourceArtikalService;

	// AbstractRacunDependentImportProcessor --------------------------------------------------------------------------

	@Override
	protected Collection<Stavka> getGastroObjects() {
		// racun is not declared in this class and must be set before this call; its kasa id, year
		// and order number pick out one bill in the source.
		return sourceStavkaService.getStavke(racun.getKasaId(), racun.getGodina(), racun.getRedniBrojNarudzbe());
	}

	@Override
	protected void update(Stavka object, Stavka importedObject) {
		// The target line points at the target racun's id, not at the source bill's id.
		object.setRacunId(getRacun().getId());
		object.setRedniBroj(importedObject.getRedniBroj());

		// Follows the imported line's price-list article id to the source price-list article and
		// its price list. If findById returns null, the next line throws NullPointerException.
		ArtikalCjenika sourceArtikalCjenika = sourceArtikalCjenikaService.findById(importedObject
				.getArtikalCjenikaId());
		Cjenik sourceCjenik = sourceCjenikService.findById(sourceArtikalCjenika.getCjenikId());

		// Ids differ between source and target, so the match goes by codes: the target kasa id,
		// the source price-list sifra and the source article sifra. For example, price-list sifra
		// A with article sifra 12 resolves to the target article in that kasa that carries those
		// same codes.
		object.setArtikalCjenikaId(artikalCjenikaService.findIdByKasaCjenikAndArtikal(getRacun().getKasaId(), sourceCjenik.getSifra(), sourceArtikalCjenika
				.getArtikal().getSifra()));

		object.setKolicina(importedObject.getKolicina());
		object.setJedinicnaCijenaOriginal(importedObject.getJedinicnaCijenaOriginal());
		object.setJedinicnaCijena(importedObject.getJedinicnaCijena());
		object.setPoslanaNarudzba(importedObject.isPoslanaNarudzba());
		object.setKomentar(importedObject.getKomentar());
		object.setSlikovniKomentar(importedObject.getSlikovniKomentar());
		object.setKnjigovodstvenaGrupa(importedObject.getKnjigovodstvenaGrupa());

		throw new IllegalStateException("Unimplemented!");
	}

	@Override
	protected Stavka cloneIfNeeded(Stavka gastroObject) {
		// Returns a new Stavka built from the source line by its copy constructor on every call.
		return new Stavka(gastroObject);
	}

	public String getTitle() {
		return TITLE;
	}

	// INTERFACE -----------------------------------------------------------------------------------------------------

	public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
		this.artikalCjenikaService = artikalCjenikaService;
	}

	@Override
	public void setSourceStavkaService(StavkaService sourceStavkaService) {
		this.sourceStavkaService = sourceStavkaService;
	}

	@Override
	public void setSourceCjenikService(CjenikService sourceCjenikService) {
		this.sourceCjenikService = sourceCjenikService;
	}

	@Override
	public void setSourceArtikalCjenikaService(ArtikalCjenikaService sourceArtikalCjenikaService) {
		this.sourceArtikalCjenikaService = sourceArtikalCjenikaService;
	}

	@Override
	public void setSourceArtikalService(ArtikalService sourceArtikalService) {
		this.sourceArtikalService = sourceArtikalService;
	}

	public void setPoreznaIsporukaService(PoreznaIsporukaService poreznaIsporukaService) {
		this.poreznaIsporukaService = poreznaIsporukaService;
	}
}
