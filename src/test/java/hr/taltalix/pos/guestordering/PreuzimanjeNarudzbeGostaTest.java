/*
 * Checks how a guest order fetched from the guest-order service becomes a till bill, with every
 * collaborator mocked. processor(boolean) wires one processor and stubs the chain the order
 * follows: its price list code "C1" maps to price list id 3, and article "A1" in that list costs
 * 2.00 at the till while the guest item says 1.50. The mocks held in fields are shared by every
 * processor built within one test method. Verifications therefore count calls from all runs in
 * that method. JUnit creates a fresh test instance per method, so the counts do not leak between
 * tests.
 */
package hr.taltalix.pos.guestordering;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.model.AddRacunProcessor;
import hr.taltalix.pos.model.AddStavkaProcessor;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.NapomenaProcessor;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

/**
 * A guest order from PSO (the Pos-GAS service, a mock here) becomes a bill at the till: the
 * order's price list, table and items; a till price above the guest's refuses it unless told to ignore.
 */
public class PreuzimanjeNarudzbeGostaTest {

    private final NarudzbeGostaService pso = mock(NarudzbeGostaService.class);
    private final AddStavkaProcessor addStavka = mock(AddStavkaProcessor.class);
    private final NarudzbaGostaProcessor narudzbaGostaProcessor = mock(NarudzbaGostaProcessor.class);
    private final RacunService racunService = mock(RacunService.class);
    /**
     * The bill that the mocked addRacun hands out; the processor writes the order's table onto it,
     * so the string "12" is expected back as Integer 12.
     */
    private final Racun racun = new Racun();

    private PreuzimanjeNarudzbeGostaProcessorImpl processor(boolean ignorePriceDifference) {
        Kasa kasa = new Kasa();
        kasa.setId(1L);
        Konobar konobar = new Konobar();
        konobar.setKasaId(1L);
        Cjenik cjenik = new Cjenik();
        cjenik.setId(3L);
        CjenikService cjenikService = mock(CjenikService.class);
        // This ties the order's price list code "C1" to price list id 3, the id that keys the
        // article lookup below.
        when(cjenikService.findAktivanByKasaSifra(kasa, "C1")).thenReturn(cjenik);
        AddRacunProcessor addRacun = mock(AddRacunProcessor.class);
        when(addRacun.getRacun()).thenReturn(racun);
        KagApplication application = mock(KagApplication.class);
        // A bean lookup by this name gets a mock instead of Mockito's default null.
        when(application.getBean("napomenaProcessor")).thenReturn(mock(NapomenaProcessor.class));
        KasaController kasaController = mock(KasaController.class);
        when(application.getKasaController()).thenReturn(kasaController);
        ArtikalCjenika kava = new ArtikalCjenika();
        // The till price is 2.00 against the guest's unit price of 1.50, the difference that makes
        // processor(false) refuse the order.
        kava.setCijena(new BigDecimal("2.00"));
        ArtikalService artikalService = mock(ArtikalService.class);
        when(artikalService.findArtikalCjenika(3L, "A1")).thenReturn(kava);

        hr.taltalix.pos.data.NarudzbaGosta narudzba = new hr.taltalix.pos.data.NarudzbaGosta();
        narudzba.setSifraCjenika("C1");
        narudzba.setStol("12");
        when(pso.findNarudzbaGostaById(5L)).thenReturn(narudzba);
        // read-only, filled from the PSO answer
        StavkaNarudzbeGosta stavka = mock(StavkaNarudzbeGosta.class);
        when(stavka.getSifraArtikla()).thenReturn("A1");
        when(stavka.getKolicina()).thenReturn(new BigDecimal("2"));
        when(stavka.getJedinicnaCijena()).thenReturn(new BigDecimal("1.50"));
        // The amount is consistent with the item: 2 × 1.50 = 3.00.
        when(stavka.getIznos()).thenReturn(new BigDecimal("3.00"));
        when(pso.findStavkeNarudzbeGosta(5L)).thenReturn(Arrays.asList(stavka));

        // The factory methods are overridden so the processor uses the test's field mocks, which
        // the assertions then verify.
        PreuzimanjeNarudzbeGostaProcessorImpl p = new PreuzimanjeNarudzbeGostaProcessorImpl() {
            public NarudzbaGostaProcessor createNarudzbaGostaProcessor() { return narudzbaGostaProcessor; }
            public AddRacunProcessor createAddRacunProcessor() { return addRacun; }
            public AddStavkaProcessor createAddStavkaProcessor() { return addStavka; }
        };
        p.setApplication(application);
        p.setRacunService(racunService);
        p.setNarudzbeGostaService(pso);
        p.setArtikalService(artikalService);
        p.setVrstaNaplateService(mock(VrstaNaplateService.class));
        p.setCjenikService(cjenikService);
        p.setKasa(kasa);
        p.setKonobar(konobar);
        // Order id 5 matches both stubs on the service mock, for the order and for its items.
        p.setOrderId(5L);
        p.setIgnorePriceDifference(ignorePriceDifference);
        return p;
    }

