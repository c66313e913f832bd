/*
 * Moves a racun to another cjenik and re-prices each of its valid stavke from that cjenik.
 * checkFinish first runs the inherited checks, then requires that a cjenik was set through
 * setCjenik and that it belongs to the same kasa as both the processor's kasa and the racun. It
 * also rejects the change when the racun's stavke or tip do not fit the target, or when a linked
 * guest order is already paid. doProcessorStuff then rewrites the racun header, rebinds and
 * re-prices every valid stavka, and recalculates the racun. Finally it finishes any prepaid
 * stavka, appends the napomena through a NapomenaProcessor supplied by the subclass, and writes a
 * PROMJENA_CJENIKA log entry.
 */
package hr.taltalix.pos.model.impl;

import static hr.taltalix.common.utilities.UtilitiesText.isNullOrEmpty;
import static java.util.Objects.nonNull;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.persistence.PosLogService;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.model.ChangeCjenikRacunaProcessor;
import hr.taltalix.pos.model.NapomenaProcessor;
import hr.taltalix.pos.prepaid.MisHPrepaidManager;

import java.math.BigDecimal;
import java.util.Objects;

public abstract class ChangeCjenikRacunaProcessorImpl extends AbstractRacunProcessor implements ChangeCjenikRacunaProcessor {

	private RacunService racunService;
	private StavkaService stavkaService;
	private ArtikalCjenikaService artikalCjenikaService;
	private RacunCalculator racunCalculator;
	private ParametriKaseService parametriKaseService;
	/**
	 * Target cjenik; checkFinish fails while it is still null.
	 */
	private Cjenik cjenik;
	private MisHPrepaidManager prepaidManager;
	/**
	 * Optional card value; when empty, the racun's existing card value is kept and the log line
	 * omits the card prefix.
	 */
	private String npCard;
	private PosLogService posLogService;
	private CjenikService cjenikService;
	private PosGuestOrderingService guestOrderingService;
	private String napomena;

