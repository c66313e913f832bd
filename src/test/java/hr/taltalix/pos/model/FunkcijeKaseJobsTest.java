/*
 * Drives the till's function beans end to end against a real database and Spring context that all
 * tests in the class share. setUp builds the fixture once: it imports the example till, adds price
 * list C2 with coffee at 1.00, adds a tip article "5" and its parameter, and adds two waiters with
 * different price lists and rights. Helpers create an order on a table, pay it in cash and locate
 * rows or Swing components. Because the database and the application are static, a test that
 * changes shared state puts it back in a finally block. The tests also use distinct table numbers.
 */
package hr.taltalix.pos.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.ApplicationUIManager;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.SecurityController;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.model.event.naplata.PostNaplataVanjskiSustavEvent;
import hr.taltalix.pos.model.event.naplata.PreNaplataListener;
import hr.taltalix.pos.model.event.naplata.PreNaplataPluginEvent;
import hr.taltalix.pos.model.functionarguments.builders.impl.PrepaidFunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PrepaidFunctionArguments;
import hr.taltalix.pos.model.impl.NaplataNapojniceProcessor;
import hr.taltalix.pos.ui.NapojnicaPanel;
import hr.taltalix.pos.ui.listpanel.ListPanelModel;
import hr.taltalix.pos.ui.listpanel.ListPanelModelNaplaceniRacuniImpl;
import hr.taltalix.pos.ui.listpanel.ListPanelModelNarudzbeImpl;
import hr.taltalix.pos.ui.naplata.NaplataPluginPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;

import org.apache.commons.lang.time.DateUtils;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * The till's desktop functions (FUNKCIJA_ beans) run through a waiter's RacuniController of the real
 * Spring context (pos-data-context.xml + pos-app-context.xml, beans lazy as in PrviStartKaseTest) on a
 * new PostgreSQL database built by the updater. The till comes in from the README's example file
 * (primjer/kasa-K1.xml) through the program's import; a second price list C2 and a second waiter Ivo
 * (only C1, few rights) are added through the services. Functions that open a dialog are run up to
 * the dialog: the test calls the step their dialog's OK runs.
 * Needs -Dpos.test.db.url, -Dpos.test.db.user, -Dpos.test.db.password (see PrviStartKaseTest).
 */
public class FunkcijeKaseJobsTest {

    /**
     * Created once in setUp and shared by every test; all tests see the same database rows and the
     * same KagApplication.
     */
    private static GenericXmlApplicationContext context;
    private static KagApplication application;
    private static Kasa kasa;
    private static Konobar ana, ivo;
    private static Cjenik c1, c2;

    @BeforeClass
    public static void setUp() throws Exception {
        // The database is created before the context is loaded from it.
        TestnaBaza.stvori("funkcije");
        context = TestnaBaza.ucitaj("pos-app-context.xml");
        // the Gantner plug-in the till looks for (payment plug-in type 123)
        context.registerBeanDefinition("gantnerPlugin", new org.springframework.beans.factory.support.RootBeanDefinition(GantnerPlugin.class));
        // refresh runs after the extra bean definition is registered, so the context creates the
        // plug-in together with the XML beans.
        context.refresh();
        application = (KagApplication) bean("kagApplication");

        kasa = TestnaBaza.uveziPrimjer();
        KasaService kasaService = (KasaService) bean("kasaService");
        // The till date is today truncated to midnight; the date-selection test compares against
        // this value and the day before it.
        kasa.setDatum(DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH));
        kasa.setGodina(Calendar.getInstance().get(Calendar.YEAR));
        kasa.setDozvoljenUnos(true);
        kasa.setDozvoljenRad(true);
        kasaService.save(kasa);

