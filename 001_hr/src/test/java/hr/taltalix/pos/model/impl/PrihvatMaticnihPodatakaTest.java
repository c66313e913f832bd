package hr.taltalix.pos.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import hr.taltalix.common.application.ApplicationInformations;
import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.TipDokumenta;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.PodaciKaseImportProcessor;
import hr.taltalix.updater.PosUpdater;
import hr.taltalix.updater.Updater;
import hr.taltalix.updater.UpdaterFactory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * J60: master data of a till come from the central GAS side into a new local PostgreSQL database
 * through the program's podaciImportProcessor (pos-app-context.xml), which runs the import processors
 * by bean id. The central side is outside: its finder (gastroFinderDataService) is a Mockito mock
 * answering as GastroFinderDirectImpl would (objects carrying the local kasa id and their GAS ids).
 * <p>
 * Needs -Dpos.test.db.url/user/password like 003's LocalDatabaseTest; skipped without them; the
 * database is dropped at the end.
 * </p>
 */
public class PrihvatMaticnihPodatakaTest {

    private static String adminUrl;
    private static String user;
    private static String password;
    private static String dbName;
    private static GenericXmlApplicationContext context;
    private static final MaticniPodaciFinder GASTRO = mock(MaticniPodaciFinder.class);

    @BeforeClass
    public static void createDatabase() throws Exception {
        adminUrl = System.getProperty("pos.test.db.url");
        user = System.getProperty("pos.test.db.user");
        password = System.getProperty("pos.test.db.password");
        Assume.assumeTrue("pos.test.db.url/user/password not set", null != adminUrl && null != user && null != password);

        dbName = "pos_prihvat_gas_" + System.currentTimeMillis();
        String dbUrl = adminUrl.substring(0, adminUrl.lastIndexOf('/') + 1) + dbName;
        try (Connection admin = DriverManager.getConnection(adminUrl, user, password);
             Statement st = admin.createStatement()) {
            st.execute("CREATE DATABASE " + dbName);
        }
        UtilitiesConfiguration.setApplication("pos-test");
        UtilitiesConfiguration.setCachedDatabase(Database.POSTGRES);
        UtilitiesConfiguration.setCachedDatabaseUrl(dbUrl);
        UtilitiesConfiguration.saveUsernameAndPassword(user, password, false);
        try (Connection connection = DriverManager.getConnection(dbUrl, user, password)) {
            connection.setAutoCommit(false);
            PosUpdater posUpdater = new PosUpdater();
            posUpdater.setMessageReceiver(message -> { });
            posUpdater.updateVersion(UpdaterFactory.build(Updater.POSTGRESQL), connection,
                    ApplicationInformations.getCurrentDBaseVersion(), Database.POSTGRES, "M_POS_PARAMETAR");
            connection.commit();
            try (java.sql.PreparedStatement ps = connection.prepareStatement("INSERT INTO M_POS_PRIJAVA (KORISNIK, LOZINKA) VALUES ('pos', ?)")) {
                ps.setString(1, password);
                ps.execute();
            }
            connection.commit();
        }
        context = new GenericXmlApplicationContext();
        context.load("classpath:pos-data-context.xml", "classpath:pos-app-context.xml");
        for (String name : context.getBeanDefinitionNames()) {
            context.getBeanDefinition(name).setLazyInit(true);
        }
        // the central MISH/GAS finder (Oracle or REST) is outside
        context.removeBeanDefinition("gastroFinderDataService");
        context.getBeanFactory().registerSingleton("gastroFinderDataService", GASTRO);
        context.refresh();
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        if (null != context) {
            context.close();
        }
        if (null != dbName) {
            try (Connection admin = DriverManager.getConnection(adminUrl, user, password);
                 Statement st = admin.createStatement()) {
                st.execute("DROP DATABASE IF EXISTS " + dbName);
            }
            UtilitiesConfiguration.getApplicationPreferences().removeNode();
            UtilitiesConfiguration.setCachedDatabase(null);
            UtilitiesConfiguration.setCachedDatabaseUrl(null);
            UtilitiesConfiguration.setApplication(null);
        }
    }

    private static Kasa lokalnaKasa(String sifra) {
        Kasa k = new Kasa();
        k.setSifra(sifra);
        k.setNaziv("Nova kasa");
        k.setAktivno(true);
        k.setGodina(Calendar.getInstance().get(Calendar.YEAR));
        k.setDatum(new Date());
        ((KasaService) context.getBean("kasaService")).save(k);
        return k;
    }

