/*
 * Adds a tip as an item of the till's tip article. checkFinish checks the receipt and finds that
 * article, and doProcessorStuff then either adds the item to an open receipt or, for a closed one,
 * builds a separate tip receipt, pays it with one payment of the chosen kind and links both
 * receipts to each other. The subclass supplies the processors that open the receipt and add the
 * item, and each one is set up and finished here. The article found by checkFinish is kept in a
 * field, so checkFinish has to run before doProcessorStuff.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.BasicStolBuilder;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.AddRacunProcessor;
import hr.taltalix.pos.model.AddStavkaProcessor;
import hr.taltalix.pos.model.KasaController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Nefiskalna napojnica (bean "naplataNeFiskalneNapojniceProcessor"; AT kasa ili rad s napojnicom
 * preko stavke): napojnica je stavka artikla napojnice kase (sifra proizvoda napojnice) s cijenom
 * jednakom iznosu napojnice. Na otvoren racun stavka se samo dodaje. Za zatvoren racun izdaje se
 * novi racun sa stavkom napojnice, naplacen odabranom vrstom naplate; novi racun i original
 * medjusobno se vezu (napojnicaVeza), pa se originalu napojnica vise ne moze dodati.
 */
public abstract class NaplataNeFiskalneNapojniceProcessorImpl extends AbstractNaplataNapojniceProcessorImpl {

	private static final Log LOGGER = LogFactory.getLog(NaplataNeFiskalneNapojniceProcessorImpl.class);

	private RacunService racunService;
	/**
	 * Set by checkFinish from the till's tip product code and the receipt's price list;
	 * doProcessorStuff relies on it not being null.
	 */
	private ArtikalCjenika artikalNapojnice;

	@Override
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();
		if (null == racuniController) {
			throw new ProcessorException(BUNDLE, "error.nisuZadovoljeniSviUvjeti");
		}
		if (racun.isStorniran()) {
			throw new ProcessorException(BUNDLE, "error.racun.neMozeteStorniratiStornirani");
		}
		// An open receipt may take another tip item. Only a closed receipt that already has a
		// napojnicaVeza link is refused, and doProcessorStuff writes that link at its end.
		if (!racun.isOtvoren() && !UtilitiesText.isNullOrEmpty(racun.getNapojnicaVeza())) {
			throw new ProcessorException(BUNDLE, "error.nijeViseMoguceIzraditiNapojnicu");
		}
		KasaController kasaController = racuniController.getKasaController();
		String sifraProizvodaNapojnice = kasaController.getSifraProizvodaNapojnice();
		// An empty product code skips the lookup. That case and a code missing from the price list
		// both end in the same error below.
		artikalNapojnice = UtilitiesText.isNullOrEmpty(sifraProizvodaNapojnice) ? null
				: kasaController.getArtikalCjenikaBySifra(racun.getCjenikId(), sifraProizvodaNapojnice);
		if (null == artikalNapojnice) {
			throw new ProcessorException(BUNDLE, "error.artikal.nijePostavljen");
		}
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		if (racun.isOtvoren()) {
			dodajStavkuNapojnice(racun);
			noviRacun = null;
			sendToInvoicePreview = false;
			return;
		}
		Racun racunNapojnice = otvoriRacunNapojnice();
		dodajStavkuNapojnice(racunNapojnice);
		// The tip receipt is read again after the item is added, and its total is taken only after
		// that for the payment.
		racunNapojnice = racunService.find(racunNapojnice);
		racunNapojnice.setNapojnicaVeza(racun.getId());
		racunService.save(racunNapojnice);

		NaplataRacuna naplataRacuna = new NaplataRacuna();
		// A receipt with no guest count gets 0 guests in the payment.
		naplataRacuna.setBrojGostiju(null == racunNapojnice.getBrojGostiju() ? 0 : racunNapojnice.getBrojGostiju());
		naplataRacuna.setRacunId(racunNapojnice.getId());
		naplataRacuna.setTotal(racunNapojnice.getTotal());
		List<NaplataDataHolder> naplate = new ArrayList<NaplataDataHolder>();
		naplate.add(new NaplataDataHolder(naplataRacuna, vrstaNaplate));
		naplati(racunNapojnice, naplate);

		// This runs only after naplati returns, so a failed payment leaves the original receipt
		// unlinked and still open to a new tip.
		racun.setNapojnicaVeza(racunNapojnice.getId());
		racunService.save(racun);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Racun napojnice " + racunNapojnice.getId() + " (" + iznosNapojnice + ") uz racun " + racun.getId());
		}
		noviRacun = racunNapojnice;
		sendToInvoicePreview = true;
	}

	/**
	 * Novi racun konobara s cjenikom i stolom originalnog racuna.
	 */
	private Racun otvoriRacunNapojnice() throws ProcessorException {
		AddRacunProcessor addRacunProcessor = createAddRacunProcessor();
		addRacunProcessor.setKasa(kasa);
		addRacunProcessor.setKonobar(konobar);
		addRacunProcessor.setCjenik(cjenikService.findById(racun.getCjenikId()));
		Integer stol = racun.getStol();
		// A table is passed only for a number of 0 or more. For example, a stol of -1 or null
		// opens the receipt without a table, and a null chair becomes 0.
		addRacunProcessor.setBasicStol(null != stol && stol > -1
				? BasicStolBuilder.getInstance().withBroj(stol)
						.withStolica(null == racun.getStolica() ? 0 : racun.getStolica()).createBasicStol()
				: null);
		// With no guest count on the original receipt, setBrojGostiju is not called.
		if (null != racun.getBrojGostiju()) {
			addRacunProcessor.setBrojGostiju(racun.getBrojGostiju());
		}
		addRacunProcessor.finish();
		return addRacunProcessor.getRacun();
	}

	private void dodajStavkuNapojnice(Racun racunNapojnice) throws ProcessorException {
		AddStavkaProcessor addStavkaProcessor = createAddStavkaProcessor();
		addStavkaProcessor.setKasa(kasa);
		addStavkaProcessor.setKonobar(konobar);
		addStavkaProcessor.setRacun(racunNapojnice);
		addStavkaProcessor.setArtikalCjenika(artikalNapojnice);
		// The item is one unit with iznosNapojnice as its prepaid amount, and it is marked as an
		// order already sent.
		addStavkaProcessor.setKolicina(BigDecimal.ONE);
		addStavkaProcessor.setPrepaidNapojnicaIznos(iznosNapojnice);
		addStavkaProcessor.setPoslanaNarudzba(true);
		addStavkaProcessor.finish();
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	/**
	 * Called once for each tip receipt; the returned processor is set up and finished by
	 * otvoriRacunNapojnice.
	 */
	public abstract AddRacunProcessor createAddRacunProcessor();

	public abstract AddStavkaProcessor createAddStavkaProcessor();
}
