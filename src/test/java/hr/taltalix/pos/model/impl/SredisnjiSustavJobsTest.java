package hr.taltalix.pos.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.data.persistence.GastroUpdater;
import hr.taltalix.pos.data.persistence.InternetTicketiService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.*;
import hr.taltalix.pos.plugins.model.ConnectionType;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * The jobs that exchange data with the central MISH/GAS system, through the program's context on a
 * new PostgreSQL database with the example till (primjer/kasa-K1.xml): re-import of master data from
 * a file as the menu function runs it, and the jobs that need the central system (NOVA_VEZA
 * connection, GAS transfer, PKA export, internet tickets, loyalty lookup), which has no server here:
 * they run up to the call to it and fail there with the program's own message.
 * Needs -Dpos.test.db.url, -Dpos.test.db.user, -Dpos.test.db.password (see RacunJobsTest).
 */
public class SredisnjiSustavJobsTest {

    /** A port of this test's range where nothing listens: the central database that is not there. */
    private static final String PORT_BEZ_SERVERA = "20901";

    private static GenericXmlApplicationContext context;
    private static KagApplication application;

    @BeforeClass
    public static void setUp() throws Exception {
        TestnaBaza.stvori("sredisnji");
        context = TestnaBaza.kontekst("pos-app-context.xml");
        // first start: the till from the example file, as the import dialog does it
        TestnaBaza.uveziPrimjer();
        application = (KagApplication) context.getBean("kagApplication");
        application.setKasa(otvorenaKasa());
        assertNotNull(application.getKasaController());
    }

    @After
    public void bezSredisnjegSustava() {
        MISHSupport.PREFERENCES.remove(MISHSupport.CONNECTION_MATICNI_FILE);
        for (String key : new String[] { MISHSupport.CONNECTION_TYPE, MISHSupport.CONNECTION_SERVER, MISHSupport.CONNECTION_PORT,
                MISHSupport.CONNECTION_SID, MISHSupport.CONNECTION_USERNAME, MISHSupport.CONNECTION_PASSWORD }) {
            MISHSupport.PREFERENCES.remove(key);
        }
        if (null != application) {
            application.resetMishConnectionData();
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestnaBaza.obrisi();
    }

    /** The till opened for today (the example file leaves its day closed). */
    private static Kasa otvorenaKasa() {
        KasaService kasaService = (KasaService) context.getBean("kasaService");
        Kasa kasa = kasaService.findBySifra("K1");
        kasa.setDatum(DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH));
        kasa.setGodina(Calendar.getInstance().get(Calendar.YEAR));
        kasa.setDozvoljenUnos(true);
        kasaService.save(kasa);
        return kasa;
    }

    private static Konobar ana(Kasa kasa) {
        return ((KonobarService) context.getBean("konobarService")).findByKasaSifra(kasa, "1");
    }

    /** A new bill at table 1 with one coffee. */
    private static Racun racunSKavom(Kasa kasa) {
        Konobar konobar = ana(kasa);
        Cjenik cjenik = ((CjenikService) context.getBean("cjenikService")).findByKasaSifra(kasa, "C1");
        AddRacunProcessor novi = (AddRacunProcessor) context.getBean("addRacunProcessor");
        novi.setKasa(kasa);
        novi.setKonobar(konobar);
        novi.setCjenik(cjenik);
        novi.setBasicStol(new BasicStol(1));
        novi.setBrojGostiju(1);
        novi.finish();
        Artikal kava = ((ArtikalService) context.getBean("artikalService")).findByKasaSifra(kasa, "1");
        AddStavkaProcessor stavka = (AddStavkaProcessor) context.getBean("addStavkaProcessor");
        stavka.setKasa(kasa);
        stavka.setKonobar(konobar);
        stavka.setRacun(novi.getRacun());
        stavka.setArtikalCjenika(((ArtikalService) context.getBean("artikalService")).findArtikalCjenika(cjenik, kava));
        stavka.setKolicina(BigDecimal.ONE);
        stavka.finish();
        return ((RacunService) context.getBean("racunService")).findById(novi.getRacun().getId());
    }

    /** Cash payment of the bill's total, as the payment function hands it to naplataRacunaProcessor. */
    private static void naplati(Kasa kasa, Racun racun) {
        VrstaNaplate gotovina = ((VrstaNaplateService) context.getBean("vrstaNaplateService")).findByKasaSifra(kasa, "G");
        NaplataRacuna naplata = new NaplataRacuna();
        naplata.setRacunId(racun.getId());
        naplata.setRedniBroj(1);
        naplata.setTotal(racun.getTotal());
        naplata.setSredstvoPlacanjaSifra(gotovina.getSifra());
        naplata.setSredstvoPlacanjaNaziv(gotovina.getNaziv());
        NaplataRacunaProcessor p = (NaplataRacunaProcessor) context.getBean("naplataRacunaProcessor");
        p.setKasa(kasa);
        p.setKonobar(ana(kasa));
        p.setRacun(racun);
        p.setCjenik(((CjenikService) context.getBean("cjenikService")).findByKasaSifra(kasa, "C1"));
        p.setNaplateRacuna(new ArrayList<>(Collections.singletonList(new NaplataDataHolder(naplata, gotovina))));
        p.finish();
    }