        CjenikService cjenikService = (CjenikService) bean("cjenikService");
        KonobarService konobarService = (KonobarService) bean("konobarService");
        // C1 comes from the imported example; C2 is created here.
        c1 = cjenikService.findByKasaSifra(kasa, "C1");
        c2 = new Cjenik();
        c2.setKasaId(kasa.getId());
        c2.setSifra("C2");
        c2.setNaziv("Happy hour");
        c2.setAktivno(true);
        cjenikService.save(c2);
        // Article "1" on C1 serves as the template for C2's coffee, which reuses its article and
        // cost centre at price 1.00.
        ArtikalCjenika kava = ((ArtikalCjenikaService) bean("artikalCjenikaService")).findByKasaCjenikAndArtikal(kasa.getId(), "C1", "1");
        ArtikalCjenika kavaC2 = new ArtikalCjenika();
        kavaC2.setCjenikId(c2.getId());
        kavaC2.setArtikal(kava.getArtikal());
        // The price-list test expects a one-coffee bill to total exactly this amount after the
        // switch to C2.
        kavaC2.setCijena(new BigDecimal("1.00"));
        kavaC2.setMjestoTroska(kava.getMjestoTroska());
        kavaC2.setAktivno(true);
        ((ArtikalCjenikaService) bean("artikalCjenikaService")).save(kavaC2);
        // tips go on the bill as an item of article 5 (RAD_S_NAPOJNICOM/SIFRA_PROIZVODA), a till without fiscalisation
        Artikal napojnica = new Artikal();
        napojnica.setKasaId(kasa.getId());
        napojnica.setSifra("5");
        napojnica.setNaziv("Napojnica");
        napojnica.setKraciNaziv("Napojnica");
        napojnica.setIzmjenjivaCijena(true);
        napojnica.setPoreznaGrupa(kava.getArtikal().getPoreznaGrupa());
        napojnica.setIdKalkulacije(1L);
        ((ArtikalService) bean("artikalService")).save(napojnica);
        ArtikalCjenika napojnicaC1 = new ArtikalCjenika();
        napojnicaC1.setCjenikId(c1.getId());
        napojnicaC1.setArtikal(napojnica);
        // The tip article is listed at zero and has a changeable price, so the tip amount comes
        // from the dialog.
        napojnicaC1.setCijena(BigDecimal.ZERO);
        napojnicaC1.setMjestoTroska(kava.getMjestoTroska());
        napojnicaC1.setAktivno(true);
        ((ArtikalCjenikaService) bean("artikalCjenikaService")).save(napojnicaC1);
        hr.taltalix.pos.data.persistence.ParametriKaseService parametri = (hr.taltalix.pos.data.persistence.ParametriKaseService) bean("parametriKaseService");
        ParametarKase sifraNapojnice = parametri.findByKasaTypeAndKey(kasa, ParametarKaseType.RAD_S_NAPOJNICOM, ParametarKaseKeyType.SIFRA_PROIZVODA);
        sifraNapojnice.setIdKase(kasa.getId());
        sifraNapojnice.setTip(ParametarKaseType.RAD_S_NAPOJNICOM);
        sifraNapojnice.setKey(ParametarKaseKeyType.SIFRA_PROIZVODA);
        // The parameter value is the code "5" of the tip article saved above.
        sifraNapojnice.setValue("5");
        parametri.save(sifraNapojnice);
        VrstaNaplateService vrstaNaplateService = (VrstaNaplateService) bean("vrstaNaplateService");
        // Cash (code "G", the same type that naplati uses) is also made available on C2.
        vrstaNaplateService.saveVrstaNaplate(c2, vrstaNaplateService.findByKasaSifra(kasa, "G"));

        // Ana, the imported waiter "1", gets C2 in addition to C1, so the tests expect two price
        // lists for her and one for Ivo.
        ana = konobarService.findByKasaSifra(kasa, "1");
        konobarService.save(ana, c2);
        prava(ana, "STORNO_NARUDZBE", "STORNO_RACUNA", "DOPUSTEN_RUCNI_ODABIR_GOSTA", "RUCNI_UNOS_NEGATIVNE_KOLICINE");
        ivo = new Konobar();
        ivo.setKasaId(kasa.getId());
        ivo.setSifra("2");
        ivo.setIme("Ivo");
        ivo.setLozinka("2222");
        ivo.setAktivno(true);
        konobarService.save(ivo);
        konobarService.save(ivo, c1);
        // Ivo has none of Ana's cancel, manual-guest or negative-quantity rights, which the rights
        // test checks.
        prava(ivo, "RAD_NA_KASI", "IZRADA_RACUNA", "NAPLATA");

