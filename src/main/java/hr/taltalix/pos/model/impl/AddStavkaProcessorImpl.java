/*
 * Callers set the bill, till, waiter, article and a non-zero quantity, plus any optional extras,
 * then call finish. checkFinish validates waiter, till, article, bill and any linked guest order,
 * and only then does doProcessorStuff build, number and save the item, recalculate the bill and
 * try the order print. The price source is picked in a fixed order: guest-order price, zero price
 * for a board item, prepaid tip amount, otherwise the factory's own pricing. The created item and
 * any print error are read back through getStavka and getError.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.MjestoTroskaService;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.model.AddStavkaProcessor;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.PrintNarudzbaController;
import hr.taltalix.pos.model.StavkaFactory;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.prepaid.PrepaidManager;
import hr.taltalix.pos.wellness.Rezervacija;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dodaje stavku artikla cjenika na otvoreni racun kase (bean "addStavkaProcessor"). Stavku gradi
 * StavkaFactory: s cijenom iz narudzbe gosta (PSO) ili nultom cijenom za pansionsku stavku preko
 * createWithPrice, inace po cjeniku. Stavka dobiva racun, sljedeci redni broj i zadane oznake, racun
 * se preracunava, a kad je ukljucen informativni ispis narudzbe i mjesto troska artikla ispisuje
 * narudzbe, narudzba stavke se odmah ispisuje (neuspjeh ispisa ostaje u getError).
 */
public class AddStavkaProcessorImpl extends AbstractRacunProcessor implements AddStavkaProcessor {

	private static final long serialVersionUID = 1L;

	private static final Log LOG = LogFactory.getLog(AddStavkaProcessorImpl.class);

	private StavkaFactory stavkaFactory;
	private RacunCalculator racunCalculator;
	private StavkaService stavkaService;
	private AkcijaKonobaraService akcijaKonobaraService;
	private ParametriKaseService parametriKaseService;
	private MjestoTroskaService mjestoTroskaService;
	private KagApplication application;
	private PrepaidManager prepaidManager;
	private PosGuestOrderingService guestOrderingService;
	private PrintNarudzbaController printNarudzbaController;

	private ArtikalCjenika artikalCjenika;
	private BigDecimal kolicina;
	private Integer raspodjelaKolicina;
	private Slijed slijed;
	private String komentar;
	private Rezervacija rezervacija;
	private boolean pansionskaStavka;
	/**
	 * Ids of price-list articles whose orders are never printed; starts empty, and the setter
	 * turns null into an empty list, so contains is never called on null.
	 */
	private List<Long> nonPrintingArtikliCjenika = Collections.emptyList();
	/**
	 * When set, this price wins over every other price source, even for a board item.
	 */
	private BigDecimal cijenaStavkeIzPsoNarudzbe;
	private BigDecimal preuzetaCijena;
	private boolean holdStavka;
	private Integer stolica;
	private PayCard paycard;
	private BigDecimal prepaidNapojnicaIznos;
	/**
	 * Replaces the product mark the factory put on the item.
	 */
	private Integer oznakaProizvodaOverride;
	private boolean poslanaNarudzba;
	private Long izvornaStavkaId;
	private Long idStavkePriloga;

	private Stavka stavka;
	/**
	 * Message of a print failure; stays null when printing succeeded or was skipped.
	 */
	private String error;

