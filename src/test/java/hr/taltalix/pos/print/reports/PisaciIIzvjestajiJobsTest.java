/*
 * Exercises real Spring beans on a freshly built database. setUp runs once: it creates the
 * database and context, then saves master data through the services and sets the till on the
 * application. That data is one till, two menu layers, a 25 % VAT supply and tax group, a cost
 * centre, a waiter with two actions, a price list, coffee at 2.50 and cash payment.
 * placenRacunSKavom creates, fills and pays a bill. Printer settings go into the
 * printer-configuration preferences node, where a text printer's port can be a temporary file that
 * procitaj reads back. After each test the node is emptied.
 */
package hr.taltalix.pos.print.reports;

import static org.junit.Assert.*;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.model.*;
import hr.taltalix.pos.plugins.ConfigurablePlugin;
import hr.taltalix.pos.plugins.model.KonfiguracijaPrinteraProcessor;
import hr.taltalix.pos.plugins.ui.PluginConfigurationPanel;
import hr.taltalix.pos.print.PrintSupport;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.print.reports.events.Argument;
import hr.taltalix.pos.print.reports.events.IzvjestajListener;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.prefs.Preferences;

import org.apache.commons.lang.time.DateUtils;
import org.junit.*;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * The till's printers set in the configuration wizard's printer step, a till report
 * printed through its IzvjestajListener, and an A4 receipt without a print service, all through the
 * beans of the real Spring context (pos-data-context.xml + pos-app-context.xml, lazy like
 * RacunJobsTest) on a new PostgreSQL database built by the updater. Printers are text printers
 * "direct to port" whose port is a file.
 * Needs -Dpos.test.db.url, -Dpos.test.db.user, -Dpos.test.db.password (see LocalDatabaseTest).
 */
public class PisaciIIzvjestajiJobsTest {