        // the juice stands as the Gantner ticket article of this till
        ((ParametarService) bean("parametarService")).saveOrUpdate("GART_QRCODE", "3");
        // The static kasa is taken back from the controller after setKasa. Later changes made
        // through kasa, such as the automatic-orders flag, act on the object the controller
        // returns.
        application.setKasa(kasaService.findBySifra("K1"));
        kasa = application.getKasaController().getKasa();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestnaBaza.obrisi();
    }

    /**
     * One AkcijaKonobara is built per action code and all are saved in one call; a test also uses
     * this to add a right mid-run.
     */
    private static void prava(Konobar konobar, String... akcije) {
        java.util.List<AkcijaKonobara> dozvole = new ArrayList<>();
        for (String akcija : akcije) {
            AkcijaKonobara a = new AkcijaKonobara();
            a.setKonobarId(konobar.getId());
            a.setSifraAkcije(akcija);
            dozvole.add(a);
        }
        ((hr.taltalix.persistence.AkcijaKonobaraService) bean("akcijaKonobaraService")).saveAll(dozvole);
    }

    private static Object bean(String name) {
        return context.getBean(name);
    }

    /**
     * Each call goes through the shared security controller; after a log-off the same waiter gets
     * a different controller.
     */
    private static RacuniController controller(Konobar konobar) {
        return application.getKasaController().getSecurityController().getRacuniController(konobar);
    }

    @SuppressWarnings("unchecked")
    private static <F> F funkcija(String sifra) {
        return (F) application.getKasaController().getFunkcija(sifra, "FUNKCIJA");
    }

    private static RacunService racunService() {
        return (RacunService) bean("racunService");
    }

    /** A new order of the waiter on the table, made as the bill screen's new-order button does, with items by article code. */
    private static Racun narudzba(RacuniController controller, int stol, String... artikli) {
        // The controller switches to open-order mode first, so createRacun makes a new open order.
        controller.setOtvoreniRacuniMode();
        controller.createRacun("FUNKCIJA", 1);
        Racun racun = controller.getRacun();
        for (String artikal : artikli) {
            // Every article is added with quantity 1, so a bill's total is the sum of its
            // articles' C1 prices.
            controller.addStavka(artikal, BigDecimal.ONE);
        }
        ((DodajStoluFunkcija) funkcija("DODAVANJE_STOLU")).dodajStolu(controller, new BasicStol(stol, 0));
        // The bill is re-read from the database so the caller sees stored values such as the table
        // and the total.
        return racunService().findById(racun.getId());
    }

    /**
     * Pays the whole bill in one cash payment with ordinal 1, using the price list the controller
     * reports for the bill.
     */
    private static void naplati(Konobar konobar, Racun racun) {
        NaplataRacuna naplata = new NaplataRacuna();
        naplata.setRacunId(racun.getId());
        naplata.setRedniBroj(1);
        naplata.setTotal(racun.getTotal());
        VrstaNaplate gotovina = ((VrstaNaplateService) bean("vrstaNaplateService")).findByKasaSifra(kasa, "G");
        NaplataRacunaProcessor p = (NaplataRacunaProcessor) bean("naplataRacunaProcessor");
        p.setKasa(kasa);
        p.setKonobar(konobar);
        p.setRacun(racun);
        p.setCjenik(application.getKasaController().getCjenikByRacunId(racun.getId()));
        p.setNaplateRacuna(new ArrayList<>(Collections.singletonList(new NaplataDataHolder(naplata, gotovina))));
        p.finish();
    }

    private static void assertIznos(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "3.5" equals 3.50; the message shows both values.
        assertEquals(expected + " != " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    // ------------------------------------------------------------------ the functions

    @Test
    public void izborRacunaOtvorenihIZatvorenihPoDatumu() throws Exception {
        RacuniController anin = controller(ana);
        // Table 11 gets article 1 and table 12 gets article 2; each test uses its own tables.
        Racun prvi = narudzba(anin, 11, "1");
        Racun drugi = narudzba(anin, 12, "2");
        IzborRacunaFunkcija izbor = funkcija("IZBOR_RACUNA");

        // the order number button: the open orders (of all tables), the chosen one becomes the current bill
        anin.unsetStolFilter();
        anin.setOtvoreniRacuniMode();
        ListPanelModel<?> otvoreni = izbor.createListPanelModel(anin);
        assertTrue(otvoreni instanceof ListPanelModelNarudzbeImpl);
        // redak picks the model's own row object for prvi, which odaberi then makes the current
        // bill.
        izbor.odaberi(anin, redak(otvoreni, prvi));
        assertEquals(prvi.getId(), anin.getRacun().getId());

        // the bill number button: closed bills with their payments
        naplati(ana, prvi);
        // After prvi is paid, closed mode makes the list model switch to paid bills, whose rows
        // are RacunSNaplatom; redak handles that row type.
        anin.executeFunkcija("ZATVORENI_RACUNI", "FUNKCIJA");
        ListPanelModel<?> naplaceni = izbor.createListPanelModel(anin);
        assertTrue(naplaceni instanceof ListPanelModelNaplaceniRacuniImpl);
        izbor.odaberi(anin, redak(naplaceni, prvi));
        assertEquals(prvi.getId(), anin.getRacun().getId());

        // the till-date button: another day's closed bills, then today's again
        IzborDatumaZaPregledRacunaFunkcija datum = funkcija("IZBOR_DATUMA_ZA_PREGLED_RACUNA");
        assertTrue(datum.isEnabled(anin));
        // The new database has no bills on the day before the till date, so the list is empty;
        // switching back to the till date brings prvi back.
        datum.postaviDatum(anin, DateUtils.addDays(kasa.getDatum(), -1));
        assertTrue(anin.isZatvoreniRacuniMode());
        assertTrue(anin.getRacuni().isEmpty());
        datum.postaviDatum(anin, kasa.getDatum());
        assertTrue(anin.getRacuni().stream().anyMatch(r -> r.getId().equals(prvi.getId())));

        // back to the open orders
        anin.executeFunkcija("OTVORENI_RACUNI", "FUNKCIJA");
        assertTrue(anin.isOtvoreniRacuniMode());
        assertTrue(anin.getRacuni().stream().anyMatch(r -> r.getId().equals(drugi.getId())));
        // Once in open mode, neither returning to open orders nor choosing a date for closed bills
        // is offered.
        assertFalse(anin.canExecuteFunkcija("OTVORENI_RACUNI", "FUNKCIJA"));
        assertFalse(anin.canExecuteFunkcija("IZBOR_DATUMA_ZA_PREGLED_RACUNA", "FUNKCIJA"));
    }

    @Test
    public void stolBrojGostijuINapomenaNarudzbe() throws Exception {
        RacuniController anin = controller(ana);
        Racun racun = narudzba(anin, 7, "1");
        // The table set through the table function is stored on the bill.
        assertEquals(Integer.valueOf(7), racun.getStol());
        ((BrojGostijuFunkcija) funkcija("BROJ_GOSTIJU")).postaviBrojGostiju(anin, 4);
        // the note function, also asked for by the payment for price lists that need a note
        NapomenaNaNarudzbuFunkcija napomena = funkcija("NAPOMENA");
        assertTrue(napomena.isEnabled(anin));
        napomena.spremiNapomenu(anin, anin.getRacun(), "bez leda", false);
        // The bill is re-read to confirm that both the guest count and the note were persisted.
        Racun procitan = racunService().findById(racun.getId());
        assertEquals(Integer.valueOf(4), procitan.getBrojGostiju());
        assertEquals("bez leda", procitan.getNapomena());
    }

    @Test
    public void odabirCjenikaNudiSamoKonobaroveCjenike() throws Exception {
        OdabirCjenikaFunkcija odabir = funkcija("ODABIR_CJENIKA");
        RacuniController ivin = controller(ivo);
        // Ivo is linked only to C1; Ana's list also includes C2.
        assertEquals(Collections.singletonList(c1), odabir.getCjenici(ivin));
        RacuniController anin = controller(ana);
        Racun racun = narudzba(anin, 8, "1");
        assertTrue(odabir.getCjenici(anin).contains(c2));
        // the chosen price list goes on the bill
        try {
            // Switching the bill to C2 reprices its one coffee to C2's 1.00.
            anin.setCjenik(c2, "FUNKCIJA");
            assertIznos("1.00", racunService().findById(racun.getId()).getTotal());
        } finally {
            // The controller is shared, so C1 is restored; the other tests' totals assume C1
            // prices.
            anin.setCjenik(c1, "FUNKCIJA");
        }
    }

    @Test
    public void odjavaIPrijava() throws Exception {
        SecurityController security = application.getKasaController().getSecurityController();
        Konobar marko = new Konobar();
        marko.setKasaId(kasa.getId());
        marko.setSifra("3");
        marko.setIme("Marko");
        marko.setLozinka("3333");
        marko.setAktivno(true);
        ((KonobarService) bean("konobarService")).save(marko);
        RacuniController markov = security.getRacuniController(marko);
        // without a window (no waiter tab) the log-off only releases his controller
        markov.executeFunkcija("LOGOUT", "FUNKCIJA");
        // The comparison is by reference: after LOGOUT a new controller stands for the same
        // waiter.
        assertFalse(markov == security.getRacuniController(marko));
        // the log-on screen needs the window's tabs: here the function refuses instead of missing
        try {
            security.getRacuniController(marko).prijava();
            fail("no log-on screen without a window");
        } catch (UserException e) {
            // Only the start of the message is compared, against the Funkcije bundle text.
            assertTrue(e.getMessage().startsWith(UtilitiesText.getResourceBundleForName("Funkcije").getString("error.nijeMoguceIzvrsitiFunkciju")));
        }
    }

    @Test
    public void mishPrepaidDodajePrepaidArtiklKartice() throws Exception {
        RacuniController anin = controller(ana);
        narudzba(anin, 9, "1");
        // Without a card number, the prepaid function cannot run.
        PrepaidFunctionArguments bezKartice = PrepaidFunctionArgumentsBuilder.getInstance().setPrepaidActionType(Stavka.PREPAID).createArguments();
        assertFalse(anin.canExecuteFunkcija("MISH_PREPAID", "FUNKCIJA", bezKartice));
        PrepaidFunctionArguments kartica = PrepaidFunctionArgumentsBuilder.getInstance().setPrepaidActionType(Stavka.PREPAID)
                .withCardNumber("4711").setRacun(anin.getRacun()).createArguments();
        // With a card number and a bill it can run, so the failure below comes from the function
        // itself.
        assertTrue(anin.canExecuteFunkcija("MISH_PREPAID", "FUNKCIJA", kartica));
        // the till's price list has no prepaid article: nothing to add
        try {
            anin.executeFunkcija("MISH_PREPAID", "FUNKCIJA", kartica);
            fail("no prepaid article");
        } catch (UserException e) {
            // The failed run adds nothing; the order still has only its coffee.
            assertEquals(1, anin.getStavke().size());
        }
    }

    @Test
    public void slanjeUlaznicaUGatJednomPoRacunu() throws Exception {
        RacuniController anin = controller(ana);
        // Article "3" is the ticket article set through GART_QRCODE in setUp; the bill on table 14
        // has only coffee.
        Racun sUlaznicom = narudzba(anin, 13, "3");
        Racun bezUlaznice = narudzba(anin, 14, "1");
        naplati(ana, sUlaznicom);
        naplati(ana, bezUlaznice);
        // POSLANI is static and collects across tests, so it is cleared before counting.
        GantnerPlugin.POSLANI.clear();
        anin.executeFunkcija("SLANJE_ULAZNICA_GAT", "FUNKCIJA");
        // Of the two paid bills, only the one with a ticket article is passed to the plug-in, and
        // that bill is flagged as sent.
        assertEquals(Collections.singletonList(sUlaznicom.getId()), GantnerPlugin.POSLANI);
        assertTrue(racunService().findById(sUlaznicom.getId()).isPoslanoVanjskiSustav());
        // sent once: the next run (e.g. the next opening of the till) does not send it again
        anin.executeFunkcija("SLANJE_ULAZNICA_GAT", "FUNKCIJA");
        assertEquals(1, GantnerPlugin.POSLANI.size());
    }

    @Test
    public void uvjetniIspisNarudzbiSamoSAutomatskimNarudzbama() throws Exception {
        RacuniController ivin = controller(ivo);
        // The bill and its item are built directly through the processors with poslanaNarudzba
        // false, so the order counts as not yet sent.
        AddRacunProcessor noviRacun = (AddRacunProcessor) bean("addRacunProcessor");
        noviRacun.setKasa(kasa);
        noviRacun.setKonobar(ivo);
        noviRacun.setCjenik(c1);
        noviRacun.setBasicStol(new BasicStol(15));
        noviRacun.finish();
        AddStavkaProcessor stavka = (AddStavkaProcessor) bean("addStavkaProcessor");
        stavka.setKasa(kasa);
        stavka.setKonobar(ivo);
        stavka.setRacun(noviRacun.getRacun());
        stavka.setArtikalCjenika(application.getKasaController().getArtikalCjenikaBySifra(c1, "1"));
        stavka.setKolicina(BigDecimal.ONE);
        stavka.setPoslanaNarudzba(false);
        stavka.finish();
        StavkaService stavkaService = (StavkaService) bean("stavkaService");
        try {
            kasa.setAutomatskeNarudzbe(false);
            // Run from the menu with automatic orders off, the conditional print leaves the item
            // unsent.
            ivin.executeFunkcija("UVIJETNI_ISPIS_NARUDZBI", "FUNKCIJA");
            assertFalse(stavkaService.findById(stavka.getStavka().getId()).isPoslanaNarudzba());
            // the Orderman asks for it when the waiter leaves the order
            kasa.setAutomatskeNarudzbe(true);
            // The same function, called from the Orderman source with automatic orders on, marks
            // the item as sent.
            ivin.executeFunkcija("UVIJETNI_ISPIS_NARUDZBI", "OMAN");
            assertTrue(stavkaService.findById(stavka.getStavka().getId()).isPoslanaNarudzba());
        } finally {
            // kasa is shared with the controller, so the flag is switched off again even when an
            // assertion fails.
            kasa.setAutomatskeNarudzbe(false);
        }
    }

    @Test
    public void pravaRucnogOdabiraGostaINegativneKolicine() throws Exception {
        KonobarService konobarService = (KonobarService) bean("konobarService");
        java.util.Set<String> anina = new java.util.HashSet<>();
        // The allowed actions are collected by name, so the checks do not depend on their order.
        for (AkcijaKase akcija : konobarService.findDozvoljeneAkcije(ana)) {
            anina.add(akcija.getName());
        }
        assertTrue(anina.contains("DOPUSTEN_RUCNI_ODABIR_GOSTA"));
        assertTrue(anina.contains("RUCNI_UNOS_NEGATIVNE_KOLICINE"));
        for (AkcijaKase akcija : konobarService.findDozvoljeneAkcije(ivo)) {
            // None of Ivo's allowed actions start with RUCNI or DOPUSTEN.
            assertFalse(akcija.getName().startsWith("RUCNI") || akcija.getName().startsWith("DOPUSTEN"));
        }
    }

    // ------------------------------------------------------------------ the rules

    @Test
    public void konobarVidiSamoSvojeCjenike() throws Exception {
        assertEquals(Collections.singletonList(c1), new IzradaRacunaPanelModel(application, controller(ivo)).getCjenici());
        // Ana has both C1 and C2.
        assertEquals(2, new IzradaRacunaPanelModel(application, controller(ana)).getCjenici().size());
    }

    /** A bill on a price list the till no longer has among its active ones (made inactive) can still be selected. */
    @Test
    public void racunNaNeaktivnomCjenikuSeOdabire() throws Exception {
        // A separate waiter keeps Ana's and Ivo's controllers out of this test.
        Konobar lea = new Konobar();
        lea.setKasaId(kasa.getId());
        lea.setSifra("4");
        lea.setIme("Lea");
        lea.setLozinka("4444");
        lea.setAktivno(true);
        ((KonobarService) bean("konobarService")).save(lea);
        ((KonobarService) bean("konobarService")).save(lea, c1);
        prava(lea, "RAD_NA_KASI", "IZRADA_RACUNA");
        RacuniController lein = controller(lea);
        Racun racun = narudzba(lein, 20, "1");
        Cjenik stari = new Cjenik();
        stari.setKasaId(kasa.getId());
        stari.setSifra("C3");
        stari.setNaziv("Stari cjenik");
        stari.setAktivno(false);
        ((CjenikService) bean("cjenikService")).save(stari);
        // The bill is moved to the inactive C3 through the service alone, bypassing the
        // controller.
        racun.setCjenikId(stari.getId());
        racunService().save(racun);
        lein.setRacun(racunService().findById(racun.getId()), true);
        assertEquals(racun.getId(), lein.getRacun().getId());
    }

    @Test
    public void zaslonVracenNakonPrijaveOpetPratiRacune() throws Exception {
        RacuniController anin = controller(ana);
        IzradaRacunaPanelModel model = new IzradaRacunaPanelModel(application, anin);
        // the log-on screen releases the waiter's screen (the model leaves its controller) ...
        model.removeAllListeners();
        // ... and his next log-on gives the same screen its listeners back
        java.util.List<Object> racuni = new ArrayList<>();
        // The listener is added after removeAllListeners; the new order then has to reach it as a
        // racun.changed event from the controller.
        model.addPropertyChangeListener("racun.changed", e -> racuni.add(e.getNewValue()));
        Racun racun = narudzba(anin, 19, "1");
        assertTrue(racuni.stream().anyMatch(r -> r instanceof Racun && racun.getId().equals(((Racun) r).getId())));
        // Removed again so later work on Ana's shared controller does not feed this model.
        model.removeAllListeners();
    }

    @Test
    public void sifraUpisanaTipkovnicomDodajeArtikal() throws Exception {
        RacuniController anin = controller(ana);
        // An empty open bill is created first so the typed code has a bill to add to.
        anin.setOtvoreniRacuniMode();
        anin.createRacun("FUNKCIJA", 1);
        IzradaRacunaPanelModel model = new IzradaRacunaPanelModel(application, anin);
        // a code search typed on the keyboard: the prefix and the article's number, then Enter
        for (char c : "/s/1\n".toCharArray()) {
            // Each character goes in as one keystroke; the newline acts as Enter and triggers the
            // search.
            model.keyTyped(c);
        }
        // The listeners are removed before the assertions, which read the controller directly.
        model.removeAllListeners();
        assertEquals(1, anin.getStavke().size());
        assertEquals("1", anin.getStavke().iterator().next().getSifra());
    }

    @Test
    public void spajanjeIzMenijaProlaziProvjere() throws Exception {
        // On a machine with a display a real dialog would open and wait. Headless, Swing throws
        // HeadlessException when the dialog is created, which marks the point the function
        // reached.
        Assume.assumeTrue("the merge dialog needs a headless test machine to stop at", GraphicsEnvironment.isHeadless());
        RacuniController anin = controller(ana);
        narudzba(anin, 16, "1");
        // a menu button gives no bills in the arguments: the checks pass and the choice dialog opens
        try {
            anin.executeFunkcija("SPAJANJE_NARUDZBI", "FUNKCIJA");
            fail("the merge dialog was not reached");
        } catch (HeadlessException expected) {
            // the dialog
        }
    }

    @Test
    public void rezervacijeIzMenijaOtvarajuPregled() throws Exception {
        Assume.assumeTrue("the reservations dialog needs a headless test machine to stop at", GraphicsEnvironment.isHeadless());
        RacuniController anin = controller(ana);
        // menu buttons give no reservation: both open the overview where it is chosen
        for (String funkcija : new String[] { "KONZUMACIJA_REZERVACIJE_STOLA", "AZURIRANJE_REZERVACIJE_STOLA" }) {
            try {
                anin.executeFunkcija(funkcija, "FUNKCIJA");
                fail(funkcija + " did not open the reservations");
            } catch (HeadlessException expected) {
                // the overview dialog
            }
        }
    }

    @Test
    public void razdvajanjeNakonSpajanjaRazlikujeStavke() throws Exception {
        RacuniController anin = controller(ana);
        // Both orders are on table 17, so they can be merged: articles 1 and 2 on one bill, juice
        // 3 on the other.
        Racun prvi = narudzba(anin, 17, "1", "2");
        Racun drugi = narudzba(anin, 17, "3");
        ((SpajanjeRacunaFunkcija) funkcija("SPAJANJE_NARUDZBI")).spojiRacune(java.util.Arrays.asList(prvi, drugi), anin);
        Racun spojen = racunService().findById(prvi.getId());
        // Worked totals: coffee and article 2 make 3.50, and the juice 3.00, so the merged bill is
        // 6.50.
        assertIznos("6.50", spojen.getTotal());
        java.util.List<Stavka> stavke = ((StavkaService) bean("stavkaService")).findValidneStavke(spojen);
        // After the merge, the three items keep distinct ordinal numbers.
        assertEquals(3, stavke.stream().map(Stavka::getRedniBroj).distinct().count());

        // the juice goes to a new bill, as the split dialog's OK does
        Stavka sok = stavke.stream().filter(st -> "3".equals(st.getSifra())).findFirst().get();
        anin.setRacun(spojen, true);
        // razdvoji is private, so it is reached by reflection with the controller, all the bill's
        // items and the items to move.
        java.lang.reflect.Method razdvoji = RazdvajanjeRacunaFunkcijaDesktop.class.getDeclaredMethod("razdvoji", RacuniController.class, java.util.Collection.class, java.util.Collection.class);
        razdvoji.setAccessible(true);
        razdvoji.invoke(funkcija("RAZDVAJANJE_NARUDZBE"), anin, stavke, Collections.singletonList(sok));
        assertIznos("3.50", racunService().findById(prvi.getId()).getTotal());
        // The split-off bill is Ana's most recent open one and carries the juice's 3.00.
        Racun novi = racunService().findLastOtvoreni(kasa, ana);
        assertIznos("3.00", novi.getTotal());
    }

    @Test
    public void napojnicaSTipkovniceIPohranaIznosa() throws Exception {
        RacuniController anin = controller(ana);
        // Articles 1 and 2 total 3.50, which is also the tip dialog's base.
        Racun racun = narudzba(anin, 18, "1", "2");
        naplati(ana, racun);
        VrstaNaplate gotovina = ((VrstaNaplateService) bean("vrstaNaplateService")).findByKasaSifra(kasa, "G");

        // the tip dialog's total of a bill without prepaid is the bill's total
        assertIznos("3.50", racun.getTotalForNapojnica());
        // "2,00" as the on-screen keypad writes it into the tip field is 2.00
        NapojnicaPanel panel = NapojnicaPanel.getNapojnicaPanel(new ApplicationUIManager(), racun.getTotalForNapojnica(), "1",
                Collections.singletonList(gotovina), BigDecimal.ZERO, gotovina, null, null);
        // The first JFormattedTextField found depth-first in the panel is taken as the tip field.
        JFormattedTextField iznos = komponenta(panel.getMainPanel(), JFormattedTextField.class);
        iznos.setText("2,00");
        // commitEdit parses the comma-decimal text into the field's value.
        iznos.commitEdit();
        assertIznos("2.00", panel.getNapojnicaObjekt().getIznosNapojnice());

        // a late tip on a bill fiscalised before is stored on the bill (napojnica_iznos)
        Racun fiskaliziran = racunService().findById(racun.getId());
        // A JIR is set on the stored bill so the tip is booked on an already fiscalised bill.
        fiskaliziran.setJir("jir-" + racun.getId());
        racunService().save(fiskaliziran);
        NaplataNapojniceProcessor napojnica = (NaplataNapojniceProcessor) bean("naplataFiskalneNapojniceProcessor");
        napojnica.setKasa(kasa);
        napojnica.setKonobar(ana);
        napojnica.setRacun(racunService().findById(racun.getId()));
        napojnica.setRacunControler(anin);
        napojnica.setIznosNapojnice(panel.getNapojnicaObjekt().getIznosNapojnice());
        napojnica.setVrstaNaplate(gotovina);
        napojnica.finish();
        assertIznos("2.00", racunService().findById(racun.getId()).getNapojnicaIznos());
    }

    /** The tip dialog's percentage buttons read "10%", with no decimal comma before the sign. */
    @Test
    public void postotakNapojniceNaTipki() throws Exception {
        NapojnicaPanel panel = NapojnicaPanel.getNapojnicaPanel(new ApplicationUIManager(), new BigDecimal("20.00"), "1", null,
                Collections.singletonList(new BigDecimal("10")));
        assertEquals("10%", komponenta(panel.getMainPanel(), JButton.class).getText());
    }

    /** The payment dialog's tip field reads back what it shows: 0,50 is 0.50, and a zero tip is no tip. */
    @Test
    public void iznosNapojnicePriNaplati() throws Exception {
        JFormattedTextField napojnica = new JFormattedTextField();
        // A standalone field with the currency formatter, as on the payment dialog, with no panel
        // around it.
        napojnica.setFormatterFactory(hr.taltalix.common.utilities.TextFormatter.CURRENCY_FACTORY);
        napojnica.setValue(new BigDecimal("0.50"));
        assertIznos("0.50", hr.taltalix.common.utilities.TextFormatter.currency2BigDecimal(napojnica.getText()));
        napojnica.setValue(BigDecimal.ZERO);
        // Zero is shown exactly as the currency formatter writes zero.
        assertEquals(hr.taltalix.common.utilities.TextFormatter.getCurrency(BigDecimal.ZERO), napojnica.getText());
    }

    /** A tip with no bill on the screen is refused with the function's message. */
    @Test
    public void napojnicaBezRacunaNijeMoguca() throws Exception {
        RacuniController ivin = controller(ivo);
        // The bill is cleared so DODAJ_NAPOJNICU has no bill to work on.
        ivin.setRacun(null, true);
        try {
            ((Funkcija<?, ?>) funkcija("DODAJ_NAPOJNICU")).execute(ivin);
            fail("tip without a bill");
        } catch (UserException e) {
            assertTrue(e.getMessage().startsWith(UtilitiesText.getResourceBundleForName("Funkcije").getString("error.nijeMoguceIzvrsitiFunkciju")));
        }
    }

    /** A menu button runs its function only for a waiter it is enabled for: Ivo has no WELLNESS_CLEAR_CARD, Ana has. */
    @Test
    public void gumbIzbornikaPoPravuKonobara() throws Exception {
        Assume.assumeTrue("the wristband prompt needs a headless test machine to stop at", GraphicsEnvironment.isHeadless());
        MenuFunkcija reset = new MenuFunkcija("WELLNESS_RESET_CARD");
        try {
            new IzradaRacunaPanelModel(application, controller(ivo)).executeMenuFunkcija(reset);
            fail("Ivo reset the wristband");
        } catch (UserException e) {
            // This refusal carries the Racun bundle message, not the Funkcije one.
            assertTrue(e.getMessage().startsWith(UtilitiesText.getResourceBundleForName("Racun").getString("error.nijeMoguceIzvrsitiFunkciju")));
        }
        // With the right added, Ana passes the check and reaches the prompt, which headless Swing
        // turns into HeadlessException.
        prava(ana, "WELLNESS_CLEAR_CARD");
        try {
            new IzradaRacunaPanelModel(application, controller(ana)).executeMenuFunkcija(reset);
            fail("the wristband prompt was not reached");
        } catch (HeadlessException expected) {
            // "Ubacite narukvicu/karticu!"
        }
    }

    /** The list row standing for the bill. */
    private static Object redak(ListPanelModel<?> model, Racun racun) {
        for (int row = 0; row < model.getModel().getRowCount(); row++) {
            Object value = model.getValueAtRow(row);
            // Paid-bill lists hold RacunSNaplatom rows and open-order lists hold Racun rows; the
            // bill id is taken from whichever type the row has.
            long id = value instanceof RacunSNaplatom ? ((RacunSNaplatom) value).getIdRacuna() : ((Racun) value).getId();
            if (racun.getId() == id) {
                return value;
            }
        }
        // A missing bill fails the test and names the bill's id.
        throw new AssertionError("bill " + racun.getId() + " is not listed");
    }

    /**
     * The search is depth-first in component order. A Container that itself matches klasa is
     * returned before its children are searched; null means no match anywhere.
     */
    private static <T> T komponenta(Container container, Class<T> klasa) {
        for (Component component : container.getComponents()) {
            if (klasa.isInstance(component)) {
                return klasa.cast(component);
            }
            if (component instanceof Container) {
                T nadjena = komponenta((Container) component, klasa);
                if (null != nadjena) {
                    return nadjena;
                }
            }
        }
        return null;
    }

    /** The Gantner plug-in (payment plug-in type 123) as the till finds it: it records the bills passed on to it. */
    public static class GantnerPlugin extends PreNaplataListener {
        /**
         * Static, so each bill id the plug-in receives stays here until a test clears the list.
         */
        static final java.util.List<Long> POSLANI = new ArrayList<>();

        public GantnerPlugin() {
            setTip(VrstaNaplate.GANTNER_PLUGIN);
        }

        @Override
        public void onApplicationEvent(org.springframework.context.ApplicationEvent event) {
            // Only external-system post-payment events for "GANTNER" are recorded; every event is
            // still passed to the superclass.
            if (event instanceof PostNaplataVanjskiSustavEvent && "GANTNER".equals(((PostNaplataVanjskiSustavEvent) event).getPlugin())) {
                POSLANI.add(((PostNaplataVanjskiSustavEvent) event).getRacun().getId());
            }
            super.onApplicationEvent(event);
        }

        @Override
        public boolean isEnabled() {
            // The plug-in reports itself disabled and offers no panel, yet the ticket-sending
            // function still passes paid bills to it.
            return false;
        }

        @Override
        public NaplataPluginPanel getNewPanel() {
            return null;
        }

        @Override
        protected void consumeEvent(PreNaplataPluginEvent event) {
        }
    }
}
