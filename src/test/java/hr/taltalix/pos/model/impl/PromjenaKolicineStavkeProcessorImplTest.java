/*
 * Unit tests that drive PromjenaKolicineStavkeProcessorImpl.finish with Mockito mocks and plain
 * kasa, konobar, racun and stavka objects. setUp builds a fresh processor and mocks, links the
 * objects by ids, stubs the STORNO_NARUDZBE permission to allow by default and injects the mocks
 * through setters. Each test then sets the inputs it needs, often via setBaseProperties plus its
 * own kolicina, and calls finish. Failure tests declare ProcessorException as expected, so they
 * pass only if finish throws it. Success tests check the stavka's new quantity, its save and the
 * recalculation of racun 10.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class PromjenaKolicineStavkeProcessorImplTest {

    /**
     * Recreated before every test, so state left by one finish call never reaches another test.
     */
    private PromjenaKolicineStavkeProcessorImpl processor;
    private RacunCalculator racunCalculator;
    private AkcijaKonobaraService akcijaKonobaraService;
    private StavkaService stavkaService;
    private ArtikalCjenikaService artikalCjenikaService;
    private PosGuestOrderingService guestOrderingService;

    private Kasa kasa;
    private Konobar konobar;
    private Racun racun;
    private Stavka stavka;

    /**
     * JUnit runs this before each test, so tests that re-stub mocks or mutate kasa, racun or
     * stavka cannot affect each other.
     */
    @Before
    public void setUp() {
        processor = new PromjenaKolicineStavkeProcessorImpl();
        racunCalculator = mock(RacunCalculator.class);
        akcijaKonobaraService = mock(AkcijaKonobaraService.class);
        stavkaService = mock(StavkaService.class);
        artikalCjenikaService = mock(ArtikalCjenikaService.class);
        guestOrderingService = mock(PosGuestOrderingService.class);

        // The ids are chosen to agree (kasa 1, konobar and racun on kasa 1, stavka on racun 10),
        // so ownership checks pass unless a test breaks one link on purpose.
        kasa = new Kasa();
        kasa.setId(1L);
        kasa.setSifra("01");
        kasa.setDozvoljenUnos(true);

        konobar = new Konobar();
        konobar.setId(1L);
        konobar.setKasaId(1L);

        racun = new Racun();
        racun.setId(10L);
        racun.setKasaId(1L);
        racun.setPlaceno(false);

        stavka = new Stavka();
        stavka.setId(100L);
        stavka.setRacunId(10L);
        // The starting quantity 2.000 is the baseline that decrease tests compare against, for
        // example 2 down to 1 in the sent-item test.
        stavka.setKolicina(new BigDecimal("2.000"));
        stavka.setIdKalkulacije(1L);

        // Setup validacija - korisnik IMA permisije po defaultu
        when(akcijaKonobaraService.findCanDo(konobar, "STORNO_NARUDZBE")).thenReturn(true);
        // anyLong matchers make every attachment lookup return an empty list, so the item is
        // treated as having no attached items in every test.
        when(stavkaService.findPrilogStavke(anyLong(), anyLong())).thenReturn(Collections.emptyList());

        // Injektiraj mockove
        processor.setRacunCalculator(racunCalculator);
        // The processor takes its collaborators through setters rather than a constructor, so any
        // new dependency must also be wired here or it stays unset in every test.
        processor.setAkcijaKonobaraService(akcijaKonobaraService);
        processor.setStavkaService(stavkaService);
        processor.setArtikalCjenikaService(artikalCjenikaService);
        processor.setGuestOrderingService(guestOrderingService);
    }

    /**
     * Kolicina is deliberately not set here; each test supplies its own, and the null-quantity
     * test depends on it staying unset.
     */
    private void setBaseProperties() {
        processor.setKasa(kasa);
        processor.setKonobar(konobar);
        processor.setRacun(racun);
        processor.setStavka(stavka);
    }

    // Validacijski testovi

    @Test(expected = ProcessorException.class)
    public void test_finish_bezStavke_bacaException() throws ProcessorException {
        // Kasa, konobar, racun and kolicina are set but no stavka, so finish must fail on the
        // missing item.
        processor.setKasa(kasa);
        processor.setKonobar(konobar);
        processor.setRacun(racun);
        processor.setKolicina(new BigDecimal("3"));
        // Ne setiramo stavka

        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_stavkaBezRacuna_bacaException() throws ProcessorException {
        // The item has an id but no racunId, so finish must reject it as not belonging to any
        // racun.
        Stavka stavkaBezRacuna = new Stavka();
        stavkaBezRacuna.setId(100L);
        // Ne setiramo racunId

        processor.setKasa(kasa);
        processor.setKonobar(konobar);
        processor.setRacun(racun);
        processor.setStavka(stavkaBezRacuna);
        processor.setKolicina(new BigDecimal("3"));

        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_kolicinaNull_bacaException() throws ProcessorException {
        // Every required object is present and only the quantity is missing.
        setBaseProperties();
        // kolicina je null

        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_kolicinaZero_bacaException() throws ProcessorException {
        setBaseProperties();
        // A quantity of zero must be rejected rather than treated as a no-op.
        processor.setKolicina(BigDecimal.ZERO);

        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_kolicinaPrevelika_bacaException() throws ProcessorException {
        setBaseProperties();
        // Exactly one above Stavka.MAX_KOLICINA, so the upper bound itself is not exercised here.
        processor.setKolicina(Stavka.MAX_KOLICINA.add(BigDecimal.ONE));

        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_kolicinaPremalena_bacaException() throws ProcessorException {
        setBaseProperties();
        // Exactly one below Stavka.MIN_KOLICINA, mirroring the upper-bound test.
        processor.setKolicina(Stavka.MIN_KOLICINA.subtract(BigDecimal.ONE));

        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_negativnaKolicinaBezPrava_bacaException() throws ProcessorException {
        // A later when() on the same arguments overrides the allow stub from setUp for this test
        // only.
        when(akcijaKonobaraService.findCanDo(konobar, "STORNO_NARUDZBE")).thenReturn(false);

        setBaseProperties();
        processor.setKolicina(new BigDecimal("-1")); // Smanjenje = storno, potrebna permisija

        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_prepaidStavka_bacaException() throws ProcessorException {
        // An item marked with the PREPAID product code must refuse a quantity change even with
        // valid inputs.
        stavka.setOznakaProizvoda(Stavka.PREPAID);

        setBaseProperties();
        processor.setKolicina(new BigDecimal("3"));

        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_prilogStavka_bacaException() throws ProcessorException {
        // A nonzero idStavkePriloga marks the item as an attachment of another item, and finish
        // must refuse to change its quantity.
        stavka.setIdStavkePriloga(999L); // Ima idStavkePriloga

        setBaseProperties();
        processor.setKolicina(new BigDecimal("3"));

        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_racunPlacen_bacaException() throws ProcessorException {
        // Marking the racun as paid must block the change even though the item and quantity are
        // valid.
        racun.setPlaceno(true);

        setBaseProperties();
        processor.setKolicina(new BigDecimal("3"));

        processor.finish();
    }

    // Testovi promjene kolicine

    @Test
    public void test_finish_neispisanaStavka_uspjesnaPromjena() throws ProcessorException {
        setBaseProperties();
        processor.setKolicina(new BigDecimal("5"));

        // The item starts unsent (poslanaNarudzba not set), so its quantity is expected to change
        // in place rather than through a storno.
        processor.finish();

        // BigDecimal.equals compares scale, so this expects the processor to store the given value
        // 5 itself, not a rescaled 5.000.
        assertEquals(new BigDecimal("5"), stavka.getKolicina());
        verify(stavkaService).save(stavka);
        // Recalculation is verified by the racun id 10 taken from setUp, not by the racun object.
        verify(racunCalculator).calculate(10L);
    }

    @Test
    public void test_finish_neispisanaStavka_vratiNovuStavku() throws ProcessorException {
        setBaseProperties();
        processor.setKolicina(new BigDecimal("3"));

        processor.finish();

        Stavka rezultat = processor.getStavka();
        assertNotNull(rezultat);
        // assertSame proves finish kept the original instance; an unsent item is edited directly
        // and not replaced by a new row.
        assertSame(stavka, rezultat); // Isti objekt, ne storno
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_ispisanaStavkaSmanjenaKolicinaBezPrava_bacaException() throws ProcessorException {
        // Smjestiti stavku u stanje ISPISANO: poslanaNarudzba = true
        stavka.setPoslanaNarudzba(true);
        // With the item sent and permission denied, lowering 2 to 1 counts as a storno and must
        // fail.
        when(akcijaKonobaraService.findCanDo(konobar, "STORNO_NARUDZBE")).thenReturn(false);

        setBaseProperties();
        processor.setKolicina(new BigDecimal("1")); // smanjenje s 2 na 1, zahtijeva storno permisiju

        processor.finish();
    }
}
