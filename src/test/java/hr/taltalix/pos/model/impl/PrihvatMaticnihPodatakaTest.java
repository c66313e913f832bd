/*
 * Checks the import of one till's master data from a central finder into a fresh database, run by
 * the podaciImportProcessor bean. A static Mockito mock is put in place of the
 * gastroFinderDataService bean before the context is refreshed, so each test stubs findKaseAll and
 * findKonobariByKasa before it calls finish. The database and context are built once and shared by
 * both tests. The first test imports twice and checks that rows keep their ids. The second checks
 * that an open bill makes finish throw ProcessorException before anything is written.
 */
package hr.taltalix.pos.model.impl;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.model.PodaciKaseImportProcessor;

import java.math.BigDecimal;
import java.util.*;

import org.junit.*;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * A till's master data come from GAS into a new PostgreSQL database through podaciImportProcessor;
 * the central finder is a mock answering as GastroFinderDirectImpl. Needs -Dpos.test.db.* like
 * LocalDatabaseTest (skipped without them).
 */
public class PrihvatMaticnihPodatakaTest {

    /**
     * Shared by both tests and never reset, so a stub from one test stays in force until another
     * when(...) replaces it.
     */
    private static final MaticniPodaciFinder GASTRO = mock(MaticniPodaciFinder.class);
    private static GenericXmlApplicationContext context;

    @BeforeClass
    public static void createDatabase() throws Exception {
        TestnaBaza.stvori("prihvat_gas");
        context = TestnaBaza.ucitaj("pos-app-context.xml");
        // the central MISH/GAS finder (Oracle or REST) is outside
        context.removeBeanDefinition("gastroFinderDataService");
        context.getBeanFactory().registerSingleton("gastroFinderDataService", GASTRO);
        context.refresh();
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        TestnaBaza.obrisi();
    }

    /**
     * A till saved with no GasId and its own name, so the import has to match it to a central till
     * by its code and then overwrite its data.
     */
    private static Kasa lokalnaKasa(String sifra) {
        Kasa k = new Kasa();
        k.setSifra(sifra);
        k.setNaziv("Nova kasa");
        k.setAktivno(true);
        k.setGodina(Calendar.getInstance().get(Calendar.YEAR));
        k.setDatum(new Date());
        bean("kasaService", KasaService.class).save(k);
        return k;
    }

    /**
     * Central tills are only handed back by the mock and never saved. Each one carries GasId 100,
     * which the first test then expects on the imported till.
     */
    private static Kasa gasKasa(String sifra, String naziv) {
        Kasa k = new Kasa();
        k.setGasId(100L);
        k.setSifra(sifra);
        k.setNaziv(naziv);
        k.setAktivno(true);
        return k;
    }

    /**
     * The waiter is tied to the local till's id, so the import sees it as belonging to the till
     * being imported.
     */
    private static Konobar gasKonobar(Kasa kasa, long gasId, String sifra, String ime) {
        Konobar k = new Konobar();
        k.setKasaId(kasa.getId());
        k.setGasId(gasId);
        k.setSifra(sifra);
        k.setIme(ime);
        k.setAktivno(true);
        return k;
    }

    private static <T> T bean(String name, Class<T> type) {
        return type.cast(context.getBean(name));
    }

    /**
     * The processor needs the target till set before finish, and each import fetches it from the
     * context again.
     */
    private static PodaciKaseImportProcessor prihvat(Kasa kasa) {
        PodaciKaseImportProcessor processor = bean("podaciImportProcessor", PodaciKaseImportProcessor.class);
        processor.setKasa(kasa);
        return processor;
    }

    /** First import, then a re-import that updates what changed and deactivates what the centre dropped. */
    @Test
    public void prihvatIPonovniPrihvatMaticnihPodataka() throws Exception {
        Kasa kasa = lokalnaKasa("K1");
        // K0 is included so the import has to choose by code. The stored name "Bar Centar" shows
        // that K1 was the one taken.
        when(GASTRO.findKaseAll()).thenReturn(Arrays.asList(gasKasa("K0", "Druga"), gasKasa("K1", "Bar Centar")));
        when(GASTRO.findKonobariByKasa(any())).thenReturn(Arrays.asList(
                gasKonobar(kasa, 1L, "1", "Ana"), gasKonobar(kasa, 2L, "2", "Marko")));

        prihvat(kasa).finish();
        KonobarService konobarService = bean("konobarService", KonobarService.class);
        Kasa uvezena = bean("kasaService", KasaService.class).findBySifra("K1");
        // The same id shows the local row was updated, not replaced by a new one.
        assertEquals(kasa.getId(), uvezena.getId());
        assertEquals("Bar Centar", uvezena.getNaziv());
        assertEquals(Long.valueOf(100L), uvezena.getGasId());
        assertTrue(konobarService.findByKasaSifra(uvezena, "2").isAktivno());
        Long anaId = konobarService.findByKasaSifra(uvezena, "1").getId();

        // the centre renames Ana and drops Marko
        when(GASTRO.findKonobariByKasa(any())).thenReturn(Arrays.asList(gasKonobar(uvezena, 1L, "1", "Ana K.")));
        // The till read back after the import is passed in, so the second run works on the
        // imported state.
        prihvat(uvezena).finish();

        Konobar ana = konobarService.findByKasaSifra(uvezena, "1");
        assertEquals(anaId, ana.getId());
        assertEquals("Ana K.", ana.getIme());
        assertTrue(ana.isAktivno());
        Konobar marko = konobarService.findByKasaSifra(uvezena, "2");
        // Marko is missing from the new central list, so the test expects him kept but inactive,
        // with his GasId cleared.
        assertFalse(marko.isAktivno());
        assertNull(marko.getGasId());
    }

    /** An open bill with items blocks the import. */
    @Test
    public void prihvatOdbijenDokPostojiOtvoreniRacun() throws Exception {
        Kasa kasa = lokalnaKasa("K2");
        Racun racun = new Racun();
        racun.setKasaId(kasa.getId());
        racun.setGodina(kasa.getGodina());
        racun.setDatum(new Date());
        racun.setTipDokumenta(TipDokumenta.RN);
        bean("racunService", RacunService.class).save(racun);
        Stavka stavka = new Stavka();
        stavka.setRacunId(racun.getId());
        stavka.setRedniBroj(1);
        stavka.setKolicina(BigDecimal.ONE);
        bean("stavkaService", StavkaService.class).save(stavka);

        when(GASTRO.findKaseAll()).thenReturn(Arrays.asList(gasKasa("K2", "Zatvoreno")));
        try {
            prihvat(kasa).finish();
            fail("import ran over an open bill");
        } catch (ProcessorException expected) {
        }
        // The name must not have turned into "Zatvoreno", which shows the refused import left the
        // till untouched.
        assertFalse("Zatvoreno".equals(bean("kasaService", KasaService.class).findBySifra("K2").getNaziv()));
    }
}