    /** The central database is configured as a connection of its own (NOVA_VEZA) to a server that is not there. */
    private static void novaVeza() {
        MISHSupport.setConnectionType(ConnectionType.NOVA_VEZA);
        MISHSupport.setServer("localhost");
        MISHSupport.setPort(Integer.parseInt(PORT_BEZ_SERVERA));
        MISHSupport.setSID("MISH");
        MISHSupport.setUsername("pos");
        MISHSupport.setPassword("pos");
        application.resetMishConnectionData();
    }

    private static <T extends Throwable> T uzrok(Throwable e, Class<T> klasa) {
        for (Throwable t = e; null != t; t = t.getCause()) {
            if (klasa.isInstance(t)) {
                return klasa.cast(t);
            }
        }
        throw new AssertionError("no " + klasa.getSimpleName() + " in " + e, e);
    }

    @Test
    public void prihvatMaticnihPodatakaIzDatotekeIzIzbornika() throws Exception {
        File datoteka = File.createTempFile("kasa-K1-", ".xml");
        datoteka.deleteOnExit();
        String xml = new String(Files.readAllBytes(TestnaBaza.primjer().toPath()), StandardCharsets.UTF_8);
        Files.write(datoteka.toPath(), xml.replace("Naziv=\"Kava\" KraciNaziv=\"Kava\"", "Naziv=\"Kava s mlijekom\" KraciNaziv=\"Kava\"")
                .replace("Cijena=\"1.5\"", "Cijena=\"1.8\"").getBytes(StandardCharsets.UTF_8));
        MISHSupport.PREFERENCES.put(MISHSupport.CONNECTION_MATICNI_FILE, datoteka.getAbsolutePath());

        // the menu function on a till without a MISH connection: the processor gets only the till
        assertTrue(!application.hasMishConnection());
        PodaciKaseImportProcessor prihvat = (PodaciKaseImportProcessor) context.getBean("podaciFileImportProcessor");
        prihvat.setKasa(application.getKasa());
        assertTrue(prihvat.canFinish());
        prihvat.finish();

        Kasa kasa = otvorenaKasa();
        ArtikalService artikalService = (ArtikalService) context.getBean("artikalService");
        Artikal kava = artikalService.findByKasaSifra(kasa, "1");
        assertEquals("Kava s mlijekom", kava.getNaziv());
        Cjenik cjenik = ((CjenikService) context.getBean("cjenikService")).findByKasaSifra(kasa, "C1");
        assertEquals(0, new BigDecimal("1.8").compareTo(artikalService.findArtikalCjenika(cjenik, kava).getCijena()));
    }

    /** A payment type switched off for the price list in the file is switched off on the till by the re-import. */
    @Test
    public void prihvatMaticnihPodatakaGasiVrstuNaplateCjenika() throws Exception {
        File datoteka = File.createTempFile("kasa-K1-", ".xml");
        datoteka.deleteOnExit();
        String xml = new String(Files.readAllBytes(TestnaBaza.primjer().toPath()), StandardCharsets.UTF_8);
        Files.write(datoteka.toPath(), xml.replace("<CjenikVrsteNaplate VrstaNaplateSifra=\"K\" Aktivno=\"true\"/>",
                "<CjenikVrsteNaplate VrstaNaplateSifra=\"K\" Aktivno=\"false\"/>").getBytes(StandardCharsets.UTF_8));
        VrstaNaplateService vrstaNaplateService = (VrstaNaplateService) context.getBean("vrstaNaplateService");
        Kasa kasa = otvorenaKasa();
        Cjenik cjenik = ((CjenikService) context.getBean("cjenikService")).findByKasaSifra(kasa, "C1");
        VrstaNaplate kartica = vrstaNaplateService.findByKasaSifra(kasa, "K");
        assertTrue(vrstaNaplateService.findCjenikVrstaNaplate(cjenik, kartica).isAktivno());
        try {
            for (File file : new File[] { datoteka, TestnaBaza.primjer() }) {
                MISHSupport.PREFERENCES.put(MISHSupport.CONNECTION_MATICNI_FILE, file.getAbsolutePath());
                PodaciKaseImportProcessor prihvat = (PodaciKaseImportProcessor) context.getBean("podaciFileImportProcessor");
                prihvat.setKasa(application.getKasa());
                prihvat.finish();
                // the example file switches it on again
                assertEquals(file != datoteka, vrstaNaplateService.findCjenikVrstaNaplate(cjenik, kartica).isAktivno());
            }
        } finally {
            otvorenaKasa();
        }
    }