    /**
     * The same node object is used throughout the class, so clearing it between tests acts on what
     * the beans read.
     */
    private static final Preferences PRINTERS = UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class);
    private static GenericXmlApplicationContext context;
    private static KagApplication application;
    /**
     * Static because the context and master data are made once for the whole class.
     */
    private static Kasa kasa; private static Konobar konobar; private static Cjenik cjenik;
    private static ArtikalCjenika kava; private static VrstaNaplate gotovina;
    /**
     * The running total of all bills paid by placenRacunSKavom in this class. Those bills stay in
     * the database and a day report sums them all, so the expected figure must include bills from
     * other tests.
     */
    private static BigDecimal naplaceno = BigDecimal.ZERO;

    @BeforeClass
    public static void setUp() throws Exception {
        TestnaBaza.stvori("pisaci_jobs");
        context = TestnaBaza.kontekst("pos-app-context.xml");
        masterData();
    }

    private static void masterData() throws Exception {
        kasa = new Kasa();
        kasa.setSifra("K1"); kasa.setNaziv("Kasa K1"); kasa.setAktivno(true);
        // The till's date is truncated to midnight of today, and its year is the current year.
        // Report periods later use this date.
        kasa.setGodina(Calendar.getInstance().get(Calendar.YEAR)); kasa.setDatum(DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH));
        kasa.setDozvoljenUnos(true); kasa.setDozvoljenRad(true); kasa.setOdvojeniIRNBrojac(false);
        kasa.setDomacaValuta("EUR"); kasa.setOznakaFiskalnogSustava("HR"); kasa.setDefaultCjenikSifra("C1"); kasa.setOznakaPoslovnogProstora("PP1");
        // Print parameters are linked to the till in both directions before the save.
        kasa.setPrintParametri(new PrintParametri()); kasa.getPrintParametri().setKasa(kasa);
        ((KasaService) bean("kasaService")).save(kasa);
        for (int tip = 1; tip <= 2; tip++) {
            MenuSloj sloj = new MenuSloj();
            sloj.setKasaId(kasa.getId()); sloj.setNaziv("Sloj " + tip); sloj.setTip(tip);
            ((KasaService) bean("kasaService")).save(sloj);
        }
        PoreznaIsporuka pdv = new PoreznaIsporuka();
        pdv.setKasaId(kasa.getId()); pdv.setSifra("PDV25"); pdv.setNaziv("PDV 25%");
        pdv.setStopa(new BigDecimal("25")); pdv.setOznaka("PDV"); pdv.setAktivno(true);
        ((PoreznaIsporukaService) bean("poreznaIsporukaService")).save(pdv);
        PoreznaGrupa pg = new PoreznaGrupa();
        pg.setKasaId(kasa.getId()); pg.setSifra("PDV25"); pg.setNaziv("PDV 25%"); pg.setPdv(new BigDecimal("25"));
        // The tax group starts and ends on the same 25 % supply, with zero PPOT.
        pg.setPpot(BigDecimal.ZERO); pg.setPocetnaPoreznaIsporukaId(pdv.getId()); pg.setZavrsnaPoreznaIsporukaId(pdv.getId()); pg.setZavrsnaPoreznaIsporuka(pdv);
        pg.setAktivno(true);
        ((PoreznaGrupaService) bean("poreznaGrupaService")).save(pg);
        MjestoTroska sank = new MjestoTroska();
        sank.setKasaId(kasa.getId()); sank.setSifra("SANK"); sank.setNaziv("Sank"); sank.setAktivno(true);
        ((MjestoTroskaService) bean("mjestoTroskaService")).save(sank);
        konobar = new Konobar();
        konobar.setKasaId(kasa.getId()); konobar.setSifra("1"); konobar.setIme("Ana"); konobar.setLozinka("111"); konobar.setAktivno(true);
        ((KonobarService) bean("konobarService")).save(konobar);
        ((hr.taltalix.persistence.AkcijaKonobaraService) bean("akcijaKonobaraService")).saveAll(Arrays.asList("IZRADA_RACUNA", "NAPLATA")
                .stream().map(akcija -> { AkcijaKonobara a = new AkcijaKonobara(); a.setKonobarId(konobar.getId()); a.setSifraAkcije(akcija); return a; })
                .collect(java.util.stream.Collectors.toList()));
        cjenik = new Cjenik();
        cjenik.setKasaId(kasa.getId()); cjenik.setSifra("C1"); cjenik.setNaziv("Cjenik C1"); cjenik.setAktivno(true);
        ((CjenikService) bean("cjenikService")).save(cjenik);
        Artikal artikal = new Artikal();
        artikal.setKasaId(kasa.getId()); artikal.setSifra("1"); artikal.setNaziv("Kava"); artikal.setKraciNaziv("Kava");
        // The tax group is loaded back through its service rather than reusing the local instance.
        artikal.setPoreznaGrupa(((PoreznaGrupaService) bean("poreznaGrupaService")).findById(pg.getId())); artikal.setIdKalkulacije(1L);
        ((ArtikalService) bean("artikalService")).save(artikal);
        kava = new ArtikalCjenika();
        kava.setCjenikId(cjenik.getId()); kava.setArtikal(artikal); kava.setCijena(new BigDecimal("2.50"));
        kava.setMjestoTroska(sank); kava.setAktivno(true);
        ArtikalCjenikaService acService = (ArtikalCjenikaService) bean("artikalCjenikaService");
        acService.save(kava);
        // Reloaded after the save, so later lines use the entity as the service returns it.
        kava = acService.findById(kava.getId());
        gotovina = new VrstaNaplate();
        gotovina.setKasaId(kasa.getId()); gotovina.setSifra("G"); gotovina.setNaziv("Gotovina");
        gotovina.setSifraZaFiskalizaciju("G"); gotovina.setMaksimalniIznos(BigDecimal.valueOf(-1L)); gotovina.setBrojKopija(1);
        ((VrstaNaplateService) bean("vrstaNaplateService")).saveVrstaNaplate(cjenik, gotovina);
        // setKasa must come after the till is saved so the application works with the stored till.
        application = (KagApplication) bean("kagApplication");
        application.setKasa(kasa);
        // Tests later call the till controller, so its presence is checked once here.
        assertNotNull(application.getKasaController());
    }

    /** The node itself stays: RacunPrinter and PozivNaplata hold it for the whole run. */
    @After
    public void clearPrinters() throws Exception {
        // clear() removes only the node's own keys. Child nodes made by pisacUDatoteku are removed
        // separately, and flush persists the change.
        PRINTERS.clear();
        for (String pisac : PRINTERS.childrenNames()) {
            PRINTERS.node(pisac).removeNode();
        }
        PRINTERS.flush();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestnaBaza.obrisi();
    }

    private static Object bean(String name) { return context.getBean(name); }

    /**
     * Opens a bill at table 1 for one guest and adds one coffee. It reloads the bill to get its
     * calculated total and pays that total in cash. It adds the total to naplaceno and returns the
     * bill as reloaded after payment.
     */
    private static Racun placenRacunSKavom() {
        AddRacunProcessor p = (AddRacunProcessor) bean("addRacunProcessor");
        p.setKasa(kasa); p.setKonobar(konobar); p.setCjenik(cjenik); p.setBasicStol(new BasicStol(1)); p.setBrojGostiju(1);
        p.finish();
        AddStavkaProcessor s = (AddStavkaProcessor) bean("addStavkaProcessor");
        s.setKasa(kasa); s.setKonobar(konobar); s.setRacun(p.getRacun()); s.setArtikalCjenika(kava); s.setKolicina(BigDecimal.ONE);
        s.finish();
        // Reloaded so the total reflects the coffee just added.
        Racun racun = ((RacunService) bean("racunService")).findById(p.getRacun().getId());
        NaplataRacuna naplata = new NaplataRacuna();
        naplata.setRacunId(racun.getId()); naplata.setRedniBroj(1); naplata.setTotal(racun.getTotal());
        naplata.setSredstvoPlacanjaSifra(gotovina.getSifra()); naplata.setSredstvoPlacanjaNaziv(gotovina.getNaziv());
        NaplataRacunaProcessor n = (NaplataRacunaProcessor) bean("naplataRacunaProcessor");
        n.setKasa(kasa); n.setKonobar(konobar); n.setRacun(racun); n.setCjenik(cjenik);
        n.setNaplateRacuna(new ArrayList<>(Collections.singletonList(new NaplataDataHolder(naplata, gotovina))));
        n.finish();
        naplaceno = naplaceno.add(racun.getTotal());
        return ((RacunService) bean("racunService")).findById(racun.getId());
    }

    /** A text printer "direct to port" whose port is a new file. */
    private static File pisacUDatoteku(String pisac) throws Exception {
        // createTempFile reserves a unique name. Deleting the file lets procitaj detect when the
        // spooler creates it.
        File port = File.createTempFile("pos-" + pisac, ".txt");
        port.delete();
        // Each printer's settings live in a child node whose name comes from
        // PrintSupport.nodeName.
        Preferences node = PRINTERS.node(PrintSupport.nodeName(pisac));
        node.putBoolean(PrintSupport.TEXT_MODE, true);
        node.putBoolean(PrintSupport.PORT_MODE, true);
        node.put(PrintSupport.PRINTER_PORT, port.getAbsolutePath());
        return port;
    }

    private static String procitaj(File port) throws Exception {
        // Waits up to 100 × 100 ms = 10 s for the file to appear. If it never does, readAllBytes
        // below throws.
        for (int i = 0; i < 100 && !port.exists(); i++) {
            Thread.sleep(100); // the text print spooler writes the port on its own thread
        }
        // An extra 200 ms gives the spooler time to finish writing after creating the file.
        Thread.sleep(200);
        // ISO-8859-1 maps every byte to exactly one character.
        return new String(Files.readAllBytes(port.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** Job: the printers entered in the wizard's printer step are saved where payment and printing read them, and shown again. */
    @Test
    public void pisaciIzCarobnjakaSeSpremajuIPonovnoPrikazuju() {
        ConfigurablePlugin plugin = (ConfigurablePlugin) bean("konfiguracijaPrinteraPlugin");
        KonfiguracijaPrinteraProcessor p = (KonfiguracijaPrinteraProcessor) plugin.createProcessor();
        p.setKasa(kasa);
        // The receipt printer beans offered in the step, in this order.
        assertEquals(Arrays.asList("80", "A4", "60", "BeltPrinter"), p.getRacunPrinteri());
        assertEquals("SANK", p.getMjestaTroska().get(0).getSifra());
        // Given with surrounding spaces; the assertion below expects "POS80" stored trimmed.
        p.setPisaciRacuna("80", " POS80 ");
        // Several order printers for one cost centre are given as one value separated by "|".
        p.setPisaciNarudzbi("SANK", "SANK1|SANK2");
        p.getPostavkePisaca("POS80").put(PrintSupport.PORT_MODE, "true");
        p.getPostavkePisaca("POS80").put(PrintSupport.PRINTER_PORT, "/tmp/racun.txt");
        // the step's panel shows what the processor holds and hands it back unchanged
        PluginConfigurationPanel panel = (PluginConfigurationPanel) new KonfiguracijaPrintera();
        panel.setProcessor(p);
        panel.readData();
        panel.storeData();
        // A stale A4 entry placed before finish(), which the step must remove.
        PRINTERS.put("racunA4", "STARI"); // cleared in the step: A4 is no longer offered at payment
        p.finish();

        assertEquals("POS80", PRINTERS.get("racun80", null));
        assertNull(PRINTERS.get("racunA4", null));
        // Order printers are stored under the prefix plus the cost centre's code.
        assertEquals("SANK1|SANK2", PRINTERS.get(IspisPorukeFunkcija.PRINTER_KEY_PREFIX + "SANK", null));
        assertTrue(PrintSupport.isPortMode("POS80"));
        assertEquals("/tmp/racun.txt", PrintSupport.getPrinterPort("POS80"));
        // the receipt printer bean, made before the wizard ran, prints to the new list at once
        assertArrayEquals(new String[] { "POS80" }, ((RacunPrinter) bean("80")).getPrinterNames());

        // A new processor reads the stored settings back, showing they were persisted, not just
        // held in the first processor.
        KonfiguracijaPrinteraProcessor next = (KonfiguracijaPrinteraProcessor) plugin.createProcessor();
        next.setKasa(kasa);
        assertEquals("POS80", next.getPisaciRacuna("80"));
        // The cleared A4 entry is read back as an empty string, not null.
        assertEquals("", next.getPisaciRacuna("A4"));
        assertEquals("SANK1|SANK2", next.getPisaciNarudzbi("SANK"));
        assertEquals("/tmp/racun.txt", next.getPostavkePisaca("POS80").get(PrintSupport.PRINTER_PORT));
    }

    /** Job: a till report listed by type is printed, from the bills, on the default receipt printer's list. */
    @Test
    public void izvjestajKaseSeIspisujeNaPisacRacuna() throws Exception {
        Racun racun = placenRacunSKavom();
        // Collects the type of every IzvjestajListener bean and expects exactly these twelve.
        Set<String> tipovi = new HashSet<>();
        for (IzvjestajListener listener : context.getBeansOfType(IzvjestajListener.class).values()) {
            tipovi.add(listener.getType());
        }
        assertEquals(new HashSet<>(Arrays.asList("BLAGAJNICKI", "ZBIRNI_BLAGAJNICKI", "PROMET_KONOBARA", "PROMET_MJESTA_TROSKA",
                "PROMET_GRUPA_ARTIKALA", "POREZ_MJESTA_TROSKA", "VRSTE_PLACANJA", "STORNO_RACUNI", "STORNO_STAVKE",
                "RACUNI_S_POPUSTOM", "NEGATIVNE_STAVKE", "VISESTRUKO_ISPISANI")), tipovi);
        // Maps the "80" receipt printer to POS80, then points POS80's port at a new file.
        PRINTERS.put("racun80", "POS80");
        File port = pisacUDatoteku("POS80");
        // The period starts and ends on the till's own day.
        List<Argument> razdoblje = Arrays.asList(new Argument(null, kasa.getDatum()), new Argument(null, kasa.getDatum()));
        application.getKasaController().ispisIzvjestaja(null, "BLAGAJNICKI", razdoblje);
        String tekst = procitaj(port);
        assertTrue(tekst, tekst.contains("BLAGAJNICKI"));
        assertTrue(tekst, tekst.contains("Zavrsni racun: " + racun.getRedniBrojRacuna()));
        String iznos = TextFormatter.getCurrency(naplaceno, 2);
        // (?s) lets ".*" cross newlines. The cash line and the total line each show the cumulative
        // paid amount to two decimals.
        assertTrue(tekst, tekst.matches("(?s).*\nGotovina +" + iznos + "\n.*"));
        assertTrue(tekst, tekst.matches("(?s).*\nUkupno: +" + iznos + "\n.*"));

        // without the receipt printer the report is refused with a message
        PRINTERS.remove("racun80");
        try {
            application.getKasaController().ispisIzvjestaja(null, "PROMET_MJESTA_TROSKA", razdoblje);
            fail("printed without a printer");
        } catch (PrinterException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("racun80"));
        }
    }

    /** An A4 receipt whose printer has no print service is refused at payment with the printer's name, not skipped. */
    @Test
    public void a4RacunBezServisaIspisaJavljaGresku() throws Exception {
        Racun racun = placenRacunSKavom();
        // The A4 receipt is mapped to a printer name for which no print service is found.
        PRINTERS.put("racunA4", "NEMA-TOG-PISACA");
        RacunPrinter a4 = (RacunPrinter) bean("A4");
        a4.setNaziv("A4");
        PrintanjeRacunaProcessor p = (PrintanjeRacunaProcessor) bean("printanjeRacunaProcessor");
        p.setKasa(kasa); p.setKonobar(konobar); p.setRacun(racun); p.setRacunPrinter(a4);
        // Payments are loaded from the database for this bill, as stored by placenRacunSKavom.
        p.setNaplateRacuna(((NaplataRacunaService) bean("naplataRacunaService")).findNaplataDataHoldersByRacunId(racun.getId()));
        try {
            p.finish();
            fail("printed without a print service");
        } catch (hr.taltalix.common.processor.ProcessorException e) {
            // The message carries the configured printer name.
            assertEquals("Nije prona\u0111en printer: NEMA-TOG-PISACA", e.getMessage());
        }
    }

    /** The build's report compiler writes the A4 receipt's .jasper beside its source, also in a folder whose path holds "xml". */
    @Test
    public void a4RacunSePrevodiUMapiSXmlUPutanji() throws Exception {
        // A temporary folder under target, with a subfolder whose name contains "xml".
        File mapa = Files.createDirectories(Files.createTempDirectory(new File("target").toPath(), "pisaci").resolve("xml-izvjestaji")).toFile();
        Files.copy(new File("src/main/resources/reports/racunA4.jrxml").toPath(), new File(mapa, "racunA4.jrxml").toPath());
        // The compiler is given the folder path; the test checks only that the .jasper appears
        // beside its .jrxml.
        hr.taltalix.common.util.CompileJasperReport.main(new String[]{mapa.getPath()});
        assertTrue(new File(mapa, "racunA4.jasper").isFile());
    }
}
