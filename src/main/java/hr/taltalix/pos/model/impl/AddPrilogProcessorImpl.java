/*
 * Adds a side dish to an existing item by building an AddStavkaProcessor from
 * createAddStavkaProcessor, configuring it from the main item and finishing it, so the nested
 * processor does the actual adding. Callers set till, waiter, bill, main item and side-dish
 * article, call finish, then read getPrilog.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.AddPrilogProcessor;
import hr.taltalix.pos.model.AddStavkaProcessor;

/**
 * Dodaje prilog uz stavku racuna: prilog je nova stavka artikla cjenika priloga s kolicinom,
 * slijedom, stolicom i stanjem "na cekanju" glavne stavke, vezana uz nju preko idStavkePriloga.
 */
public abstract class AddPrilogProcessorImpl extends AbstractRacunProcessor implements AddPrilogProcessor {

	/**
	 * Main item the side dish is attached to; its quantity, course, chair, hold flag and id are
	 * copied into the new item.
	 */
	private Stavka stavka;
	private ArtikalCjenika artikalCjenika;
	private Stavka prilog;

	@Override
	public void setStavka(Stavka stavka) {
		checkProcessorState();
		this.stavka = stavka;
	}

	@Override
	public void setArtikalCjenika(ArtikalCjenika artikalCjenika) {
		checkProcessorState();
		this.artikalCjenika = artikalCjenika;
	}

	/**
	 * On top of the inherited bill and till checks, both the main item and the side-dish article
	 * must be set; either null fails before any item is created.
	 */
	@Override
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();
		if (null == stavka) {
			throw new ProcessorException(BUNDLE, "error.stavka.nijePostavljena");
		}
		if (null == artikalCjenika) {
			throw new ProcessorException(BUNDLE, "error.artikal.nijePostavljen");
		}
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		AddStavkaProcessor addStavkaProcessor = createAddStavkaProcessor();
		addStavkaProcessor.setKasa(kasa);
		addStavkaProcessor.setKonobar(konobar);
		addStavkaProcessor.setRacun(racun);
		addStavkaProcessor.setArtikalCjenika(artikalCjenika);
		addStavkaProcessor.setKolicina(stavka.getKolicina());
		// A course is passed only when the main item has one, so a main item without a slijed name
		// gives a side dish with no course rather than a Slijed with a null name.
		String grupa = stavka.getSlijed();
		addStavkaProcessor.setSlijed(null != grupa ? new Slijed(grupa, stavka.getRedoslijedSljeda()) : null);
		addStavkaProcessor.setStolica(stavka.getStolica());
		addStavkaProcessor.setHoldStavka(stavka.isHold());
		// The main item's id is what links the side dish to it.
		addStavkaProcessor.setIdStavkePriloga(stavka.getId());
		addStavkaProcessor.finish();
		// Read only after the nested finish returns; if it throws, prilog keeps its earlier value.
		prilog = addStavkaProcessor.getStavka();
	}

	/**
	 * Dodani prilog, nakon finish.
	 */
	public Stavka getPrilog() {
		return prilog;
	}

	/**
	 * Subclasses supply the add-item processor that doProcessorStuff configures and finishes.
	 */
	public abstract AddStavkaProcessor createAddStavkaProcessor();
}