    @Test
    public void novaVezaIdeNaSredisnjuBazuIPadaNaNjoj() throws Exception {
        novaVeza();
        assertTrue(application.hasMishConnection());
        // with a MISH connection the menu function runs podaciImportProcessor, which reads the central database
        PodaciKaseImportProcessor prihvat = (PodaciKaseImportProcessor) context.getBean("podaciImportProcessor");
        prihvat.setKasa(application.getKasa());
        try {
            prihvat.finish();
            fail("import from a central database that is not there");
        } catch (ServiceException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("Greška pri dohvatu"));
            // the new connection went to the configured Oracle server, not to the local PostgreSQL session
            SQLException veza = uzrok(expected, SQLException.class);
            assertTrue(veza.toString(), veza.getClass().getName().startsWith("java.sql.SQLRecoverable")
                    || veza.getMessage().contains("IO Error"));
        }
    }

    @Test
    public void prijenosRacunaUGasDoSredisnjegPoziva() throws Exception {
        Kasa kasa = otvorenaKasa();
        Racun racun = racunSKavom(kasa);
        naplati(kasa, racun);
        GastroUpdater gastroUpdater = (GastroUpdater) context.getBean("gastroUpdater");
        try {
            gastroUpdater.save(kasa, Collections.singletonList(((RacunService) context.getBean("racunService")).findById(racun.getId())));
            fail("GAS transfer without the central system");
        } catch (RuntimeException expected) {
            // the bill was converted up to the first look-up of its GAS codes on the central database
            ServiceException sredisnji = uzrok(expected, ServiceException.class);
            assertTrue(sredisnji.getMessage(), sredisnji.getMessage().startsWith("Greška pri dohvatu"));
        }
    }

    @Test
    public void prijenosRacunaUPkaDoSredisnjegPoziva() throws Exception {
        Assume.assumeTrue("bean mishSynchronizeProcessor not in the context", context.containsBean("mishSynchronizeProcessor"));
        Kasa kasa = otvorenaKasa();
        Racun racun = racunSKavom(kasa);
        naplati(kasa, racun);
        RacunService racunService = (RacunService) context.getBean("racunService");
        racun = racunService.findById(racun.getId());
        // a paid bill whose synchronisation with MISH is still open
        racun.setMishSyncPodaci("{}");
        racunService.save(racun);
        novaVeza();
        PrijenosRacunaPkaProcessor pka = (PrijenosRacunaPkaProcessor) context.getBean("prijenosRacunaPkaProcessor");
        pka.setKasa(kasa);
        pka.setRacuni(Collections.singletonList(racunService.findById(racun.getId())));
        pka.finish();
        assertEquals(0, pka.getBrojPrebacenihRacuna());
        assertEquals(1, pka.getFailedLogs().size());
        assertTrue(!racunService.findById(racun.getId()).isRacunMishSyncronized());
    }

    @Test
    public void naplataSUkljucenimTicketomProlaziBezSredisnjegSustava() throws Exception {
        Kasa kasa = otvorenaKasa();
        ParametriKaseService parametriKaseService = (ParametriKaseService) context.getBean("parametriKaseService");
        parametriKaseService.save(new ParametarKase(kasa.getId(), ParametarKaseType.TICKET, ParametarKaseKeyType.ENABLED, "1"));
        Racun racun = racunSKavom(kasa);

        // the ticket step of the payment function: TICKET enabled, no prepaid article codes
        CreateRacunInternetTicketProcessor ticket = (CreateRacunInternetTicketProcessor) context.getBean("createRacunInternetTicketProcessor");
        ticket.setIsFreeInternetTicket(parametriKaseService.isParametarKaseEnabledByKasa(kasa, ParametarKaseType.TICKET));
        ticket.setIsPrepaidInternetTicket(false);
        ticket.setKasa(kasa);
        ticket.setKonobar(ana(kasa));
        ticket.setRacun(racun);
        ticket.finish();
        assertNotNull(ticket.getPorukaGreske());
        assertTrue(ticket.getPorukaGreske(), ticket.getPorukaGreske().contains("Greška kod kreiranja internet ticketa"));
        assertTrue(((InternetTicketiService) context.getBean("internetTicketiService")).findAllByRacun(racun.getId()).isEmpty());

        naplati(kasa, racun);
        Racun naplacen = ((RacunService) context.getBean("racunService")).findById(racun.getId());
        assertTrue(!naplacen.isOtvoren());
        assertNull(naplacen.getMishSyncPodaci());
    }

    @Test
    public void dohvatLoyaltyClanaJavljaSvojuGresku() throws Exception {
        try {
            ((LoyaltyDataService) context.getBean("loyaltyDataService")).findClanByLoyaltyCardId("4711");
            fail("loyalty look-up without the central system");
        } catch (ServiceException expected) {
            assertEquals("Greška pri dohvatu člana loyalty programa", expected.getMessage());
        }
    }
}