	@Override
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();
		// The kasa id is checked for null here, before it is compared with the ids of the kasa and
		// the racun.
		if (cjenik == null) {
			throw new ProcessorException(BUNDLE, "error.cjenik.nijePostavljenzaPromjenu");
		}
		if (cjenik.getKasaId() == null) {
			throw new ProcessorException(BUNDLE, "error.cjenik.nijePostavljenaKasa");
		}
		if (!kasa.isDozvoljenUnos()) {
			throw new ProcessorException(BUNDLE, "error.kasa.nijeOtvorena");
		}
		if (!kasa.getId().equals(cjenik.getKasaId())) {
			throw new ProcessorException(BUNDLE, "error.cjenik.neispravnaKasa");
		}
		if (!racun.getKasaId().equals(cjenik.getKasaId())) {
			throw new ProcessorException(BUNDLE, "error.cjenik.kasaRacunaNeOdgovaraKasiCjenika");
		}
		// When the kasa is limited to one cjenik per racun, the target must contain every article
		// already on the racun.
		if (!canSetCjenik()) {
			throw new ProcessorException(BUNDLE, "error.cjenik.racunuNijeMogucePromijeniti");
		}
		// A racun that carries a tip may only move to a cjenik whose oznakaNapojnice is true; this
		// failure uses the same message key as the check above.
		if (!isDozvoljenoDodavanjeNapojniceZaOdredeniCjenik()) {
			throw new ProcessorException(BUNDLE, "error.cjenik.racunuNijeMogucePromijeniti");
		}
		if (isNaplacenaPSONarudzba(racun)) {
			throw new ProcessorException(BUNDLE, "error.nijeMoguceIzmjenitiNaplacenuNarudzbu");
		}
	}

	@Override
	public void doProcessorStuff() throws ProcessorException {
		// Choosing the racun's current cjenik is a no-op: nothing is saved, no napomena is
		// appended and no log is written.
		if (racun.getCjenikId().equals(cjenik.getId())) {
			return;
		}
		// The old cjenik is read before setCjenikId overwrites the id, because saveLog needs its
		// sifra.
		Cjenik stariCjenik = cjenikService.findById(racun.getCjenikId());
		racun.setCjenikNaziv(cjenik.getNaziv());
		racun.setCjenikId(cjenik.getId());
		racun.setSifraMjestaPrihoda(cjenik.getSifraMjestaPrihoda());
		if (!isNullOrEmpty(npCard)) {
			racun.setNacinPotrosnjeCard(npCard);
		}
		racunService.save(racun);
		Stavka prepaidStavka = null;
		// Each stavka is pointed at the matching ArtikalCjenika in the new cjenik, and its tax,
		// name, cost-centre and article fields are copied from that entry.
		for (Stavka stavka : stavkaService.findValidneStavke(racun)) {
			ArtikalCjenika artikalCjenika = artikalCjenikaService.findInNewCjenik(stavka.getArtikalCjenikaId(),
					cjenik);
			stavka.setArtikalCjenikaId(artikalCjenika.getId());
			stavka.setPoreznaIsporukaId(
					artikalCjenika.getArtikal().getPoreznaGrupa().getZavrsnaPoreznaIsporuka().getId());
			stavka.setPoreznaOznaka(artikalCjenika.getArtikal().getPoreznaGrupa().getZavrsnaPoreznaIsporuka().getOznaka());
			stavka.setIzmjenjivaCijena(artikalCjenika.getArtikal().isIzmjenjivaCijena());
			stavka.setNaziv(artikalCjenika.getArtikal().getNaziv());
			stavka.setKraciNaziv(artikalCjenika.getArtikal().getKraciNaziv());
			// Price choice: a prepaid stavka goes through getPrepaidStavka; a stavka with a
			// preuzetaCijena keeps that price when the kasa parameter allows prices from guest
			// orders; any other stavka takes the new cjenik price. If several stavke are prepaid,
			// only the last one reached stays in prepaidStavka.
			if(stavka.isPrepaidOznakaProizvoda()) {
				prepaidStavka = getPrepaidStavka(stavka);
			}
			else if(nonNull(stavka.getPreuzetaCijena()) && isPrihvatCijenaIzPSONarudzbi(kasa)) {
				stavka.setJedinicnaCijenaOriginal(stavka.getPreuzetaCijena());
                stavka.setJedinicnaCijena(stavka.getPreuzetaCijena());
			}
			else {
				stavka.setJedinicnaCijenaOriginal(artikalCjenika.getCijena());
				stavka.setJedinicnaCijena(stavka.getJedinicnaCijenaOriginal());
			}
			stavka.setKnjigovodstvenaGrupa(artikalCjenika.getArtikal().getKnjigovodstvenaGrupa());
			stavka.setMjestoTroskaGasId(artikalCjenika.getMjestoTroska().getGasId());
			stavka.setMjestoTroskaNaziv(artikalCjenika.getMjestoTroska().getNaziv());
			stavka.setMjestoTroskaSifra(artikalCjenika.getMjestoTroska().getSifra());
			
			stavka.setIdKalkulacije(artikalCjenika.getArtikal().getIdKalkulacije());
			stavka.setGasId(artikalCjenika.getArtikal().getGasId());
			stavka.setIznosPovratnaNaknada(artikalCjenika.getArtikal().getPovratnaNaknada());
			stavka.setTehnoloskaGrupa(artikalCjenika.getArtikal().getTehnoloskaGrupa());
			stavka.setKpd(artikalCjenika.getKpd());
			stavkaService.save(stavka);
		}
		// Totals are calculated once after all stavke are saved, and again after the prepaid card
		// setup, because that setup changes the prepaid stavka.
		racunCalculator.calculate(racun);
		if(nonNull(prepaidStavka)) {
			if (prepaidManager.isValidPrepaidStavka(prepaidStavka)) {
				prepaidManager.openCardDataFetchAndSetup(racun, kasa, prepaidStavka);
				stavkaService.save(prepaidStavka);
				racunCalculator.calculate(racun);
			} else {
				throw new ProcessorException(BUNDLE, "error.nedozvoljenaPrepaidStavka");
			}
		}
		
		saveNapomena();
		saveLog(stariCjenik);
	}
	
	private void saveNapomena() {
		if (isNullOrEmpty(napomena)) {
			return;
		}
		String oldNapomena = racun.getNapomena();
		// The new text is appended on its own line, so an old note "A" plus "B" becomes "A\nB".
		String newNapomena = (isNullOrEmpty(oldNapomena)) ? napomena : (oldNapomena + "\n" + napomena);
		NapomenaProcessor napomenaProcessor = getNapomenaProcessor();
		napomenaProcessor.setKasa(kasa);
		napomenaProcessor.setKonobar(konobar);
		napomenaProcessor.setNapomena(newNapomena);
		napomenaProcessor.setRacun(racun);
		// Whether the note is written to the database depends on the SPREMANJE_NAPOMENA kasa
		// parameter.
		napomenaProcessor.setSaveTodatabase(parametriKaseService
				.isParametarKaseEnabled(ParametarKaseType.SPREMANJE_NAPOMENA));
		napomenaProcessor.finish();
	}

	private void saveLog(Cjenik stariCjenik) {
		String naziv = getLog(stariCjenik);
		KasaLog kasaLog = new KasaLog(kasa.getId(), BUNDLE.getString("label.narudzba") + ": "
				+ racun.getRedniBrojNarudzbe().toString(), racun.getKonobarPodaci(), naziv, LogType.PROMJENA_CJENIKA);
		posLogService.save(kasaLog);
	}

	/**
	 * Builds the log text from the two sifre, e.g. "S1 -> S2", prefixed by the card label and
	 * number when npCard is set.
	 */
	private String getLog(Cjenik stariCjenik) {
		if (UtilitiesText.isNullOrEmpty(npCard)) {
			return stariCjenik.getSifra() + " -> " + cjenik.getSifra();
		} else {
			return BUNDLE.getString("message.kartica") + " " + npCard + ": " + stariCjenik.getSifra() + " -> "
					+ cjenik.getSifra();
		}
	}

	private boolean canSetCjenik() {
		// The content check runs only for a kasa limited to one cjenik per racun; any other kasa
		// always passes.
		return !kasa.isJedanCjenikPoRacunu() || cjenikContainsArtikli();
	}

	private boolean isNaplacenaPSONarudzba(Racun racun) {
		// Only a racun linked to a guest order can count as paid; the paid flag is read from that
		// order.
		if (Objects.nonNull(racun.getIdNarudzbeGosta())) {
			NarudzbaGosta narudzbaGosta = guestOrderingService.findById_2(racun.getIdNarudzbeGosta());
			return narudzbaGosta.isOznakaPlaceno();
		}

		return false;
	}

	private boolean isDozvoljenoDodavanjeNapojniceZaOdredeniCjenik() {
		if (!racunContainsNapojnica()) {
			return true;
		}
		return cjenik.getOznakaNapojnice();
	}

	/**
	 * When the kasa has no tip product code configured, the racun counts as having a tip if
	 * napojnicaIznos is non-null; otherwise a stavka with that code is searched for.
	 */
	private boolean racunContainsNapojnica() {
		String sifraNapojnice = getSifraProizvodaNapojnice(kasa);
		if (UtilitiesText.isNullOrEmpty(sifraNapojnice)) {
			return Objects.nonNull(racun.getNapojnicaIznos());
		}
		return stavkaService.containsNapojnicaRacuna(kasa, racun, sifraNapojnice);
	}

	private String getSifraProizvodaNapojnice(Kasa kasa) {
		ParametarKase parametarKase = parametriKaseService.findByKasaTypeAndKey(kasa,
				ParametarKaseType.RAD_S_NAPOJNICOM, ParametarKaseKeyType.SIFRA_PROIZVODA);
		return parametarKase.getTextValue();
	}
	
	/**
	 * Reads the KORISTI_CIJENE_IZ_PSO_NARUDZBE flag of the kasa's guest-order parameters.
	 */
	private boolean isPrihvatCijenaIzPSONarudzbi(Kasa kasa) {
		return parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.NARUDZBE_GOSTA, ParametarKaseKeyType.KORISTI_CIJENE_IZ_PSO_NARUDZBE).getBooleanValue();
	}

	private boolean cjenikContainsArtikli() {
		return stavkaService.findCjenikSadrziSveArtikle(racun, cjenik);
	}

	/**
	 * Only a stavka marked exactly PREPAID has its prices set to zero; other prepaid kinds keep
	 * the prices they had before the change.
	 */
	private Stavka getPrepaidStavka(Stavka stavka) {
		if (!stavka.isPrepaidOznakaProizvoda()) {
			return null;
		}
		if (stavka.getOznakaProizvoda().equals(Stavka.PREPAID)) {
			stavka.setJedinicnaCijenaOriginal(BigDecimal.ZERO);
			stavka.setJedinicnaCijena(BigDecimal.ZERO);
		}
		return stavka;
	}
	
	public abstract NapomenaProcessor getNapomenaProcessor();

	@Override
	public void setNapomena(String napomena) {
		this.napomena = napomena;		
	}

	@Override
	public void setCjenik(Cjenik cjenik) {
		// The processor state is checked before the target cjenik is stored.
		checkProcessorState();
		this.cjenik = cjenik;
	}

	@Override
	public Racun getRacun() {
		// Returns the racun as reloaded through racunService, not the instance held in the field.
		return racunService.find(racun);
	}

	@Override
	public void setNPCard(String npCard) {
		this.npCard = npCard;
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
		this.artikalCjenikaService = artikalCjenikaService;
	}

	public void setRacunCalculator(RacunCalculator racunCalculator) {
		this.racunCalculator = racunCalculator;
	}

	public void setPrepaidManager(MisHPrepaidManager prepaidManager) {
		this.prepaidManager = prepaidManager;
	}

	public void setParametriKaseService(ParametriKaseService parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}

	public void setPosLogService(PosLogService posLogService) {
		this.posLogService = posLogService;
	}
	
	public void setGuestOrderingService(PosGuestOrderingService guestOrderingService) {
		this.guestOrderingService = guestOrderingService;
	}

	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}
}
