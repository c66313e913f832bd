/*
 * Unit tests for AddStavkaProcessorImpl, which adds a Stavka to an existing Racun. Setters supply
 * kasa, konobar, racun, artikalCjenika and kolicina, finish() runs, and getStavka() returns the
 * result. setUp wires mocked collaborators and stubs the calls the success path reaches: the
 * RAD_S_NAPOJNICOM parameter lookup, the isIspisNarudzbe checks and findNextRedniBroj. Validation
 * tests break one fixture field before calling setBaseProperties and expect ProcessorException.
 * Success tests check which StavkaFactory method is called with which price, what is copied onto
 * the Stavka, and that StavkaService.save and RacunCalculator.calculate follow.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.MjestoTroskaService;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.StavkaFactory;
import hr.taltalix.pos.prepaid.PrepaidManager;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class AddStavkaProcessorImplTest {

	private AddStavkaProcessorImpl processor;
	private StavkaFactory stavkaFactory;
	private RacunCalculator racunCalculator;
	private StavkaService stavkaService;
	private AkcijaKonobaraService akcijaKonobaraService;
	private ParametriKaseService parametriKaseService;
	private MjestoTroskaService mjestoTroskaService;
	private KagApplication application;
	private KasaController kasaController;
	private PrepaidManager prepaidManager;
	private PosGuestOrderingService guestOrderingService;

	private Kasa kasa;
	private Konobar konobar;
	private Racun racun;
	private ArtikalCjenika artikalCjenika;
	private Artikal artikal;

	@Before
	public void setUp() {
		processor = new AddStavkaProcessorImpl();
		stavkaFactory = mock(StavkaFactory.class);
		racunCalculator = mock(RacunCalculator.class);
		stavkaService = mock(StavkaService.class);
		akcijaKonobaraService = mock(AkcijaKonobaraService.class);
		parametriKaseService = mock(ParametriKaseService.class);
		mjestoTroskaService = mock(MjestoTroskaService.class);
		application = mock(KagApplication.class);
		kasaController = mock(KasaController.class);
		prepaidManager = mock(PrepaidManager.class);
		guestOrderingService = mock(PosGuestOrderingService.class);

		// Setup kasa
		kasa = new Kasa();
		// The kasa is open, and jedanCjenikPoRacunu is false, so the cjenik match is enforced only
		// in the tests that switch it on.
		kasa.setId(1L);
		kasa.setSifra("01");
		kasa.setDozvoljenUnos(true);
		kasa.setJedanCjenikPoRacunu(false);

		// Setup konobar
		konobar = new Konobar();
		konobar.setId(1L);
		konobar.setKasaId(1L);

		// Setup racun
		racun = new Racun();
		// Racun id 10 is what createWithPrice is stubbed with and what the new Stavka's racunId
		// must become. Placeno false and no stornoId keep the racun open, and cjenikId 1 matches
		// artikalCjenika.
		racun.setId(10L);
		racun.setKasaId(1L);
		racun.setPlaceno(false);
		racun.setCjenikId(1L);
		racun.setTotal(BigDecimal.ZERO);

		// Setup artikal
		artikal = new Artikal();
		artikal.setId(1L);
		artikal.setSifra("ART01");
		artikal.setIdKalkulacije(1L);

		// Setup artikal cjenika
		artikalCjenika = new ArtikalCjenika();
		// The artikalCjenika is active, has an Artikal, and has cjenikId 1; three validation tests
		// each break one of these.
		artikalCjenika.setArtikal(artikal);
		artikalCjenika.setCjenikId(1L);
		artikalCjenika.setAktivno(true);

		// Default mocks
		ParametarKase parametarKase = mock(ParametarKase.class);
		when(parametarKase.getTextValue()).thenReturn("");
		when(parametriKaseService.findByTypeAndKey(
				ParametarKaseType.RAD_S_NAPOJNICOM,
				ParametarKaseKeyType.SIFRA_PROIZVODA))
			.thenReturn(parametarKase);

		// Both isIspisNarudzbe checks answer false, the controller's directly and
		// mjestoTroskaService's for this kasa and any string.
		when(application.getKasaController()).thenReturn(kasaController);
		when(kasaController.isInfoIspisNarudzbeEnabled()).thenReturn(false);
		when(mjestoTroskaService.isIspisNarudzbe(eq(kasa), anyString()))
			.thenReturn(false);
		// A redniBroj of 1 is what test_finish_normalnaStavka_uspjesno expects on the created
		// Stavka.
		when(stavkaService.findNextRedniBroj(racun)).thenReturn(1);

		// Set services on processor
		processor.setStavkaFactory(stavkaFactory);
		processor.setRacunCalculator(racunCalculator);
		processor.setStavkaService(stavkaService);
		processor.setAkcijaKonobaraService(akcijaKonobaraService);
		processor.setParametriKaseService(parametriKaseService);
		processor.setMjestoTroskaService(mjestoTroskaService);
		processor.setApplication(application);
		processor.setPrepaidManager(prepaidManager);
		processor.setGuestOrderingService(guestOrderingService);
	}

	/**
	 * Sets the five inputs the success path needs. Validation tests first change one fixture field
	 * and then call this, so finish() meets exactly one broken condition.
	 */
	private void setBaseProperties() throws ProcessorException {
		processor.setKasa(kasa);
		processor.setKonobar(konobar);
		processor.setRacun(racun);
		processor.setArtikalCjenika(artikalCjenika);
		processor.setKolicina(new BigDecimal("1"));
	}

	// -------------------------------------------------------
	// finish() - validation tests
	// -------------------------------------------------------

	@Test(expected = ProcessorException.class)
	public void test_finish_bezKase_bacaException() throws ProcessorException {
		// Each missing-input test sets the other four inputs, so only the omitted one can cause
		// the exception.
		processor.setKonobar(konobar);
		processor.setRacun(racun);
		processor.setArtikalCjenika(artikalCjenika);
		processor.setKolicina(new BigDecimal("1"));
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_bezKonobara_bacaException() throws ProcessorException {
		processor.setKasa(kasa);
		processor.setRacun(racun);
		processor.setArtikalCjenika(artikalCjenika);
		processor.setKolicina(new BigDecimal("1"));
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_bezArtiklaCjenika_bacaException() throws ProcessorException {
		processor.setKasa(kasa);
		processor.setKonobar(konobar);
		processor.setRacun(racun);
		processor.setKolicina(new BigDecimal("1"));
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_bezKolicine_bacaException() throws ProcessorException {
		processor.setKasa(kasa);
		processor.setKonobar(konobar);
		processor.setRacun(racun);
		processor.setArtikalCjenika(artikalCjenika);
		// no kolicina set
		processor.finish();
	}

	/**
	 * A kolicina of zero is rejected just like a missing one.
	 */
	@Test(expected = ProcessorException.class)
	public void test_finish_kolicinaZero_bacaException() throws ProcessorException {
		processor.setKasa(kasa);
		processor.setKonobar(konobar);
		processor.setRacun(racun);
		processor.setArtikalCjenika(artikalCjenika);
		processor.setKolicina(BigDecimal.ZERO);
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_kasaNijeOtvorena_bacaException() throws ProcessorException {
		// No KasaService is involved here; the closed flag is set directly on the kasa handed to
		// the processor.
		kasa.setDozvoljenUnos(false);
		setBaseProperties();
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_artikalNijeAktivan_bacaException() throws ProcessorException {
		artikalCjenika.setAktivno(false);
		setBaseProperties();
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_artikalBezCjenikId_bacaException() throws ProcessorException {
		artikalCjenika.setCjenikId(null);
		setBaseProperties();
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_artikalBezArtikla_bacaException() throws ProcessorException {
		artikalCjenika.setArtikal(null);
		setBaseProperties();
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_racunNijeOtvoren_bacaException() throws ProcessorException {
		// A stornoId of 5 is expected to make the racun count as not open, even though placeno is
		// still false.
		racun.setStornoId(5L);
		setBaseProperties();
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_racunPlacen_bacaException() throws ProcessorException {
		racun.setPlaceno(true);
		setBaseProperties();
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_jedanCjenikPoRacunu_razlicitiCjenici_bacaException() throws ProcessorException {
		// With jedanCjenikPoRacunu on, racun cjenik 1 and artikal cjenik 2 must not mix.
		// test_finish_jedanCjenikPoRacunu_istiCjenik_uspjesno is the passing case with both set to
		// 1.
		kasa.setJedanCjenikPoRacunu(true);
		racun.setCjenikId(1L);
		artikalCjenika.setCjenikId(2L);
		setBaseProperties();
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_naplacenaPSONarudzba_bacaException() throws ProcessorException {
		// Linking the racun to guest order 200 makes the order reachable through findById_2; an
		// order already marked paid must block new items.
		racun.setIdNarudzbeGosta(200L);
		NarudzbaGosta narudzbaGosta = mock(NarudzbaGosta.class);
		when(narudzbaGosta.isOznakaPlaceno()).thenReturn(true);
		when(guestOrderingService.findById_2(200L)).thenReturn(narudzbaGosta);

		setBaseProperties();
		processor.finish();
	}

	// -------------------------------------------------------
	// finish() - successful stavka creation
	// -------------------------------------------------------

	@Test
	public void test_finish_normalnaStavka_uspjesno() throws ProcessorException {
		Stavka novaStavka = new Stavka();
		novaStavka.setId(100L);

		// The stub uses exact arguments, and BigDecimal.equals compares scale. The kolicina must
		// therefore arrive as 1 (not 1.0) and the fourth argument as null, or the mock returns
		// null instead of novaStavka.
		when(stavkaFactory.create(racun, artikalCjenika, new BigDecimal("1"), null))
			.thenReturn(novaStavka);

		setBaseProperties();
		processor.finish();

		verify(stavkaFactory).create(racun, artikalCjenika, new BigDecimal("1"), null);
		verify(stavkaService).save(novaStavka);
		verify(racunCalculator).calculate(racun);

		// assertSame shows the processor exposes the factory's own instance. So racunId (from
		// racun id 10) and redniBroj (1, from findNextRedniBroj) were written onto novaStavka
		// after create.
		Stavka rezultat = processor.getStavka();
		assertNotNull(rezultat);
		assertSame(novaStavka, rezultat);
		assertEquals(10L, rezultat.getRacunId().longValue());
		assertEquals(1L, rezultat.getRedniBroj());
	}

	@Test
	public void test_finish_sKomentarom() throws ProcessorException {
		Stavka novaStavka = new Stavka();
		novaStavka.setId(100L);

		when(stavkaFactory.create(racun, artikalCjenika, new BigDecimal("2"), null))
			.thenReturn(novaStavka);

		setBaseProperties();
		// Overrides the kolicina of 1 from setBaseProperties so the call matches the factory stub
		// for 2.
		processor.setKolicina(new BigDecimal("2"));
		processor.setKomentar("Bez luka");
		processor.finish();

		assertEquals("Bez luka", novaStavka.getKomentar());
	}

	@Test
	public void test_finish_jedanCjenikPoRacunu_istiCjenik_uspjesno() throws ProcessorException {
		kasa.setJedanCjenikPoRacunu(true);
		racun.setCjenikId(1L);
		artikalCjenika.setCjenikId(1L);

		Stavka novaStavka = new Stavka();
		novaStavka.setId(100L);

		when(stavkaFactory.create(racun, artikalCjenika, new BigDecimal("1"), null))
			.thenReturn(novaStavka);

		setBaseProperties();
		processor.finish();

		verify(stavkaService).save(novaStavka);
	}

	@Test
	public void test_finish_sIdStavkePriloga() throws ProcessorException {
		Stavka novaStavka = new Stavka();
		novaStavka.setId(100L);

		when(stavkaFactory.create(racun, artikalCjenika, new BigDecimal("1"), null))
			.thenReturn(novaStavka);

		setBaseProperties();
		processor.setIdStavkePriloga(50L);
		processor.finish();

		assertEquals(Long.valueOf(50L), novaStavka.getIdStavkePriloga());
	}

	@Test
	public void test_finish_saPoslanomNarudzbom() throws ProcessorException {
		Stavka novaStavka = new Stavka();
		novaStavka.setId(100L);

		when(stavkaFactory.create(racun, artikalCjenika, new BigDecimal("1"), null))
			.thenReturn(novaStavka);

		setBaseProperties();
		processor.setPoslanaNarudzba(true);
		processor.finish();

		assertTrue(novaStavka.isPoslanaNarudzba());
	}

	@Test
	public void test_finish_saCijenomIzPsoNarudzbe() throws ProcessorException {
		Stavka novaStavka = new Stavka();
		novaStavka.setId(100L);

		// A price from the PSO order switches creation to createWithPrice. That call takes the
		// racun id 10 instead of the Racun, a null Slijed (the cast gives isNull() the parameter's
		// type), and the price 15.50.
		when(stavkaFactory.createWithPrice(
				eq(10L), eq(artikalCjenika), eq(new BigDecimal("1")),
				(Slijed) isNull(), eq(new BigDecimal("15.50"))))
			.thenReturn(novaStavka);

		setBaseProperties();
		processor.setCijenaStavkeIzPsoNarudzbe(new BigDecimal("15.50"));
		processor.finish();

		verify(stavkaFactory).createWithPrice(
			eq(10L), eq(artikalCjenika), eq(new BigDecimal("1")),
			(Slijed) isNull(), eq(new BigDecimal("15.50")));
		verify(stavkaService).save(novaStavka);
	}

	@Test
	public void test_finish_pansionskaStavka() throws ProcessorException {
		Stavka novaStavka = new Stavka();
		novaStavka.setId(100L);

		// A pansionska stavka is expected to go through createWithPrice with price
		// BigDecimal.ZERO. eq relies on equals, so a zero with another scale, such as 0.00, would
		// not match.
		when(stavkaFactory.createWithPrice(
				eq(10L), eq(artikalCjenika), eq(new BigDecimal("1")),
				(Slijed) isNull(), eq(BigDecimal.ZERO)))
			.thenReturn(novaStavka);

		setBaseProperties();
		processor.setPansionskaStavka(true);
		processor.finish();

		verify(stavkaFactory).createWithPrice(
			eq(10L), eq(artikalCjenika), eq(new BigDecimal("1")),
			(Slijed) isNull(), eq(BigDecimal.ZERO));
	}

	// -------------------------------------------------------
	// hasRights() tests
	// -------------------------------------------------------

	@Test
	public void test_hasRights_konobarImaPravo() {
		processor.setKonobar(konobar);
		// Uses the same IZRADA_RACUNA action code as the Racun rights test; only the konobar is
		// set, because the check depends on it alone.
		when(akcijaKonobaraService.findCanDo(konobar, "IZRADA_RACUNA")).thenReturn(true);

		assertTrue(processor.hasRights());
	}

	@Test
	public void test_hasRights_konobarNemaPravo() {
		processor.setKonobar(konobar);
		when(akcijaKonobaraService.findCanDo(konobar, "IZRADA_RACUNA")).thenReturn(false);

		assertFalse(processor.hasRights());
	}
}