	@Override
	protected void checkFinish() throws ProcessorException {
		// The inherited checks already reject a missing bill and a bill of another till, so racun
		// is non-null below.
		super.checkFinish();
		if (null == konobar) {
			throw new ProcessorException(BUNDLE, "error.konobar.nijePostavljen");
		}
		if (null == artikalCjenika) {
			throw new ProcessorException(BUNDLE, "error.artikal.nijePostavljen");
		}
		// compareTo is used instead of equals, so 0 and 0.00 are both rejected; a negative
		// quantity passes this check.
		if (null == kolicina || kolicina.compareTo(BigDecimal.ZERO) == 0) {
			throw new ProcessorException(BUNDLE, "error.stavka.kolicinaNijeIspravna");
		}
		// Reads the flag of the kasa object held by the processor.
		if (!kasa.isDozvoljenUnos()) {
			throw new ProcessorException(BUNDLE, "error.kasa.nijeOtvorena");
		}
		// The article must be active and carry both a price-list id and an article; the price-list
		// id is also dereferenced by the one-price-list check below.
		if (!artikalCjenika.isAktivno() || null == artikalCjenika.getCjenikId() || null == artikalCjenika.getArtikal()) {
			throw new ProcessorException(BUNDLE, "error.artikal.nijeMoguceDodati");
		}
		// Items are accepted only on a bill that is open and not yet paid.
		if (!racun.isOtvoren() || racun.isPlaceno()) {
			throw new ProcessorException(BUNDLE, "error.racun.narMoraBitiOtvorena");
		}
		// With one price list per bill, an article from price list 5 is refused on a bill opened
		// on price list 3.
		if (kasa.isJedanCjenikPoRacunu() && !artikalCjenika.getCjenikId().equals(racun.getCjenikId())) {
			throw new ProcessorException(BUNDLE, "error.artikal.nePripadatrenutnomCjeniku");
		}
		// For a bill made from a guest order, adding is refused once that order is marked paid;
		// when no order record is found the item is allowed.
		if (null != racun.getIdNarudzbeGosta()) {
			NarudzbaGosta narudzbaGosta = guestOrderingService.findById_2(racun.getIdNarudzbeGosta());
			if (null != narudzbaGosta && narudzbaGosta.isOznakaPlaceno()) {
				throw new ProcessorException(BUNDLE, "error.narudzbaGosta.naplacena");
			}
		}
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// Price source in priority order; only the first non-empty option is used.
		if (null != cijenaStavkeIzPsoNarudzbe) {
			stavka = stavkaFactory.createWithPrice(racun.getId(), artikalCjenika, kolicina, slijed, cijenaStavkeIzPsoNarudzbe);
		} else if (pansionskaStavka) {
			stavka = stavkaFactory.createWithPrice(racun.getId(), artikalCjenika, kolicina, slijed, BigDecimal.ZERO);
		} else if (null != prepaidNapojnicaIznos) {
			stavka = stavkaFactory.createWithPrice(racun.getId(), artikalCjenika, kolicina, slijed, prepaidNapojnicaIznos);
		} else {
			// Only this path gives the factory the whole bill instead of just its id.
			stavka = stavkaFactory.create(racun, artikalCjenika, kolicina, slijed);
		}
		// Set again after the factory so every path ends with the bill's id on the item.
		stavka.setRacunId(racun.getId());
		// Next sequence number within the bill, read before this item is saved.
		stavka.setRedniBroj(stavkaService.findNextRedniBroj(racun));
		stavka.setVrijemeDodavanja(new Date());
		// Optional values below are applied only when set, so a null keeps whatever the factory
		// put on the item.
		if (pansionskaStavka) {
			stavka.setPansionskaStavkaFlag();
		}
		if (null != komentar) {
			stavka.setKomentar(komentar);
		}
		if (null != raspodjelaKolicina) {
			stavka.setRaspodjelaKolicina(raspodjelaKolicina);
		}
		if (null != rezervacija) {
			stavka.setIdRezervacije(rezervacija.getId());
		}
		if (null != preuzetaCijena) {
			stavka.setPreuzetaCijena(preuzetaCijena);
		}
		if (null != oznakaProizvodaOverride) {
			stavka.setOznakaProizvoda(oznakaProizvodaOverride);
		}
		if (null != idStavkePriloga) {
			stavka.setIdStavkePriloga(idStavkePriloga);
		}
		if (null != izvornaStavkaId) {
			stavka.setIzvorId(izvornaStavkaId);
		}
		// Hold, chair and sent flag are always written, so their defaults (false, null, false)
		// overwrite any factory values.
		stavka.setHold(holdStavka);
		stavka.setStolica(stolica);
		stavka.setPoslanaNarudzba(poslanaNarudzba);
		// A pay card writes its card number and balance onto the bill object, not the item.
		if (null != paycard) {
			racun.setPrepaidCard(paycard.getBrojKartice());
			racun.setPreostaliPrepaidIznos(paycard.getIznosNaKartici());
		}
		// The item is saved before the bill is recalculated and before printing, which sends the
		// item's id to the print controller.
		stavkaService.save(stavka);
		racunCalculator.calculate(racun);
		ispisiNarudzbu();
	}

	/**
	 * Informativni ispis narudzbe odmah po dodavanju stavke; stavke na cekanju i artikli koji se ne
	 * ispisuju preskacu se.
	 */
	private void ispisiNarudzbu() {
		KasaController kasaController = application.getKasaController();
		// No print for items on hold, items already sent as orders, or when there is no till
		// controller or informative order printing is off.
		if (holdStavka || poslanaNarudzba || null == kasaController || !kasaController.isInfoIspisNarudzbeEnabled()) {
			return;
		}
		// Also skipped for non-printing articles, for articles without a cost centre, and when
		// that cost centre does not print orders for this till.
		if (nonPrintingArtikliCjenika.contains(artikalCjenika.getId()) || null == artikalCjenika.getMjestoTroska()
				|| !mjestoTroskaService.isIspisNarudzbe(kasa, artikalCjenika.getMjestoTroska().getSifra())) {
			return;
		}
		// A printer failure does not abort the method: the item stays saved and the message is
		// kept in error.
		try {
			printNarudzbaController.print(kasa, konobar.getId(), Collections.singletonList(stavka.getId()));
			// Listeners are told about the printed item only when print returned without an
			// exception.
			kasaController.fireNarudzbePrinted(new Stavka[] { stavka });
		} catch (PrinterException e) {
			LOG.error(e.getMessage(), e);
			error = e.getMessage();
		}
	}

