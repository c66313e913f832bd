/*
 * Unit tests for AddRacunProcessorImpl, which is fed through setters, run with finish(), and read
 * back with getRacun(). Before each test, setUp wires a fresh processor to Mockito mocks of
 * RacunService, KasaService and AkcijaKonobaraService, and builds a kasa, a konobar and a cjenik
 * that all have id 1. Validation tests leave out one input or override one stub and expect
 * ProcessorException. Success tests check the fields copied onto the Racun and that
 * RacunService.save receives it. The last two tests cover hasRights().
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class AddRacunProcessorImplTest {

	private AddRacunProcessorImpl processor;
	private RacunService racunService;
	private KasaService kasaService;
	private AkcijaKonobaraService akcijaKonobaraService;

	private Kasa kasa;
	private Konobar konobar;
	private Cjenik cjenik;

	@Before
	public void setUp() {
		processor = new AddRacunProcessorImpl();
		racunService = mock(RacunService.class);
		kasaService = mock(KasaService.class);
		akcijaKonobaraService = mock(AkcijaKonobaraService.class);

		// The kasa is open (dozvoljenUnos true), and its godina 2026 is the value the success test
		// expects on the new Racun.
		kasa = new Kasa();
		kasa.setId(1L);
		kasa.setSifra("01");
		kasa.setNaziv("KASA 01");
		kasa.setDozvoljenUnos(true);
		kasa.setDatum(new java.util.Date());
		kasa.setGodina(2026);
		kasa.setDomacaValuta("EUR");

		konobar = new Konobar();
		konobar.setId(1L);
		// The konobar's kasaId matches kasa id 1; test_finish_konobarNePripadaKasi_bacaException
		// breaks exactly this link.
		konobar.setKasaId(1L);
		konobar.setSifra("01");
		konobar.setIme("Konobar 01");

		cjenik = new Cjenik();
		cjenik.setId(1L);
		cjenik.setSifra("01");
		cjenik.setNaziv("Glavni cjenik");

		// Default mocks that tests can override
		when(kasaService.find(kasa)).thenReturn(kasa);
		// By default find(kasa) returns the same open kasa, and no racuni are reported after any
		// date, so finish() passes both checks. A test can re-stub the same call, and the later
		// when() answer wins.
		when(racunService.hasRacuniZaDatumVeciOd(eq(kasa), any(Date.class)))
			.thenReturn(false);

		processor.setRacunService(racunService);
		processor.setKasaService(kasaService);
		processor.setAkcijaKonobaraService(akcijaKonobaraService);
	}

	// -------------------------------------------------------
	// finish() - validation tests
	// -------------------------------------------------------

	@Test(expected = ProcessorException.class)
	public void test_finish_bezKase_bacaException() throws ProcessorException {
		// Each missing-input test sets the other two inputs, so the expected exception can come
		// only from the one left unset.
		processor.setKonobar(konobar);
		processor.setCjenik(cjenik);
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_bezKonobara_bacaException() throws ProcessorException {
		processor.setKasa(kasa);
		processor.setCjenik(cjenik);
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_bezCjenika_bacaException() throws ProcessorException {
		processor.setKasa(kasa);
		processor.setKonobar(konobar);
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_kasaNijeOtvorena_bacaException() throws ProcessorException {
		// The kasa passed to setKasa still has dozvoljenUnos true; only the object returned by
		// kasaService.find is closed. This test therefore expects finish() to judge the kasa by
		// what KasaService returns, not by the object it was given.
		Kasa zatvorenaKasa = new Kasa();
		zatvorenaKasa.setId(1L);
		zatvorenaKasa.setDozvoljenUnos(false);
		when(kasaService.find(kasa)).thenReturn(zatvorenaKasa);

		processor.setKasa(kasa);
		processor.setKonobar(konobar);
		processor.setCjenik(cjenik);
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_konobarNePripadaKasi_bacaException() throws ProcessorException {
		Konobar drugiKonobar = new Konobar();
		drugiKonobar.setId(2L);
		drugiKonobar.setKasaId(999L);

		processor.setKasa(kasa);
		processor.setKonobar(drugiKonobar);
		processor.setCjenik(cjenik);
		processor.finish();
	}

	@Test(expected = ProcessorException.class)
	public void test_finish_postojeRacuniZaVeciDatum_bacaException() throws ProcessorException {
		// Reporting racuni for a later date must make finish() refuse to create the Racun.
		when(racunService.hasRacuniZaDatumVeciOd(eq(kasa), any(Date.class)))
			.thenReturn(true);

		processor.setKasa(kasa);
		processor.setKonobar(konobar);
		processor.setCjenik(cjenik);
		processor.finish();
	}

	// -------------------------------------------------------
	// finish() - successful creation tests
	// -------------------------------------------------------

	@Test
	public void test_finish_uspjesnoKreiranRacun() throws ProcessorException {
		processor.setKasa(kasa);
		processor.setKonobar(konobar);
		processor.setCjenik(cjenik);
		processor.setBrojGostiju(4);

		processor.finish();

		Racun racun = processor.getRacun();

		assertNotNull(racun);
		assertEquals(Long.valueOf(1L), racun.getKonobarId());
		assertEquals(Long.valueOf(1L), racun.getKasaId());
		assertEquals(Long.valueOf(1L), racun.getCjenikId());
		assertEquals("Glavni cjenik", racun.getCjenikNaziv());
		assertEquals(Integer.valueOf(4), racun.getBrojGostiju());
		// godina comes from kasa (2026); the cast makes both sides primitive long so the long
		// overload of assertEquals applies.
		assertEquals(2026L, (long) racun.getGodina());
		assertNotNull(racun.getDatumVrijeme());
		assertNotNull(racun.getVrijemeOtvaranja());
		// A new Racun starts with brojNaplata 0, and save must have received the Racun that
		// getRacun() returns.
		assertEquals(Integer.valueOf(0), racun.getBrojNaplata());
		verify(racunService).save(racun);
	}

	@Test
	public void test_finish_racunBezStola() throws ProcessorException {
		processor.setKasa(kasa);
		processor.setKonobar(konobar);
		processor.setCjenik(cjenik);

		processor.finish();

		Racun racun = processor.getRacun();
		// Without a BasicStol, stol is expected to be -1 rather than null.
		assertEquals(Integer.valueOf(-1), racun.getStol());
	}

	@Test
	public void test_finish_racunSaStolom() throws ProcessorException {
		// BasicStol is a mock, so only the stubbed getBroj (5) and getStolica (2) answer, and both
		// values should reach the Racun.
		BasicStol stol = mock(BasicStol.class);
		when(stol.getBroj()).thenReturn(5);
		when(stol.getStolica()).thenReturn(2);

		processor.setKasa(kasa);
		processor.setKonobar(konobar);
		processor.setCjenik(cjenik);
		processor.setBasicStol(stol);

		processor.finish();

		Racun racun = processor.getRacun();
		assertEquals(Integer.valueOf(5), racun.getStol());
		assertEquals(Integer.valueOf(2), racun.getStolica());
	}

	@Test
	public void test_finish_racunSaPredracunom() throws ProcessorException {
		processor.setKasa(kasa);
		processor.setKonobar(konobar);
		processor.setCjenik(cjenik);
		processor.setPredracunRBR("PRE-001");

		processor.finish();

		Racun racun = processor.getRacun();
		assertEquals("PRE-001", racun.getPredracunRBR());
	}

	@Test
	public void test_finish_racunSNarudzbomGosta() throws ProcessorException {
		processor.setKasa(kasa);
		processor.setKonobar(konobar);
		processor.setCjenik(cjenik);
		// With guest order id 100 set, napomena and komentarNarudzbe are also copied; the next
		// test checks the case without the id.
		processor.setIdNarudzbeGosta(100L);
		processor.setNapomena("Bez glutena");
		processor.setKomentarNarudzbe("Hitna narudzba");

		processor.finish();

		Racun racun = processor.getRacun();
		assertEquals(Long.valueOf(100L), racun.getIdNarudzbeGosta());
		assertEquals("Bez glutena", racun.getNapomena());
		assertEquals("Hitna narudzba", racun.getKomentarNarudzbe());
	}

	@Test
	public void test_finish_napomenaBezNarudzbeGosta_nePostavlja() throws ProcessorException {
		processor.setKasa(kasa);
		processor.setKonobar(konobar);
		processor.setCjenik(cjenik);
		processor.setNapomena("Napomena bez narudzbe");
		// No idNarudzbeGosta set, so napomena should NOT be set on racun

		processor.finish();

		Racun racun = processor.getRacun();
		assertNull(racun.getNapomena());
	}

	// -------------------------------------------------------
	// hasRights() tests
	// -------------------------------------------------------

	@Test
	public void test_hasRights_konobarImaPravo() {
		processor.setKonobar(konobar);
		// hasRights() should return exactly what findCanDo reports for the current konobar and the
		// action code IZRADA_RACUNA; it needs no kasa or cjenik.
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