    @Test
    public void narudzbaGostaPostajeRacunKase() throws Exception {
        try {
            processor(false).finish();
            fail("guest price below the till's accepted");
        } catch (NarudzbaGostaException expected) {
        }
        // A refused order commits nothing: no item is finished and no pickup date is written.
        verify(addStavka, never()).finish();
        verify(pso, never()).updateDatumPreuzimanjaNarudzbe(any());

        // The second run uses the same field mocks. verify() with the default times(1) also counts
        // calls from the refused run, so the checks below pass only if that run set no quantity or
        // price on addStavka.
        processor(true).finish();
        assertEquals(Integer.valueOf(12), racun.getStol());
        verify(addStavka).setKolicina(new BigDecimal("2"));
        verify(addStavka).setPreuzetaCijena(new BigDecimal("1.50"));
        // The guest's unit price reaches the item through setPreuzetaCijena and never through this
        // setter.
        verify(addStavka, never()).setCijenaStavkeIzPsoNarudzbe(any());
        verify(addStavka).finish();
        verify(narudzbaGostaProcessor).finish();
        verify(pso).updateDatumPreuzimanjaNarudzbe(5L);
    }

    /** An article the till's price list lacks refuses the order even when a later item differs only in price and price differences are ignored. */
    @Test
    public void nepostojeciArtiklOdbijaNarudzbuIUzIgnoriranjeCijene() throws Exception {
        // processor(true) stubs a one-item list; the stubbing further down replaces it, because
        // the last stubbing for the same arguments wins.
        PreuzimanjeNarudzbeGostaProcessorImpl p = processor(true);
        StavkaNarudzbeGosta nepostojeci = mock(StavkaNarudzbeGosta.class);
        // artikalService has no stub for "A9", so its lookup falls back to Mockito's default of
        // null.
        when(nepostojeci.getSifraArtikla()).thenReturn("A9");
        StavkaNarudzbeGosta kava = mock(StavkaNarudzbeGosta.class);
        when(kava.getSifraArtikla()).thenReturn("A1");
        when(kava.getJedinicnaCijena()).thenReturn(new BigDecimal("1.50"));
        when(kava.getIznos()).thenReturn(new BigDecimal("1.50"));
        // The unknown article comes first and "A1" second, priced 1.50 against the till's 2.00.
        when(pso.findStavkeNarudzbeGosta(5L)).thenReturn(Arrays.asList(nepostojeci, kava));
        try {
            p.finish();
            fail("an order with an article missing from the price list accepted");
        } catch (NarudzbaGostaException expected) {
        }
        verify(addStavka, never()).finish();
        verify(pso, never()).updateDatumPreuzimanjaNarudzbe(any());
    }
}
