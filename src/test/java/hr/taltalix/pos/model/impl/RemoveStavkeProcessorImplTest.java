/*
 * Unit tests for RemoveStavkeProcessorImpl.finish, which either deletes items or cancels them
 * through storno rows. setUp wires five mocks, builds a kasa, konobar, racun and stavka linked by
 * ids, and stubs the lookups so every validation passes by default. Each validation test breaks
 * one precondition and expects ProcessorException. The deletion tests show that an unsent item and
 * its attachments are deleted. The storno tests show that a sent item (poslanaNarudzba true) gets
 * a counterpart from StavkaFactory, that the two are cross-linked through stornoId and stornoTip,
 * that both are saved and that the counterpart appears in getStorniraneStavke. Every successful
 * path ends in exactly one calculate(racun).
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.StornoTipStavke;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.model.StavkaFactory;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.anyList;
import static org.mockito.Mockito.anyLong;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.same;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class RemoveStavkeProcessorImplTest {

    /**
     * Recreated before every test, so the storno list and any other processor state start fresh
     * each time.
     */
    private RemoveStavkeProcessorImpl processor;
    private StavkaFactory stavkaFactory;
    private RacunCalculator racunCalculator;
    private StavkaService stavkaService;
    private NaplataRacunaService naplataRacunaService;
    private PosGuestOrderingService guestOrderingService;

    private Kasa kasa;
    private Konobar konobar;
    private Racun racun;
    private Stavka stavka;

    @Before
    public void setUp() {
        processor = new RemoveStavkeProcessorImpl();
        stavkaFactory = mock(StavkaFactory.class);
        racunCalculator = mock(RacunCalculator.class);
        stavkaService = mock(StavkaService.class);
        naplataRacunaService = mock(NaplataRacunaService.class);
        guestOrderingService = mock(PosGuestOrderingService.class);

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

        // The stavka points at racun 10 and starts unsent; storno tests flip poslanaNarudzba to
        // send it down the storno path.
        stavka = new Stavka();
        stavka.setId(100L);
        stavka.setRacunId(10L);
        stavka.setKolicina(new BigDecimal("2.000"));

        // Default stubovi - validacije prolaze
        when(stavkaService.findValidneStavkeSadrze(eq(racun), anyList())).thenReturn(true);
        // The racun is reported as not yet charged, so only tests that re-stub this reach the
        // charged-racun rejection.
        when(naplataRacunaService.findNaplacen(racun)).thenReturn(false);
        // Every attachment lookup returns an empty list unless a test stubs specific ids, as the
        // attachment test does.
        when(stavkaService.findPrilogStavke(anyLong(), anyLong())).thenReturn(Collections.emptyList());

        // Injektiraj mockove
        processor.setStavkaFactory(stavkaFactory);
        // Collaborators arrive only through setters, so a new dependency of the processor must be
        // injected here too.
        processor.setRacunCalculator(racunCalculator);
        processor.setStavkaService(stavkaService);
        processor.setNaplataRacunaService(naplataRacunaService);
        processor.setGuestOrderingService(guestOrderingService);
    }

    /**
     * Setup minimalne postavke za validaciju: kasa + konobar + racun + stavka + tipStorna.
     */
    private void setBaseProperties() throws ProcessorException {
        processor.setKasa(kasa);
        processor.setKonobar(konobar);
        processor.setRacun(racun);
        processor.setStavka(stavka);
        // RUCNI is the default storno type for these tests; the RAZDVOJENE test sets its own.
        processor.setTipStorna(StornoTipStavke.RUCNI);
    }

    // Validacijski testovi

    @Test(expected = ProcessorException.class)
    public void test_finish_bezKase_bacaException() throws ProcessorException {
        // Everything except kasa is set, so the failure can only come from the missing kasa.
        processor.setKonobar(konobar);
        processor.setRacun(racun);
        processor.setStavka(stavka);
        processor.setTipStorna(StornoTipStavke.RUCNI);
        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_bezKonobara_bacaException() throws ProcessorException {
        // Everything except konobar is set.
        processor.setKasa(kasa);
        processor.setRacun(racun);
        processor.setStavka(stavka);
        processor.setTipStorna(StornoTipStavke.RUCNI);
        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_bezStavki_bacaException() throws ProcessorException {
        // Neither setStavka nor setStavke is called, so finish has no items to remove.
        processor.setKasa(kasa);
        processor.setKonobar(konobar);
        processor.setRacun(racun);
        processor.setTipStorna(StornoTipStavke.RUCNI);
        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_storniranaStavka_bacaException() throws ProcessorException {
        // A stornoId of 999 marks the item as already cancelled, so removing it again must fail.
        stavka.setStornoId(999L);

        setBaseProperties();
        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_racunNijeOtvoren_storniran_bacaException() throws ProcessorException {
        // A racun carrying a stornoId counts as not open, so its items cannot be removed.
        racun.setStornoId(5L);

        setBaseProperties();
        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_racunNijeOtvoren_nijeNarudzba_bacaException() throws ProcessorException {
        // A racun with redniBrojRacuna 1 must also be rejected; the test name treats a numbered
        // racun as no longer an open order.
        racun.setRedniBrojRacuna(1);

        setBaseProperties();
        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_stavkeNePripadajuRacunu_bacaException() throws ProcessorException {
        // The later stub overrides the setUp one, so the items are reported as not belonging to
        // the racun.
        when(stavkaService.findValidneStavkeSadrze(eq(racun), anyList())).thenReturn(false);

        setBaseProperties();
        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_racunNaplacen_bacaException() throws ProcessorException {
        // Here the charge check goes through NaplataRacunaService, separate from the racun's own
        // placeno flag tested next.
        when(naplataRacunaService.findNaplacen(racun)).thenReturn(true);

        setBaseProperties();
        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_racunPlacen_bacaException() throws ProcessorException {
        // The racun's own placeno flag must block removal even though findNaplacen still reports
        // false.
        racun.setPlaceno(true);

        setBaseProperties();
        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_naplacenaPSONarudzba_bacaException() throws ProcessorException {
        // Linking the racun to guest order 200 makes finish look that order up through
        // guestOrderingService.findById_2.
        racun.setIdNarudzbeGosta(200L);

        NarudzbaGosta narudzbaGosta = mock(NarudzbaGosta.class);
        // The mocked guest order reports itself paid, which must block removal.
        when(narudzbaGosta.isOznakaPlaceno()).thenReturn(true);
        when(guestOrderingService.findById_2(200L)).thenReturn(narudzbaGosta);

        setBaseProperties();
        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_kasaNijeOtvorena_bacaException() throws ProcessorException {
        // A kasa that does not allow entry must block removal even with every other check passing.
        kasa.setDozvoljenUnos(false);

        setBaseProperties();
        processor.finish();
    }

    // Brisanje testovi

    @Test
    public void test_finish_neispisanaStavka_brise() throws ProcessorException {
        // Neispisana stavka se brise
        setBaseProperties();
        // With the item unsent, finish must delete it; verify without times() also proves delete
        // and calculate each happen exactly once.
        processor.finish();

        verify(stavkaService).delete(stavka);
        verify(racunCalculator).calculate(racun);
    }

    @Test
    public void test_finish_neispisanaStavkaSPrilozima_briseISve() throws ProcessorException {
        Stavka prilog1 = new Stavka();
        prilog1.setId(200L);
        prilog1.setRedniBroj(50);

        Stavka prilog2 = new Stavka();
        prilog2.setId(201L);
        prilog2.setRedniBroj(51);

        // The arguments are the racun id 10 and the main item id 100 from setUp; this specific
        // stub overrides the anyLong stub only for that pair.
        when(stavkaService.findPrilogStavke(10L, 100L))
            .thenReturn(Arrays.asList(prilog1, prilog2));

        setBaseProperties();
        processor.finish();

        // Glavna stavka + 2 priloga
        verify(stavkaService).delete(stavka);
        // Each attachment must be deleted along with the main item, and the racun is still
        // recalculated only once.
        verify(stavkaService).delete(prilog1);
        verify(stavkaService).delete(prilog2);
        verify(racunCalculator).calculate(racun);
    }

    // Storno testovi

    @Test
    public void test_finish_ispisanaStavka_stornira() throws ProcessorException {
        stavka.setPoslanaNarudzba(true);

        Stavka stornoStavka = new Stavka();
        stornoStavka.setId(500L);
        // The mocked factory hands back a storno row that already has id 500, so the processor can
        // link it to the original before saving.
        when(stavkaFactory.storno(stavka)).thenReturn(stornoStavka);
        // The next redni broj is stubbed so the processor can number the new row; the value 5
        // itself is not asserted.
        when(stavkaService.findNextRedniBroj(racun)).thenReturn(5);

        setBaseProperties();
        processor.finish();

        verify(stavkaFactory).storno(stavka);
        // Both rows must be saved: the new storno row and the original with its updated storno
        // fields.
        verify(stavkaService).save(stornoStavka);
        verify(stavkaService).save(stavka);

        // Provjeri da su stavke oznacene kao storno
        assertEquals(Long.valueOf(500L), stavka.getStornoId());
        assertEquals(StornoTipStavke.RUCNI, stavka.getStornoTip());
        assertEquals(Long.valueOf(100L), stornoStavka.getStornoId());
        assertEquals(StornoTipStavke.RUCNI, stornoStavka.getStornoTip());

        verify(racunCalculator).calculate(racun);

        // Provjeri listu storniranih stavki
        assertEquals(1, processor.getStorniraneStavke().size());
        assertSame(stornoStavka, processor.getStorniraneStavke().get(0));
    }

    @Test
    public void test_finish_viseStavki_sveStornirane() throws ProcessorException {
        Stavka stavka2 = new Stavka();
        stavka2.setId(101L);
        stavka2.setRacunId(10L);
        stavka2.setPoslanaNarudzba(true);

        stavka.setPoslanaNarudzba(true);

        Stavka stornoStavka1 = new Stavka();
        stornoStavka1.setId(500L);
        Stavka stornoStavka2 = new Stavka();
        stornoStavka2.setId(501L);

        // same() matches by reference, so each stub answers only for its exact Stavka instance and
        // each original gets its own storno row.
        when(stavkaFactory.storno(same(stavka))).thenReturn(stornoStavka1);
        when(stavkaFactory.storno(same(stavka2))).thenReturn(stornoStavka2);
        // Consecutive calls return 5 and then 6, giving the two new rows distinct numbers.
        when(stavkaService.findNextRedniBroj(racun)).thenReturn(5, 6);

        // setStavke za multi-item
        processor.setKasa(kasa);
        processor.setKonobar(konobar);
        processor.setRacun(racun);
        // setStavke is the multi-item entry point; both items are sent, so both go down the storno
        // path.
        processor.setStavke(Arrays.asList(stavka, stavka2));
        processor.setTipStorna(StornoTipStavke.RUCNI);
        processor.finish();

        verify(stavkaFactory).storno(same(stavka));
        verify(stavkaFactory).storno(same(stavka2));
        assertEquals(2, processor.getStorniraneStavke().size());
        // A single verified calculate despite two items shows the racun is recalculated once per
        // finish, not once per item.
        verify(racunCalculator).calculate(racun);
    }

    @Test
    public void test_finish_stornoTipRAZDVOJENE_poslanaNarudzbaTrue() throws ProcessorException {
        stavka.setPoslanaNarudzba(true);

        Stavka stornoStavka = new Stavka();
        stornoStavka.setId(500L);
        when(stavkaFactory.storno(stavka)).thenReturn(stornoStavka);
        when(stavkaService.findNextRedniBroj(racun)).thenReturn(5);

        processor.setKasa(kasa);
        processor.setKonobar(konobar);
        processor.setRacun(racun);
        processor.setStavka(stavka);
        // RAZDVOJENE is passed instead of RUCNI, and it changes how the storno row is flagged.
        processor.setTipStorna(StornoTipStavke.RAZDVOJENE);
        processor.finish();

        // RAZDVOJENE: storno stavka ima poslanaNarudzba = true
        assertTrue(stornoStavka.isPoslanaNarudzba());
        assertEquals(StornoTipStavke.RAZDVOJENE, stornoStavka.getStornoTip());
    }

    // Testovi setter-a

    @Test(expected = IllegalArgumentException.class)
    public void test_setStavke_null_bacaException() throws ProcessorException {
        // setStavke validates its argument immediately, so a null list fails before finish is ever
        // called.
        processor.setStavke(null);
    }

    @Test(expected = IllegalArgumentException.class)
    public void test_setStavke_praznaLista_bacaException() throws ProcessorException {
        // An empty list is rejected the same way as null.
        processor.setStavke(Collections.emptyList());
    }
}