	/**
	 * Uses the same IZRADA_RACUNA action right that bill creation checks.
	 */
	public boolean hasRights() {
		return akcijaKonobaraService.findCanDo(konobar, "IZRADA_RACUNA");
	}

	@Override
	public Stavka getStavka() {
		return stavka;
	}

	@Override
	public String getError() {
		return error;
	}

	@Override
	public void setArtikalCjenika(ArtikalCjenika artikalCjenika) {
		// Unlike most optional setters, the article and quantity setters check processor state
		// first.
		checkProcessorState();
		this.artikalCjenika = artikalCjenika;
	}

	@Override
	public ArtikalCjenika getArtikalCjenika() {
		return artikalCjenika;
	}

	@Override
	public void setKolicina(BigDecimal kolicina) {
		checkProcessorState();
		this.kolicina = kolicina;
	}

	@Override
	public void setRaspodjelaKolicina(Integer raspodjelaKolicina) {
		this.raspodjelaKolicina = raspodjelaKolicina;
	}

	@Override
	public void setSlijed(Slijed slijed) {
		this.slijed = slijed;
	}

	@Override
	public void setKomentar(String komentar) {
		this.komentar = komentar;
	}

	@Override
	public void setRezervacija(Rezervacija rezervacija) {
		this.rezervacija = rezervacija;
	}

	@Override
	public void setPansionskaStavka(boolean pansionskaStavka) {
		this.pansionskaStavka = pansionskaStavka;
	}

	@Override
	public void setNonPrintingArtikliCjenika(List<Long> nonPrintingArtikliCjenika) {
		this.nonPrintingArtikliCjenika = null == nonPrintingArtikliCjenika ? Collections.<Long> emptyList() : nonPrintingArtikliCjenika;
	}

	@Override
	public void setCijenaStavkeIzPsoNarudzbe(BigDecimal cijena) {
		this.cijenaStavkeIzPsoNarudzbe = cijena;
	}

	@Override
	public void setPreuzetaCijena(BigDecimal preuzetaCijena) {
		this.preuzetaCijena = preuzetaCijena;
	}

	@Override
	public void setHoldStavka(boolean holdStavka) {
		this.holdStavka = holdStavka;
	}

	@Override
	public void setStolica(Integer stolica) {
		this.stolica = stolica;
	}

	@Override
	public void setPaycard(PayCard paycard) {
		this.paycard = paycard;
	}

	@Override
	public void setPrepaidNapojnicaIznos(BigDecimal iznos) {
		this.prepaidNapojnicaIznos = iznos;
	}

	@Override
	public void setOznakaProizvodaOverride(Integer oznakaProizvoda) {
		this.oznakaProizvodaOverride = oznakaProizvoda;
	}

	@Override
	public void setPoslanaNarudzba(boolean poslanaNarudzba) {
		this.poslanaNarudzba = poslanaNarudzba;
	}

	@Override
	public void setIzvornaStavkaId(Long izvornaStavkaId) {
		this.izvornaStavkaId = izvornaStavkaId;
	}

	public void setIdStavkePriloga(Long idStavkePriloga) {
		this.idStavkePriloga = idStavkePriloga;
	}

	public void setStavkaFactory(StavkaFactory stavkaFactory) {
		this.stavkaFactory = stavkaFactory;
	}

	public void setRacunCalculator(RacunCalculator racunCalculator) {
		this.racunCalculator = racunCalculator;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setAkcijaKonobaraService(AkcijaKonobaraService akcijaKonobaraService) {
		this.akcijaKonobaraService = akcijaKonobaraService;
	}

	public void setParametriKaseService(ParametriKaseService parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}

	public void setMjestoTroskaService(MjestoTroskaService mjestoTroskaService) {
		this.mjestoTroskaService = mjestoTroskaService;
	}

	public void setApplication(KagApplication application) {
		this.application = application;
	}

	public void setPrepaidManager(PrepaidManager prepaidManager) {
		this.prepaidManager = prepaidManager;
	}

	public void setGuestOrderingService(PosGuestOrderingService guestOrderingService) {
		this.guestOrderingService = guestOrderingService;
	}

	public void setPrintNarudzbaController(PrintNarudzbaController printNarudzbaController) {
		this.printNarudzbaController = printNarudzbaController;
	}
}
