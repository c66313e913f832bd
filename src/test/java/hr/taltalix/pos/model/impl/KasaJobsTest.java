/*
 * Builds one till's master data once, then drives its bill, opening, customer, reservation,
 * backup, job and clock beans and checks what they store or answer. setUp creates the database and
 * the Spring context, and masterData saves a till with its group, tax, cost centre, waiter, price
 * list, one priced coffee and a cash payment type into static fields that every test reuses. The
 * helpers racunSKavom and naplati create and pay one-coffee bills through the processors, and most
 * checks read the result back through a service. Data is never cleared between tests, so later
 * tests see what earlier ones saved, which is why the j-number order matters.
 */
package hr.taltalix.pos.model.impl;

import static org.junit.Assert.*;

import hr.taltalix.common.data.DateTimeDataService;
import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.util.DateTimeUpdateProcessorImpl;
import hr.taltalix.common.utilities.DateTimeProcessor;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.data.persistence.KomponenteStolaService;
import hr.taltalix.pos.data.persistence.RezervacijaStolaService;
import hr.taltalix.pos.data.persistence.StolService;
import hr.taltalix.pos.model.*;
import hr.taltalix.pos.ui.listpanel.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang.time.DateUtils;
import org.junit.*;
import org.junit.runners.MethodSorters;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Till jobs through the beans of the real Spring context (pos-data-context.xml +
 * pos-app-context.xml, lazy like RacunJobsTest) on a new PostgreSQL database built by the updater:
 * bill lists, opening the till, customers, table reservations, backup, scheduled jobs and the clock
 * check. Tests run in name order: opening the till for tomorrow comes after the bill lists.
 * The PC clock is never set: the update processor is only led up to the point where it asks for the
 * database time, which then fails on purpose.
 * Needs -Dpos.test.db.url, -Dpos.test.db.user, -Dpos.test.db.password (see LocalDatabaseTest).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KasaJobsTest {

    /**
     * Built once in setUp; bean() looks every processor and service up here, so each test gets
     * whatever instance the context hands out for that name.
     */
    private static GenericXmlApplicationContext context;
    /**
     * The application bean bound to the till in masterData; its KasaController is what the bill
     * list and opening tests query.
     */
    private static KagApplication application;
    private static Kasa kasa; private static Konobar konobar;
    private static Cjenik cjenik;
    /**
     * kava is the price-list line read back after saving, and gotovina is the only payment type,
     * used by naplati for every paid bill.
     */
    private static ArtikalCjenika kava; private static VrstaNaplate gotovina;

    @BeforeClass
    public static void setUp() throws Exception {
        TestnaBaza.stvori("kasa_jobs");
        // Written to the KagApplication preferences before the context is built, so the value is
        // already in place when the application bean is created.
        UtilitiesConfiguration.getClassPreferences(KagApplication.class).putBoolean("shutdown.enabled", false);
        context = TestnaBaza.kontekst("pos-app-context.xml");
        masterData();
    }

    private static void masterData() throws Exception {
        KasaService kasaService = (KasaService) bean("kasaService");
        GrupaKasa grupa = new GrupaKasa("G1", "Restoran"); // reservations and tables belong to the till's group
        kasaService.save(grupa);
        kasa = new Kasa();
        kasa.setSifra("K1"); kasa.setNaziv("Kasa K1"); kasa.setGrupaKasa(grupa); kasa.setAktivno(true);
        // The date is truncated to midnight, so it equals danas() exactly; j1 lists bills by this
        // date and j2 compares the opened date with a midnight value.
        kasa.setGodina(Calendar.getInstance().get(Calendar.YEAR)); kasa.setDatum(danas());
        // Entry starts allowed, so bills can be made in j1; j2 turns it off on a fresh copy to
        // test opening.
        kasa.setDozvoljenUnos(true); kasa.setDozvoljenRad(true); kasa.setOdvojeniIRNBrojac(false);
        kasa.setDomacaValuta("EUR"); kasa.setOznakaFiskalnogSustava("HR"); kasa.setDefaultCjenikSifra("C1");
        kasaService.save(kasa);
        // One menu layer is saved for each of the types 1 and 2.
        for (int tip = 1; tip <= 2; tip++) {
            MenuSloj sloj = new MenuSloj();
            sloj.setKasaId(kasa.getId()); sloj.setNaziv("Sloj " + tip); sloj.setTip(tip);
            kasaService.save(sloj);
        }
        PoreznaIsporuka pdv = new PoreznaIsporuka();
        pdv.setKasaId(kasa.getId()); pdv.setSifra("PDV25"); pdv.setNaziv("PDV 25%");
        pdv.setStopa(new BigDecimal("25")); pdv.setOznaka("PDV"); pdv.setAktivno(true);
        ((PoreznaIsporukaService) bean("poreznaIsporukaService")).save(pdv);
        // The tax group points at the same 25% delivery as both its start and end delivery, by id
        // and by object.
        PoreznaGrupa pg = new PoreznaGrupa();
        pg.setKasaId(kasa.getId()); pg.setSifra("PDV25"); pg.setNaziv("PDV 25%"); pg.setPdv(new BigDecimal("25"));
        pg.setPpot(BigDecimal.ZERO); pg.setPocetnaPoreznaIsporukaId(pdv.getId()); pg.setZavrsnaPoreznaIsporukaId(pdv.getId()); pg.setZavrsnaPoreznaIsporuka(pdv);
        pg.setAktivno(true);
        ((PoreznaGrupaService) bean("poreznaGrupaService")).save(pg);
        MjestoTroska sank = new MjestoTroska();
        sank.setKasaId(kasa.getId()); sank.setSifra("SANK"); sank.setNaziv("Sank"); sank.setAktivno(true);
        ((MjestoTroskaService) bean("mjestoTroskaService")).save(sank);

        konobar = new Konobar();
        konobar.setKasaId(kasa.getId()); konobar.setSifra("1"); konobar.setIme("Ana"); konobar.setLozinka("111"); konobar.setAktivno(true);
        ((KonobarService) bean("konobarService")).save(konobar);
        ((hr.taltalix.persistence.AkcijaKonobaraService) bean("akcijaKonobaraService")).saveAll(Arrays.asList("IZRADA_RACUNA", "NAPLATA", "STORNO_RACUNA")
                .stream().map(akcija -> { AkcijaKonobara a = new AkcijaKonobara(); a.setKonobarId(konobar.getId()); a.setSifraAkcije(akcija); return a; })
                .collect(Collectors.toList()));

        cjenik = new Cjenik();
        cjenik.setKasaId(kasa.getId()); cjenik.setSifra("C1"); cjenik.setNaziv("Cjenik C1"); cjenik.setAktivno(true);
        ((CjenikService) bean("cjenikService")).save(cjenik);
        Artikal artikal = new Artikal();
        artikal.setKasaId(kasa.getId()); artikal.setSifra("1"); artikal.setNaziv("Kava"); artikal.setKraciNaziv("Kava");
        // The tax group is read back by id rather than reusing pg, so the article holds the stored
        // version.
        artikal.setPoreznaGrupa(((PoreznaGrupaService) bean("poreznaGrupaService")).findById(pg.getId())); artikal.setIdKalkulacije(1L);
        ((ArtikalService) bean("artikalService")).save(artikal);
        kava = new ArtikalCjenika();
        kava.setCjenikId(cjenik.getId()); kava.setArtikal(artikal); kava.setCijena(new BigDecimal("2.50"));
        kava.setMjestoTroska(sank); kava.setAktivno(true);
        ArtikalCjenikaService acService = (ArtikalCjenikaService) bean("artikalCjenikaService");
        acService.save(kava);
        kava = acService.findById(kava.getId());
        gotovina = new VrstaNaplate();
        gotovina.setKasaId(kasa.getId()); gotovina.setSifra("G"); gotovina.setNaziv("Gotovina");
        gotovina.setSifraZaFiskalizaciju("G"); gotovina.setMaksimalniIznos(BigDecimal.valueOf(-1L));
        ((VrstaNaplateService) bean("vrstaNaplateService")).saveVrstaNaplate(cjenik, gotovina);
        // Setting the till must give the application a controller; every test that uses the
        // controller relies on this.
        application = (KagApplication) bean("kagApplication");
        application.setKasa(kasa);
        assertNotNull(application.getKasaController());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestnaBaza.obrisi();
    }

    /**
     * Midnight today in local time; DateUtils.truncate zeroes hours, minutes, seconds and
     * milliseconds.
     */
    private static Date danas() { return DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH); }

    /**
     * Tomorrow at the given local time, built as midnight today plus one day, then hours, then
     * minutes; sutraU(18, 0) is tomorrow 18:00.
     */
    private static Date sutraU(int sat, int minuta) {
        return DateUtils.addMinutes(DateUtils.addHours(DateUtils.addDays(danas(), 1), sat), minuta);
    }

    private static Object bean(String name) { return context.getBean(name); }

    /**
     * Passes only when finish throws ProcessorException; a normal return fails with the message,
     * and any other exception propagates and fails the test.
     */
    private static void assertRefused(String what, Processor processor) {
        try {
            processor.finish();
            fail(what + " was not refused");
        } catch (ProcessorException expected) { /* refused */ }
    }

    // ------------------------------------------------------------------ bill lists

    private static Racun racunSKavom(int stol) {
        // Opens a bill on the given table for two guests, then adds one coffee from the shared
        // price list.
        AddRacunProcessor p = (AddRacunProcessor) bean("addRacunProcessor");
        p.setKasa(kasa); p.setKonobar(konobar); p.setCjenik(cjenik); p.setBasicStol(new BasicStol(stol)); p.setBrojGostiju(2);
        p.finish();
        AddStavkaProcessor s = (AddStavkaProcessor) bean("addStavkaProcessor");
        s.setKasa(kasa); s.setKonobar(konobar); s.setRacun(p.getRacun()); s.setArtikalCjenika(kava); s.setKolicina(BigDecimal.ONE);
        s.finish();
        // Read back from the service so the returned bill includes the line just added, which
        // naplati needs for its total.
        return ((RacunService) bean("racunService")).findById(p.getRacun().getId());
    }

    /**
     * Pays the whole total in one cash payment, numbered 1, then reads the bill back so its paid
     * state is visible.
     */
    private static Racun naplati(Racun racun) {
        NaplataRacuna naplata = new NaplataRacuna();
        naplata.setRacunId(racun.getId()); naplata.setRedniBroj(1); naplata.setTotal(racun.getTotal());
        naplata.setSredstvoPlacanjaSifra(gotovina.getSifra()); naplata.setSredstvoPlacanjaNaziv(gotovina.getNaziv());
        NaplataRacunaProcessor p = (NaplataRacunaProcessor) bean("naplataRacunaProcessor");
        p.setKasa(kasa); p.setKonobar(konobar); p.setRacun(racun); p.setCjenik(cjenik);
        p.setNaplateRacuna(new ArrayList<>(Collections.singletonList(new NaplataDataHolder(naplata, gotovina))));
        p.finish();
        return ((RacunService) bean("racunService")).findById(racun.getId());
    }

    /**
     * Collects one column of the panel's table model, row by row; column 0 gives the bill numbers
     * as the panel shows them.
     */
    private static List<Object> stupac(ListPanelModel<?> model, int col) {
        return IntStream.range(0, model.getModel().getRowCount()).mapToObj(row -> model.getModel().getValueAt(row, col)).collect(Collectors.toList());
    }

    @Test
    public void j1_listeNaplacenihStorniranihIOtvorenihRacuna() throws Exception {
        KasaController controller = application.getKasaController();
        // Tables 21, 22 and 23 are distinct so the table column tells the three bills apart in the
        // lists.
        Racun naplacen = naplati(racunSKavom(21));
        Racun storniran = naplati(racunSKavom(22));
        RemoveRacuniProcessor storno = (RemoveRacuniProcessor) bean("removeRacuniProcessor");
        storno.setKasa(kasa); storno.setKonobar(konobar); storno.setRacun(storniran); storno.setStornoTip(StornoTip.RUCNI);
        storno.setStornoAutorizirao(konobar); storno.setStornoNapomena("kriva naplata"); storno.setNaplataRacunaList(new ArrayList<>());
        storno.finish();
        // Taken from the processor but read back again below, since the check needs the number as
        // stored.
        Racun protuRacun = storno.getStornoRacun();
        Racun otvoren = racunSKavom(23);
        Date datum = kasa.getDatum();

        // paid: only the bill that stands, with its payment method
        ListPanelModel<RacunSNaplatom> naplaceni = new ListPanelModelNaplaceniRacuniImpl(controller.getZatvoreneRacuneSNaplatom(konobar, datum));
        // One row: the cancelled bill and its counter-bill are left out, and this is the first
        // test to pay bills that day.
        assertEquals(1, naplaceni.getModel().getRowCount());
        assertEquals(naplacen.getRedniBrojRacuna().toString(), naplaceni.getModel().getValueAt(0, 0));
        assertEquals(Integer.valueOf(21), naplaceni.getModel().getValueAt(0, 2));
        assertEquals("Gotovina", naplaceni.getModel().getValueAt(0, 4));

        // storno: the bill and its counter-bill, each showing the other's number
        ListPanelModel<Racun> stornirani = new ListPanelModelStorniraniRacuniImpl((RacunService) bean("racunService"), controller.getStorniraniRacuni(konobar, datum));
        assertEquals(2, stornirani.getModel().getRowCount());
        List<Object> brojevi = stupac(stornirani, 0);
        assertTrue(brojevi.contains(storniran.getRedniBrojRacuna().toString()));
        // In the storno list, column 4 of the cancelled bill's row holds its counter-bill's
        // number, found by the row index of the bill's own number.
        assertEquals(stupac(stornirani, 4).get(brojevi.indexOf(storniran.getRedniBrojRacuna().toString())),
                ((RacunService) bean("racunService")).findById(protuRacun.getId()).getRedniBrojRacuna());

        // open orders of the waiter, filtered by the text typed in the panel
        ListPanelModel<Racun> otvoreni = new ListPanelModelNarudzbeImpl(controller.getOtvoreniRacuni(konobar, null));
        assertTrue(stupac(otvoreni, 1).contains(23));
        assertFalse(stupac(otvoreni, 1).contains(21));
        // Typing the open bill's own label into the filter leaves it as the first row.
        otvoreni.apply(otvoren.getRedniBrojNarudzbeLabelForPanel());
        assertEquals(otvoren.getId(), otvoreni.getValueAtRow(0).getId());
    }

    // ------------------------------------------------------------------ opening the till

    @Test
    public void j2_otvaranjeBlagajneZaDatum() throws Exception {
        KasaController controller = application.getKasaController();
        // A fresh copy is closed and saved, then handed to the application so controller.getKasa()
        // returns the closed till.
        Kasa zatvorena = ((KasaService) bean("kasaService")).find(kasa);
        zatvorena.setDozvoljenUnos(false);
        ((KasaService) bean("kasaService")).save(Collections.singletonList(zatvorena));
        application.setKasa(zatvorena);

        // a date before the till's date is refused and leaves the till closed
        assertRefused("opening for yesterday", otvaranje(controller, DateUtils.addDays(danas(), -1)));
        // The refused opening must not have changed the stored till: entry is still off.
        assertFalse(((KasaService) bean("kasaService")).find(kasa).isDozvoljenUnos());

        Date sutra = DateUtils.addDays(danas(), 1);
        // Opening at 10:00 tomorrow stores tomorrow at midnight: the time part is dropped, as the
        // equality with sutra shows.
        otvaranje(controller, DateUtils.addHours(sutra, 10)).finish();
        Kasa otvorena = ((KasaService) bean("kasaService")).find(kasa);
        assertTrue(otvorena.isDozvoljenUnos());
        assertEquals(sutra, otvorena.getDatum());
        // The controller's own till is updated too, not only the database row.
        assertEquals(sutra, controller.getKasa().getDatum());
    }

    /**
     * Uses the controller's current till, not the static one, so j2 opens the closed copy it
     * installed.
     */
    private static OtvaranjeBlagajneProcessor otvaranje(KasaController controller, Date datum) {
        OtvaranjeBlagajneProcessor p = (OtvaranjeBlagajneProcessor) bean("otvaranjeBlagajneProcessor");
        p.setKasa(controller.getKasa()); p.setDatum(datum); p.setKasaController(controller);
        return p;
    }

    // ------------------------------------------------------------------ customer R1 data

    @Test
    public void j3_kupacZaR1Racun() throws Exception {
        KupacService kupacService = (KupacService) bean("kupacService");
        SaveKupacProcessor novi = kupac();
        novi.noviKupac();
        // On an empty customer table the next free sifra is "1".
        assertEquals("1", novi.getNextSifra());
        popuni(novi, "1", "Firma d.o.o.");
        novi.checkFinish();
        novi.finish();
        Kupac spremljen = kupacService.findBySifra("1");
        assertEquals("12345678901", spremljen.getOib());

        // the same sifra is refused for another customer, and so is a missing OIB
        SaveKupacProcessor drugi = kupac();
        drugi.noviKupac();
        popuni(drugi, "1", "Druga firma");
        // Refused for the duplicate sifra; next the sifra is changed to the next free one and only
        // the OIB is blanked, so the second refusal comes from the missing OIB.
        assertUserException(drugi);
        drugi.setSifra(drugi.getNextSifra());
        drugi.setOib("");
        assertUserException(drugi);

        // a customer keeps his own sifra when edited: updated, not added
        SaveKupacProcessor izmjena = kupac();
        // Handing the stored customer in makes this an edit, so the count stays at one.
        izmjena.setKupac(spremljen);
        izmjena.setNaziv("Firma j.d.o.o.");
        izmjena.checkFinish();
        izmjena.finish();
        assertEquals(1, kupacService.findAll().size());
        assertEquals("Firma j.d.o.o.", kupacService.findBySifra("1").getNaziv());
    }

    private static SaveKupacProcessor kupac() {
        return (SaveKupacProcessor) bean("saveKupacProcessor");
    }

    private static void popuni(SaveKupacProcessor p, String sifra, String naziv) {
        p.setSifra(sifra); p.setNaziv(naziv); p.setOib("12345678901");
        p.setAdresa("Ilica 1"); p.setPostanskiBroj("10000"); p.setGrad("Zagreb");
    }

    /**
     * Checks only checkFinish, so nothing is saved when the customer is refused.
     */
    private static void assertUserException(SaveKupacProcessor p) {
        try {
            p.checkFinish();
            fail("not refused");
        } catch (UserException expected) { /* refused */ }
    }

    // ------------------------------------------------------------------ table reservations

    @Test
    public void j4_slobodniStoloviURezerviranomTerminu() throws Exception {
        StolService stolService = (StolService) bean("stolService");
        // Three tables numbered 1 to 3, four seats each, in the till's group.
        stolService.saveAllForKasa(new ArrayList<>(Arrays.asList(
                new Stol(kasa.getIdGrupe(), 1, 4), new Stol(kasa.getIdGrupe(), 2, 4), new Stol(kasa.getIdGrupe(), 3, 4))));
        // Table 1 is booked tomorrow 18:00 to 20:00 and still open; table 2 has the same slot but
        // cancelled, so it blocks nothing.
        RezervacijaStola rezervacija = rezervacija(1, sutraU(18, 0), sutraU(20, 0), StatusRezervacijeStola.NEODRADJENO);
        rezervacija(2, sutraU(18, 0), sutraU(20, 0), StatusRezervacijeStola.OTKAZANO);
        // Half an hour before now, passed to every reservation query below as the same cutoff.
        Date istekle = DateUtils.addMinutes(new Date(), -30);

        // 19:00 to 21:00 overlaps table 1's 18:00 to 20:00, so only 2 and 3 are free, in that
        // order.
        assertEquals(Arrays.asList(2, 3), brojevi(stolService.findAllFree(kasa, -1L, sutraU(19, 0), sutraU(21, 0), istekle)));
        // back to back is free; the reservation being edited does not block itself
        assertEquals(Arrays.asList(1, 2, 3), brojevi(stolService.findAllFree(kasa, -1L, sutraU(20, 0), sutraU(22, 0), istekle)));
        assertEquals(Arrays.asList(1, 2, 3), brojevi(stolService.findAllFree(kasa, rezervacija.getId(), sutraU(19, 0), sutraU(21, 0), istekle)));
        // 17:00 to 18:30 overlaps table 1's booking from 18:00, so table 1 is the only reserved
        // number.
        assertEquals(Collections.singletonList(1), new ArrayList<>(stolService.findReservedTableNumbers(kasa, -1L, sutraU(17, 0), sutraU(18, 30), istekle)));

        // the table's day: occupied at 19:00, free the day after
        assertFalse(stolService.isTableFree(kasa, 1, sutraU(19, 0), istekle, -1L));
        // The same hour one day later has no booking, so table 1 is free.
        assertTrue(stolService.isTableFree(kasa, 1, DateUtils.addDays(sutraU(19, 0), 1), istekle, -1L));
        RezervacijaStolaService rezervacije = (RezervacijaStolaService) bean("rezervacijaStolaService");
        // Only the open booking on table 1 counts tomorrow; the cancelled one on table 2 does not.
        assertEquals(Integer.valueOf(1), rezervacije.countAllNeodradjeneRezervacije(kasa, sutraU(0, 0), sutraU(23, 59)));
        // Over the week from today, the open bookings are grouped by day: one entry, tomorrow at
        // midnight, with count 1.
        assertEquals(Collections.singletonMap(sutraU(0, 0), 1),
                rezervacije.getNumberOfReservationsForDate(kasa, danas(), DateUtils.addDays(danas(), 7), StatusRezervacijeStola.NEODRADJENO));
    }

    @Test
    public void j5_rasporediStolovaGrupeKase() throws Exception {
        // the layouts of the till's group, not those of another object whose id is the till's id
        KomponenteStolaService service = (KomponenteStolaService) bean("komponenteStolaService");
        // One layout is saved under the till's object id ("Sala") and one under an object id equal
        // to the till's own id ("Tudji"); only "Sala" may come back.
        for (long objekt : new long[] {kasa.getIdObjekta(), kasa.getId()}) {
            LayoutStola layout = new LayoutStola();
            layout.setIdObjekta(objekt); layout.setNaziv(objekt == kasa.getId() ? "Tudji" : "Sala");
            service.save(layout);
        }
        assertEquals(Collections.singletonList("Sala"), service.findAllLayoutsByKasa(kasa).stream().map(LayoutStola::getNaziv).collect(Collectors.toList()));
    }

    @Test
    public void j5_stolDrugeGrupeNijeZauzet() throws Exception {
        // a reservation in another group of tills does not take this group's table of the same number
        GrupaKasa terasa = new GrupaKasa("G2", "Terasa");
        ((KasaService) bean("kasaService")).save(terasa);
        StolService stolService = (StolService) bean("stolService");
        // Table 7 exists only in this till's group; the reservation is first saved there, then
        // moved to the other group and saved again.
        stolService.saveAllForKasa(new ArrayList<>(Collections.singletonList(new Stol(kasa.getIdGrupe(), 7, 4))));
        RezervacijaStola drugaGrupa = rezervacija(7, sutraU(12, 0), sutraU(14, 0), StatusRezervacijeStola.NEODRADJENO);
        drugaGrupa.setIdGrupeKasa(terasa.getId());
        ((RezervacijaStolaService) bean("rezervacijaStolaService")).saveRezervacijaStola(drugaGrupa);

        // The booking in the other group leaves this group's table 7 free for the same hours.
        assertTrue(brojevi(stolService.findAllFree(kasa, -1L, sutraU(12, 0), sutraU(14, 0), DateUtils.addMinutes(new Date(), -30))).contains(7));
    }

    /**
     * Saves a reservation for the till's group, two guests, named after its table, and returns the
     * same object, whose id j4 then reuses.
     */
    private static RezervacijaStola rezervacija(int stol, Date od, Date doVremena, StatusRezervacijeStola status) {
        RezervacijaStola r = new RezervacijaStola();
        r.setIdGrupeKasa(kasa.getIdGrupe()); r.setBrojStola(stol); r.setImeIPrezime("Gost " + stol); r.setBrojOsoba(2);
        r.setDatumIvrijemeOd(od); r.setDatumIvrijemeDo(doVremena); r.setStatus(status);
        ((RezervacijaStolaService) bean("rezervacijaStolaService")).saveRezervacijaStola(r);
        return r;
    }

    /**
     * Keeps the service's order, since several assertions compare ordered lists such as [2, 3].
     */
    private static List<Integer> brojevi(Collection<Stol> stolovi) {
        return stolovi.stream().map(Stol::getBrojStola).collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ backup

    @Test
    public void j6_arhivaKaseUPbkDatoteku() throws Exception {
        File temp = Files.createTempDirectory("pos-backup").toFile();
        // The subfolder is not created here; listFiles returns null for a missing folder, so the
        // count check depends on the processor making it.
        File dir = new File(temp, "arhiva");
        try {
            ArhiviranjeOfflineBazeProcessor p = (ArhiviranjeOfflineBazeProcessor) bean("backupOfflineKaseProcessor");
            p.setDirectory(dir);
            p.setSifraKase(kasa.getSifra());
            p.finish();
            // Only files named backup*.pbk count; exactly one must be written.
            File[] files = dir.listFiles((d, name) -> name.startsWith("backup") && name.endsWith(".pbk"));
            assertEquals(1, files.length);
            // Read as UTF-8 text and checked for the class names and the till's sifra as an XML
            // value attribute.
            String xml = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(xml.contains("hr.taltalix.pos.data.Kasa"));
            assertTrue(xml.contains("value=\"K1\""));
            assertTrue("the till's bills are in the backup", xml.contains("hr.taltalix.pos.data.Racun"));
        } finally {
            // The whole temporary tree is removed even when an assertion above fails.
            org.apache.commons.io.FileUtils.deleteDirectory(temp);
        }
    }

    // ------------------------------------------------------------------ scheduled jobs

    @Test
    public void j7_zadaciKaseSpremljeniKaoPriUvozu() throws Exception {
        ChronJobService service = (ChronJobService) bean("chronJobService");
        // The current hour with minute and second set to 0; a job at 59 minutes past still falls
        // within this hour.
        Date sat = UtilitiesDate.set(UtilitiesDate.set(new Date(), Calendar.MINUTE, 0), Calendar.SECOND, 0);
        ChronJob dnevni = new ChronJob();
        dnevni.setKasaId(kasa.getId()); dnevni.setNaziv("Zakljucak"); dnevni.setSifra("ZAKLJUCAK"); dnevni.setAktivno(true);
        dnevni.setVrijeme(DateUtils.addMinutes(sat, 59)); dnevni.setTipPonavljanja(PonavljanjeType.DNEVNO);
        // Ends 30 days after the hour; the saved end time is compared in milliseconds below.
        dnevni.setVrijemeZavrsava(DateUtils.addDays(sat, 30));
        service.save(dnevni);

        ChronJob spremljen = service.find(kasa, "Zakljucak");
        assertNotNull(spremljen);
        assertEquals("the end date of an imported job is kept", DateUtils.addDays(sat, 30).getTime(), spremljen.getVrijemeZavrsava().getTime());
        assertEquals(1, service.countForHour(kasa, sat));

        // saving a stored job updates it; an inactive job is no longer the till's
        spremljen.setAktivno(false);
        service.save(spremljen);
        assertEquals(1, service.find(kasa).size());
        assertTrue(service.findAll(kasa).isEmpty());
        assertNull(service.find(kasa, "Zakljucak"));
        assertEquals(0, service.countForHour(kasa, sat));
    }

    @Test
    public void j8_zadaciKasePremaAktivnosti() throws Exception {
        ChronJobService service = (ChronJobService) bean("chronJobService");
        // Two jobs with the same sifra, one active and one inactive.
        for (boolean aktivno : new boolean[] {true, false}) {
            ChronJob job = new ChronJob();
            job.setKasaId(kasa.getId()); job.setNaziv(aktivno ? "Aktivan" : "Neaktivan"); job.setSifra("ZAKLJUCAK");
            job.setAktivno(aktivno); job.setVrijeme(new Date()); job.setTipPonavljanja(PonavljanjeType.DNEVNO);
            service.save(job);
        }

        // the till's export asks for the active jobs only
        assertEquals(Collections.singletonList("Aktivan"), service.find(kasa, true).stream().map(ChronJob::getNaziv).collect(Collectors.toList()));
        // Asking for inactive jobs returns only inactive ones, including j7's deactivated job.
        assertTrue(service.find(kasa, false).stream().noneMatch(ChronJob::isAktivno));
    }

    // ------------------------------------------------------------------ clock from the DB

    @Test
    public void j9_satRacunalaPremaBazi() throws Exception {
        DateTimeDataService baza = (DateTimeDataService) bean("dateTimeDataService");
        ((DateTimeProcessor) bean("dateTimeProcessor")).finish();

        // a database two minutes ahead stops the start
        DateTimeProcessor kasni = new DateTimeProcessor(sat(DateUtils.addMinutes(baza.getDate(), 2), false));
        kasni.setKorisnik("User: test");
        assertRefused("a clock two minutes off", kasni);

        // the clock is set only when it differs or when forced: then the database time is read
        // for the OS command, which here fails before any command runs
        assertTrue(pitano(false, false));
        assertTrue(pitano(true, true));
        // Not forced and already equal: finish returns without reading the database time, so the
        // flag stays false.
        assertFalse(pitano(false, true));
    }

    /**
     * One-element array, static so the anonymous clock and pitano share it; pitano resets it
     * before each run.
     */
    private static boolean[] pitanoZaVrijeme = new boolean[1];

    private static boolean pitano(boolean force, boolean jednako) {
        pitanoZaVrijeme[0] = false;
        // The clock has no date, so any read of the database time throws; finish is still expected
        // to return without an update.
        DateTimeUpdateProcessorImpl p = new DateTimeUpdateProcessorImpl(sat(null, jednako));
        p.setForce(force);
        p.finish();
        assertFalse(p.isUpdated());
        return pitanoZaVrijeme[0];
    }

    /** The database clock answering the given time, or failing when asked for it if none. */
    private static DateTimeDataService sat(Date date, boolean jednako) {
        // getDate records that it was asked, then returns the given date or throws
        // ServiceException when none; isEqualToLocal returns the fixed answer.
        return new DateTimeDataService() {
            public Date getDate() {
                pitanoZaVrijeme[0] = true;
                return Optional.ofNullable(date).orElseThrow(() -> new ServiceException("no clock in a test"));
            }

            public boolean isEqualToLocal() {
                return jednako;
            }
        };
    }
}
