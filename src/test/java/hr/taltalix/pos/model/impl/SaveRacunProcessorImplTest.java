/*
 * Unit tests for SaveRacunProcessorImpl.finish with mocked RacunService and StavkaService. finish
 * needs kasa, konobar and racun set, and the racun's kasaId must equal the kasa's id; otherwise it
 * throws ProcessorException. A processor accepts only one finish, since a second call must throw
 * ProcessorAlreadyFinishedException. A successful finish saves the racun once and each given
 * stavka once. It makes no call at all to StavkaService when the item list is unset or empty.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorAlreadyFinishedException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;

public class SaveRacunProcessorImplTest {

    /**
     * A new processor is built before every test, which the double-finish test depends on, because
     * a finished processor cannot be reused.
     */
    private SaveRacunProcessorImpl processor;
    private RacunService racunService;
    private StavkaService stavkaService;

    private Kasa kasa;
    private Konobar konobar;
    private Racun racun;

    @Before
    public void setUp() {
        processor = new SaveRacunProcessorImpl();
        racunService = mock(RacunService.class);
        stavkaService = mock(StavkaService.class);

        kasa = new Kasa();
        kasa.setId(1L);
        kasa.setSifra("01");
        kasa.setDozvoljenUnos(true);

        konobar = new Konobar();
        konobar.setId(1L);
        // The konobar and the racun both reference kasa 1, so the ownership checks pass unless a
        // test changes kasaId.
        konobar.setKasaId(1L);

        racun = new Racun();
        racun.setId(10L);
        racun.setKasaId(1L);
        racun.setTotal(BigDecimal.ZERO);

        // Only the services are injected here; kasa, konobar and racun are left unset so
        // validation tests can omit one of them.
        processor.setRacunService(racunService);
        processor.setStavkaService(stavkaService);
    }

    /**
     * Setup minimalne postavke za finish: kasa + konobar + racun.
     */
    private void setBaseProperties() {
        processor.setKasa(kasa);
        processor.setKonobar(konobar);
        processor.setRacun(racun);
    }

    // Validacijski testovi

    @Test(expected = ProcessorException.class)
    public void test_finish_bezKase_bacaException() throws ProcessorException {
        // Only konobar is set; the test expects failure from the missing kasa before anything else
        // is checked.
        processor.setKonobar(konobar);
        // Ne setiramo kasa

        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_bezKonobara_bacaException() throws ProcessorException {
        processor.setKasa(kasa);
        // Ne setiramo konobar

        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_bezRacuna_bacaException() throws ProcessorException {
        processor.setKasa(kasa);
        // Kasa and konobar are present, so the failure can only come from the missing racun.
        processor.setKonobar(konobar);
        // Ne setiramo racun

        processor.finish();
    }

    @Test(expected = ProcessorException.class)
    public void test_finish_racunNePripadaKasi_bacaException() throws ProcessorException {
        // The racun now claims kasa 999 while the processor's kasa has id 1, so finish must reject
        // it.
        racun.setKasaId(999L);

        setBaseProperties();
        processor.finish();
    }

    @Test(expected = ProcessorAlreadyFinishedException.class)
    public void test_finish_dvaputFinish_bacaException() throws ProcessorException {
        setBaseProperties();
        // The first call succeeds with valid inputs; only the repeat call may throw.
        processor.finish();

        // Drugi finish() poziv
        processor.finish();
    }

    // Testovi spremanja

    @Test
    public void test_finish_spremaRacunBezStavki() throws ProcessorException {
        setBaseProperties();
        // With no setStavke call, verifyNoInteractions requires that StavkaService is never
        // touched, not merely that nothing is saved.
        processor.finish();

        verify(racunService).save(racun);
        verifyNoInteractions(stavkaService);
    }

    @Test
    public void test_finish_spremaRacunSPraznomListom() throws ProcessorException {
        setBaseProperties();
        // An explicit empty list must behave exactly like leaving the list unset.
        processor.setStavke(Collections.emptyList());

        processor.finish();

        verify(racunService).save(racun);
        verifyNoInteractions(stavkaService);
    }

    @Test
    public void test_finish_spremaRacunSJednomStavkom() throws ProcessorException {
        Stavka stavka = new Stavka();
        stavka.setId(100L);

        setBaseProperties();
        processor.setStavke(Collections.singletonList(stavka));

        processor.finish();

        verify(racunService).save(racun);
        // A single item is saved through StavkaService in addition to the racun save.
        verify(stavkaService).save(stavka);
    }

    @Test
    public void test_finish_spremaRacunSViseStavki() throws ProcessorException {
        Stavka stavka1 = new Stavka();
        stavka1.setId(100L);
        // Distinct redniBroj values keep the three items clearly separate; the test checks saving
        // only, not ordering.
        stavka1.setRedniBroj(1);

        Stavka stavka2 = new Stavka();
        stavka2.setId(101L);
        stavka2.setRedniBroj(2);

        Stavka stavka3 = new Stavka();
        stavka3.setId(102L);
        stavka3.setRedniBroj(3);

        setBaseProperties();
        processor.setStavke(Arrays.asList(stavka1, stavka2, stavka3));

        processor.finish();

        verify(racunService).save(racun);
        // The per-item verifies prove each item was saved once.
        verify(stavkaService).save(stavka1);
        verify(stavkaService).save(stavka2);
        verify(stavkaService).save(stavka3);

        // Sve tri stavke su spremljene tocno jednom
        verify(stavkaService, times(3)).save(any(Stavka.class));
    }
}