    private static Kasa gasKasa(String sifra, String naziv) {
        Kasa k = new Kasa();
        k.setGasId(100L);
        k.setSifra(sifra);
        k.setNaziv(naziv);
        k.setAktivno(true);
        return k;
    }

    private static Konobar gasKonobar(Kasa kasa, long gasId, String sifra, String ime) {
        Konobar k = new Konobar();
        k.setKasaId(kasa.getId());
        k.setGasId(gasId);
        k.setSifra(sifra);
        k.setIme(ime);
        k.setAktivno(true);
        return k;
    }

    private static PoreznaGrupa gasPoreznaGrupa(Kasa kasa) {
        PoreznaIsporuka isporuka = new PoreznaIsporuka();
        isporuka.setGasId(31L);
        PoreznaGrupa grupa = new PoreznaGrupa();
        grupa.setKasaId(kasa.getId());
        grupa.setGasId(30L);
        grupa.setSifra("PDV25");
        grupa.setNaziv("PDV 25%");
        grupa.setPdv(new BigDecimal("25"));
        grupa.setPpot(BigDecimal.ZERO);
        grupa.setZavrsnaPoreznaIsporuka(isporuka);
        return grupa;
    }

    private static Artikal gasArtikal(Kasa kasa, PoreznaGrupa grupa, String naziv) {
        Artikal a = new Artikal();
        a.setKasaId(kasa.getId());
        a.setGasId(40L);
        a.setSifra("A1");
        a.setNaziv(naziv);
        a.setKraciNaziv(naziv);
        a.setPoreznaGrupa(grupa);
        return a;
    }

    private static PodaciKaseImportProcessor prihvat(Kasa kasa) {
        PodaciKaseImportProcessor processor = (PodaciKaseImportProcessor) context.getBean("podaciImportProcessor");
        processor.setKasa(kasa);
        return processor;
    }

    /** First import, then a re-import that updates what changed and deactivates what the centre dropped. */
    @Test
    public void prihvatIPonovniPrihvatMaticnihPodataka() throws Exception {
        Kasa kasa = lokalnaKasa("K1");
        PoreznaGrupa grupa = gasPoreznaGrupa(kasa);
        Cjenik cjenik = new Cjenik();
        cjenik.setKasaId(kasa.getId());
        cjenik.setGasId(50L);
        cjenik.setSifra("C1");
        cjenik.setNaziv("Cjenik");
        cjenik.setAktivno(true);
        VrstaNaplate gotovina = new VrstaNaplate();
        gotovina.setKasaId(kasa.getId());
        gotovina.setGasId(60L);
        gotovina.setSifra("G");
        gotovina.setNaziv("Gotovina");
        gotovina.setRedosljed(3);
        when(GASTRO.findKaseAll()).thenReturn(Arrays.asList(gasKasa("K0", "Druga"), gasKasa("K1", "Bar Centar")));
        when(GASTRO.findPorezneGrupeByKasa(any())).thenReturn(Arrays.asList(grupa));
        when(GASTRO.findArtikliByKasa(any())).thenReturn(Arrays.asList(gasArtikal(kasa, grupa, "Kava")));
        when(GASTRO.findCjeniciByKasa(any())).thenReturn(Arrays.asList(cjenik));
        when(GASTRO.findVrsteNaplateByKasaCjenik(any(), any())).thenReturn(Arrays.asList(gotovina));
        when(GASTRO.findKonobariByKasa(any())).thenReturn(Arrays.asList(
                gasKonobar(kasa, 1L, "1", "Ana"), gasKonobar(kasa, 2L, "2", "Marko")));

        PodaciKaseImportProcessor prvi = prihvat(kasa);
        assertTrue(prvi.canFinish());
        prvi.finish();

        KasaService kasaService = (KasaService) context.getBean("kasaService");
        KonobarService konobarService = (KonobarService) context.getBean("konobarService");
        ArtikalService artikalService = (ArtikalService) context.getBean("artikalService");
        Kasa uvezena = kasaService.findBySifra("K1");
        assertEquals(kasa.getId(), uvezena.getId());
        assertEquals("Bar Centar", uvezena.getNaziv());
        assertEquals(Long.valueOf(100L), uvezena.getGasId());
        Artikal kava = artikalService.findByGasId(uvezena, 40L);
        assertEquals("Kava", kava.getNaziv());
        assertEquals(Long.valueOf(30L), kava.getPoreznaGrupa().getGasId());
        assertEquals(1, ((hr.taltalix.pos.data.CjenikService) context.getBean("cjenikService")).findAktivniByKasa(uvezena).size());
        List<VrstaNaplate> vrste = ((hr.taltalix.pos.data.VrstaNaplateService) context.getBean("vrstaNaplateService")).findByKasa(uvezena);
        assertEquals(1, vrste.size());
        assertEquals(Integer.valueOf(3), vrste.get(0).getRedosljed());
        Konobar marko = konobarService.findByKasaSifra(uvezena, "2");
        assertTrue(marko.isAktivno());
        Long anaId = konobarService.findByKasaSifra(uvezena, "1").getId();

        // the centre renames Ana and the article, drops Marko; payment type order 0 keeps the local one
        gotovina.setRedosljed(0);
        when(GASTRO.findArtikliByKasa(any())).thenReturn(Arrays.asList(gasArtikal(uvezena, grupa, "Kava s mlijekom")));
        when(GASTRO.findKonobariByKasa(any())).thenReturn(Arrays.asList(gasKonobar(uvezena, 1L, "1", "Ana K.")));
        prihvat(uvezena).finish();

        Konobar ana = konobarService.findByKasaSifra(uvezena, "1");
        assertEquals(anaId, ana.getId());
        assertEquals("Ana K.", ana.getIme());
        assertTrue(ana.isAktivno());
        marko = konobarService.findByKasaSifra(uvezena, "2");
        assertFalse(marko.isAktivno());
        assertNull(marko.getGasId());
        assertEquals(kava.getId(), artikalService.findByGasId(uvezena, 40L).getId());
        assertEquals("Kava s mlijekom", artikalService.findByGasId(uvezena, 40L).getNaziv());
        assertEquals(Integer.valueOf(3), ((hr.taltalix.pos.data.VrstaNaplateService) context.getBean("vrstaNaplateService")).findByKasa(uvezena).get(0).getRedosljed());
    }

    /** An open bill with items blocks the import; an article whose tax group the centre did not send stops it. */
    @Test
    public void prihvatOdbijenOtvorenimRacunomIliArtiklomBezPorezneGrupe() throws Exception {
        Kasa kasa = lokalnaKasa("K2");
        when(GASTRO.findKaseAll()).thenReturn(Arrays.asList(gasKasa("K2", "Terasa")));
        when(GASTRO.findKonobariByKasa(any())).thenReturn(Arrays.asList(gasKonobar(kasa, 7L, "7", "Iva")));
        PoreznaGrupa nepoznata = gasPoreznaGrupa(kasa);
        nepoznata.setGasId(99L);
        when(GASTRO.findPorezneGrupeByKasa(any())).thenReturn(Arrays.<PoreznaGrupa>asList());
        when(GASTRO.findArtikliByKasa(any())).thenReturn(Arrays.asList(gasArtikal(kasa, nepoznata, "Sok")));
        try {
            prihvat(kasa).finish();
            fail("article without a local tax group imported");
        } catch (ProcessorException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("A1"));
        }
        assertNull(((ArtikalService) context.getBean("artikalService")).findByGasId(kasa, 40L));

        RacunService racunService = (RacunService) context.getBean("racunService");
        Racun racun = new Racun();
        racun.setKasaId(kasa.getId());
        racun.setGodina(kasa.getGodina());
        racun.setDatum(new Date());
        racun.setTipDokumenta(TipDokumenta.RN);
        racunService.save(racun);
        Stavka stavka = new Stavka();
        stavka.setRacunId(racun.getId());
        stavka.setRedniBroj(1);
        stavka.setNaziv("Kava");
        stavka.setKolicina(BigDecimal.ONE);
        stavka.setJedinicnaCijena(BigDecimal.ONE);
        stavka.setIznos(BigDecimal.ONE);
        ((StavkaService) context.getBean("stavkaService")).save(stavka);

        when(GASTRO.findKaseAll()).thenReturn(Arrays.asList(gasKasa("K2", "Zatvoreno")));
        PodaciKaseImportProcessor processor = prihvat(kasa);
        assertFalse(processor.canFinish());
        try {
            processor.finish();
            fail("import ran over an open bill");
        } catch (ProcessorException expected) {
            assertNotNull(expected.getMessage());
        }
        assertFalse("Zatvoreno".equals(((KasaService) context.getBean("kasaService")).findBySifra("K2").getNaziv()));
    }
}
