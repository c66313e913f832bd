/*
 * Posts paid bills to Opera and Protel over HTTP and checks the result. setUp builds a new
 * database and Spring context, starts two local PMS servers on free ports, rewrites the example
 * till XML into till 31 with numeric codes, imports it and saves connection parameters for both
 * systems. naplacenaKava creates and pays a one-coffee bill through the payment processors, and
 * zaVanjskiSustav marks it for a PMS as the payment would past the licence check. Each database
 * test then runs a posting path, either the provider's processor or the unsent-Protel function
 * reached by reflection, and checks the payment's sent flag, what the server received and the
 * T_POS_LOG rows read back over JDBC. The last three tests build a processor or value object
 * directly, mostly with mocks.
 */
package hr.taltalix.pos.model.impl;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.data.persistence.*;
import hr.taltalix.pos.model.AddRacunProcessor;
import hr.taltalix.pos.model.AddStavkaProcessor;
import hr.taltalix.pos.model.NaplataRacunaProcessor;
import hr.taltalix.pos.model.NeprebaceniProtelRacuniFunkcija;
import hr.taltalix.pos.model.PodaciFileImportProcessor;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.pms.PMSExportProcessorProvider;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;
import hr.taltalix.pos.pms.opera.client.OperaPmsHttpServiceImp;
import hr.taltalix.pos.pms.opera.client.OperaPmsService;
import hr.taltalix.pos.pms.protel.ProtelPMSReservation;
import hr.taltalix.standin.OperaServer;
import hr.taltalix.standin.ProtelServer;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.*;

import org.apache.commons.lang.time.DateUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * A paid bill posted to Opera / Protel over HTTP, through the program's context on a new
 * database (TestnaBaza), against the PMS stand-ins on 127.0.0.1 named by the till's SERVER/PORT.
 * The till is the example with the numeric codes Protel needs (till 31, payment type 3, tax groups
 * 40 and 41) its articles in Opera's subtotal 1 and
 * its price list in revenue centre 11. The OPERA and PROTEL licences are refused, so the payment posts nothing and leaves
 * the bill without its external system: the tests do what follows that check (the bill marked for
 * the system, its payment posted by the processors the provider picks) and read back what the till
 * stored.
 */
public class PmsPostingJobTest {

    /**
     * Shared by every test and created once in setUp, so bills paid in one test stay in the
     * database for the others.
     */
    private static GenericXmlApplicationContext context;
    private static OperaServer opera;
    private static ProtelServer protel;
    private static Kasa kasa;

    @BeforeClass
    public static void setUp() throws Exception {
        TestnaBaza.stvori("pms");
        context = TestnaBaza.kontekst("pos-app-context.xml");
        // Port 0 lets the system pick a free port, and getPort returns it when the till parameters
        // are written below, so no fixed port is needed.
        opera = (OperaServer) new OperaServer().start(0);
        protel = (ProtelServer) new ProtelServer().start(0);
        // The target directory must already exist, because File.createTempFile throws an
        // IOException when its directory is missing.
        File datoteka = File.createTempFile("kasa-31-", ".xml", new File("target"));
        datoteka.deleteOnExit();
        String xml = new String(Files.readAllBytes(TestnaBaza.primjer().toPath()), StandardCharsets.UTF_8);
        // The replacements turn the example into till 31. Every attribute value exactly "G"
        // becomes "3", the tax groups become 40 and 41, articles move from subtotal 0 to 1 and
        // price list C1 gets revenue centre 11. Payment type 8 is added at the closing tag of the
        // payment type list and activated for the price list.
        Files.write(datoteka.toPath(), xml.replace("Sifra=\"K1\"", "Sifra=\"31\"").replace("\"G\"", "\"3\"")
                .replace("PG25", "40").replace("PG13", "41").replace("Subtotal=\"0\"", "Subtotal=\"1\"")
                .replace("<Cjenik Sifra=\"C1\"", "<Cjenik Sifra=\"C1\" SifraMjestaPrihoda=\"11\"")
                // a room charge (IRN 8) in the price list
                .replace("</VrsteNaplate>", "<VrstaNaplate Sifra=\"8\" Naziv=\"Soba\" Irn=\"8\" Obr=\"false\" ObavezniPodaci=\"false\" PluginTip=\"0\" BrojKopija=\"1\" GasId=\"38\" Redosljed=\"3\" MaksimalniIznos=\"-1\" OznakaNapojnice=\"false\"/></VrsteNaplate>")
                .replace("</CjeniciVrsteNaplate>", "<CjenikVrsteNaplate VrstaNaplateSifra=\"8\" Aktivno=\"true\"/></CjeniciVrsteNaplate>").getBytes(StandardCharsets.UTF_8));
        // The import code must match the rewritten Sifra, since the till is looked up by "31"
        // right after.
        PodaciFileImportProcessor uvoz = (PodaciFileImportProcessor) context.getBean("podaciFileImportProcessor");
        uvoz.setSifra("31");
        uvoz.setFile(datoteka);
        uvoz.finish();
        KasaService kasaService = (KasaService) context.getBean("kasaService");
        kasa = kasaService.findBySifra("31");
        // The working date is cut to midnight today, and the year comes from the current calendar,
        // so the bill numbers and the Protel keys built from kasa.getGodina() use this year.
        kasa.setDatum(DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH));
        kasa.setGodina(Calendar.getInstance().get(Calendar.YEAR));
        kasa.setDozvoljenUnos(true);
        kasaService.save(kasa);
        ParametriKaseService parametri = (ParametriKaseService) context.getBean("parametriKaseService");
        // Both systems get the same four keys. Only the port differs, taken from the matching
        // server (OPERA to opera, PROTEL to protel). The timeout value is stored as the string
        // "3000".
        for (ParametarKaseType pms : new ParametarKaseType[] { ParametarKaseType.OPERA, ParametarKaseType.PROTEL }) {
            int port = ParametarKaseType.OPERA == pms ? opera.getPort() : protel.getPort();
            parametri.save(new ParametarKase(kasa.getId(), pms, ParametarKaseKeyType.ENABLED, "1"));
            parametri.save(new ParametarKase(kasa.getId(), pms, ParametarKaseKeyType.SERVER, "127.0.0.1"));
            parametri.save(new ParametarKase(kasa.getId(), pms, ParametarKaseKeyType.PORT, String.valueOf(port)));
            parametri.save(new ParametarKase(kasa.getId(), pms, ParametarKaseKeyType.TIMEOUT, "3000"));
        }
        // This flag is saved for Opera only; Protel gets no such parameter.
        parametri.save(new ParametarKase(kasa.getId(), ParametarKaseType.OPERA, ParametarKaseKeyType.SLANJE_GOTOVINSKIH, "1"));
        KagApplication application = (KagApplication) context.getBean("kagApplication");
        application.setKasa(kasa);
        // Every test relies on this premise: even with ENABLED set to "1", isAnyPMSEnabled is
        // false, so a payment posts nothing and the tests mark the bill themselves.
        assertFalse("the licences stay refused", application.getKasaController().isAnyPMSEnabled());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // The null checks let tearDown run when setUp failed before a server started. The database
        // is removed in either case.
        if (null != opera) opera.stop();
        if (null != protel) protel.stop();
        TestnaBaza.obrisi();
    }

    /**
     * The unchecked generic cast lets callers assign the bean without casting. A wrong type
     * surfaces as a ClassCastException at the caller's assignment, not here.
     */
    private static <T> T bean(String naziv) {
        @SuppressWarnings("unchecked")
        T bean = (T) context.getBean(naziv);
        return bean;
    }

    /** A bill at table 1 with a coffee (1.50), paid cash as the payment function pays it. */
    private static Racun naplacenaKava() {
        // Uses waiter code 1, price list C1, article code 1 and payment type 3. Type 3 is the cash
        // type produced by the "G" to "3" rewrite.
        Konobar ana = ((KonobarService) bean("konobarService")).findByKasaSifra(kasa, "1");
        Cjenik cjenik = ((CjenikService) bean("cjenikService")).findByKasaSifra(kasa, "C1");
        AddRacunProcessor novi = bean("addRacunProcessor");
        novi.setKasa(kasa);
        novi.setKonobar(ana);
        novi.setCjenik(cjenik);
        novi.setBasicStol(new BasicStol(1));
        novi.setBrojGostiju(1);
        novi.finish();
        AddStavkaProcessor stavka = bean("addStavkaProcessor");
        stavka.setKasa(kasa);
        stavka.setKonobar(ana);
        stavka.setRacun(novi.getRacun());
        ArtikalService artikalService = bean("artikalService");
        stavka.setArtikalCjenika(artikalService.findArtikalCjenika(cjenik, artikalService.findByKasaSifra(kasa, "1")));
        stavka.setKolicina(BigDecimal.ONE);
        stavka.finish();
        RacunService racunService = bean("racunService");
        Racun racun = racunService.findById(novi.getRacun().getId());
        VrstaNaplate gotovina = ((VrstaNaplateService) bean("vrstaNaplateService")).findByKasaSifra(kasa, "3");
        NaplataRacuna naplata = new NaplataRacuna();
        naplata.setRacunId(racun.getId());
        // The payment row gets rank 1 and copies the payment type's code and name, so it records
        // which type paid.
        naplata.setRedniBroj(1);
        naplata.setTotal(racun.getTotal());
        naplata.setSredstvoPlacanjaSifra(gotovina.getSifra());
        naplata.setSredstvoPlacanjaNaziv(gotovina.getNaziv());
        NaplataRacunaProcessor p = bean("naplataRacunaProcessor");
        p.setKasa(kasa);
        p.setKonobar(ana);
        p.setRacun(racun);
        p.setCjenik(cjenik);
        // The singleton list is immutable, so it is copied into an ArrayList to give the processor
        // a modifiable list.
        p.setNaplateRacuna(new ArrayList<>(Collections.singletonList(new NaplataDataHolder(naplata, gotovina))));
        p.finish();
        // The bill is reloaded to see what the payment stored. A null external system confirms the
        // refused licence stopped the payment from choosing a PMS.
        racun = racunService.findById(racun.getId());
        assertNull("no PMS past the refused licence", racun.getVanjskiSustav());
        return racun;
    }

    /** What the payment does past the licence check: the bill gets the till's PMS. */
    private static Racun zaVanjskiSustav(Racun racun, ParametarKaseType pms) {
        racun.setVanjskiSustav(pms);
        ((RacunService) bean("racunService")).save(racun);
        return racun;
    }

    private static NaplataRacuna naplata(Racun racun) {
        // Takes the first payment row. Each bill from naplacenaKava has exactly one, so this is
        // that bill's payment.
        return ((NaplataRacunaService) bean("naplataRacunaService")).findNaplataRacunaList(racun).get(0);
    }

    /** The log rows the posting wrote for the bill. */
    private static List<String> log(Racun racun, LogType tip) throws Exception {
        List<String> redovi = new ArrayList<>();
        // Rows are matched on the till id, on NAZIV equal to the bill's sequence number as text,
        // and on TIP equal to the enum constant's name. try-with-resources closes the result set,
        // the statement and the connection.
        try (Connection veza = TestnaBaza.veza();
                PreparedStatement ps = veza.prepareStatement("select LOG from T_POS_LOG where ID_KASE = ? and NAZIV = ? and TIP = ?")) {
            ps.setLong(1, kasa.getId());
            ps.setString(2, racun.getRedniBrojRacuna().toString());
            ps.setString(3, tip.name());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    redovi.add(rs.getString(1));
                }
            }
        }
        return redovi;
    }

    @Test
    public void operaCashBillIsPostedAndThePaymentMarkedSent() throws Exception {
        Racun racun = zaVanjskiSustav(naplacenaKava(), ParametarKaseType.OPERA);
        NaplataRacuna naplata = naplata(racun);
        // the provider's posting of a paid bill's payment; it reads the subtotals the payment stored
        PMSExportProcessorProvider provider = bean("pmsExportProcessorProvider");
        // The posting processor is built by the provider, given the payment type it looked up for
        // this payment, and run at once with finish().
        provider.createRepeatedOperaPmsExportProcessor(kasa, racun, naplata,
                ((NaplataRacunaService) bean("naplataRacunaService")).findVrstaNaplate(naplata), true).finish();

        List<String> log = log(racun, LogType.OPERA_RACUNI);
        // The log list is the failure message, so a failed flag check shows what the posting
        // wrote.
        assertTrue(log.toString(), naplata(racun).isPoslanoVanjskiSustav());
        assertEquals(1, ((NaplataRacunaService) bean("naplataRacunaService")).countNaplata(racun));
        assertEquals(1, log.size());
        // Exactly one log row is expected. Its text must begin with "C:Y" and end with the posted
        // amount 1.50, the coffee's total.
        assertTrue(log.get(0), log.get(0).startsWith("C:Y") && log.get(0).endsWith("OK // Posted 1.50"));
    }

    @Test
    public void protelBillIsListedResentOnceAndMarkedSent() throws Exception {
        Racun racun = zaVanjskiSustav(naplacenaKava(), ParametarKaseType.PROTEL);
        Racun zaOperu = zaVanjskiSustav(naplacenaKava(), ParametarKaseType.OPERA);
        RacunService racunService = bean("racunService");
        NeprebaceniProtelRacuniFunkcija funkcija = bean("FUNKCIJA_NEPREBACENI_PROTEL_RACUNI");
        // the bills the function's dialog offers: the Protel bill, not the one for Opera
        Method ponuda = NeprebaceniProtelRacuniFunkcija.class.getDeclaredMethod("getRacuniZaPrebaciti", RacuniController.class);
        ponuda.setAccessible(true);
        RacuniController controller = mock(RacuniController.class);
        when(controller.getKasa()).thenReturn(kasa);
        @SuppressWarnings("unchecked")
        Collection<Racun> neprebaceni = (Collection<Racun>) ponuda.invoke(funkcija, controller);
        // Comparing to a one-element id list proves only the Protel bill is offered; the bill
        // marked for Opera is left out.
        assertEquals(Collections.singletonList(racun.getId()), neprebaceni.stream().map(Racun::getId).collect(java.util.stream.Collectors.toList()));

        Method prebaci = NeprebaceniProtelRacuniFunkcija.class.getDeclaredMethod("prebaciRacune", Kasa.class, Set.class, Collection.class);
        prebaci.setAccessible(true);
        // The function adds to neuspjeli for failed bills, so an empty set after the call means
        // each offered bill posted.
        Set<String> neuspjeli = new HashSet<>();
        // the dialog's OK with the bill moved to the right
        prebaci.invoke(funkcija, kasa, neuspjeli, neprebaceni);

        assertEquals(Collections.emptySet(), neuspjeli);
        // The year is reduced to its last two digits (2026 gives "26"). The server's closed-bill
        // map is read under "31/26/" plus the bill number.
        String godina = String.valueOf(kasa.getGodina()).substring(2);
        assertEquals("Kava 1.50; ", protel.getZatvoreni().get("31/" + godina + "/" + racun.getRedniBrojRacuna()));
        assertTrue(naplata(racun).isPoslanoVanjskiSustav());
        assertEquals(1, ((NaplataRacunaService) bean("naplataRacunaService")).countNaplata(racun));
        // The Opera bill from this test stays in the unsent Opera list, because only the Protel
        // function ran.
        assertEquals(Collections.singletonList(zaOperu.getId()), racunService.findNeprebaceniOperaRacuni(kasa).stream().map(Racun::getId).collect(java.util.stream.Collectors.toList()));
        assertTrue(log(racun, LogType.PROTEL).get(0).startsWith("C:Y"));

        // sent payments are skipped: the same bill again posts nothing
        prebaci.invoke(funkcija, kasa, neuspjeli, neprebaceni);
        assertEquals(Collections.emptySet(), neuspjeli);
        assertEquals(1, log(racun, LogType.PROTEL).size());
    }

    @Test
    public void protelRoomChargeThatFailedIsResentOnceAndMarkedSent() throws Exception {
        Racun racun = zaVanjskiSustav(naplacenaKava(), ParametarKaseType.PROTEL);
        // what a payment to room 201 stores past the licence check when its posting failed: unsent
        NaplataRacuna naplata = naplata(racun);
        VrstaNaplateService vrste = bean("vrstaNaplateService");
        // Pointing the payment at room charge type 8 in price list C1 and storing reservation
        // 30011, room 201 makes it a room charge that is still unsent.
        naplata.setCjenikVrstaNaplateId(vrste.findCjenikVrstaNaplate(((CjenikService) bean("cjenikService")).findByKasaSifra(kasa, "C1"),
                vrste.findByKasaSifra(kasa, "8")).getId());
        ProtelPMSReservation gost = new ProtelPMSReservation();
        gost.setResNo("30011");
        gost.setRoom("201");
        naplata.setVanjskiSustavDataObj(gost, "");
        ((NaplataRacunaService) bean("naplataRacunaService")).saveOrUpdate(naplata);

        NeprebaceniProtelRacuniFunkcija funkcija = bean("FUNKCIJA_NEPREBACENI_PROTEL_RACUNI");
        Method ponuda = NeprebaceniProtelRacuniFunkcija.class.getDeclaredMethod("getRacuniZaPrebaciti", RacuniController.class);
        Method prebaci = NeprebaceniProtelRacuniFunkcija.class.getDeclaredMethod("prebaciRacune", Kasa.class, Set.class, Collection.class);
        ponuda.setAccessible(true);
        prebaci.setAccessible(true);
        RacuniController controller = mock(RacuniController.class);
        when(controller.getKasa()).thenReturn(kasa);
        Set<String> neuspjeli = new HashSet<>();
        prebaci.invoke(funkcija, kasa, neuspjeli, ponuda.invoke(funkcija, controller));

        assertEquals(Collections.emptySet(), neuspjeli);
        assertTrue(naplata(racun).isPoslanoVanjskiSustav());
        assertEquals("Kava 1.50; ", protel.getZatvoreni().get("31/" + String.valueOf(kasa.getGodina()).substring(2) + "/" + racun.getRedniBrojRacuna()));
        List<String> log = log(racun, LogType.PROTEL);
        // One row with prefix "G:Y", where the cash posting's row began with "C:Y".
        assertTrue(log.toString(), 1 == log.size() && log.get(0).startsWith("G:Y"));
        // Once posted, the bill no longer appears among the bills the function offers.
        assertEquals(Collections.emptyList(), new ArrayList<>((Collection<?>) ponuda.invoke(funkcija, controller)));
    }

    @Test
    public void refusedOperaGuestChargeStopsThePayment() throws Exception {
        // No Spring here. The parameter service is mocked to return SERVER, PORT and TIMEOUT for
        // till K1, all pointing at the local Opera server.
        ParametriKaseService parametri = mock(ParametriKaseService.class);
        PosLogService posLogService = mock(PosLogService.class);
        Kasa k1 = new Kasa(1L);
        k1.setSifra("K1");
        // values and keys are parallel arrays: index i pairs each key with its value in the stub
        // below.
        String[] values = {"127.0.0.1", String.valueOf(opera.getPort()), "3000"};
        ParametarKaseKeyType[] keys = {ParametarKaseKeyType.SERVER, ParametarKaseKeyType.PORT, ParametarKaseKeyType.TIMEOUT};
        for (int i = 0; i < keys.length; i++) {
            when(parametri.findByKasaTypeAndKey(k1, ParametarKaseType.OPERA, keys[i])).thenReturn(new ParametarKase(1L, ParametarKaseType.OPERA, keys[i], values[i]));
        }
        OperaPmsHttpServiceImp service = new OperaPmsHttpServiceImp();
        service.setParametriKaseService(parametri);
        Racun racun = new Racun();
        racun.setRedniBrojRacuna(57);
        racun.setGodina(2026);
        racun.setTotal(new BigDecimal("12.50"));
        racun.setDatumVrijeme(new Date());
        NaplataRacuna naplata = new NaplataRacuna();
        OperaPMSGuestExportProcessorImpl processor = new OperaPMSGuestExportProcessorImpl();
        processor.setPmsService(service);
        processor.setStavkaService(mock(StavkaService.class));
        processor.setPosLogService(posLogService);
        processor.setKasa(k1);
        processor.setRacun(racun);
        processor.setNaplataRacuna(naplata);
        VrstaNaplate vrsta = new VrstaNaplate();
        vrsta.setSifra("05");
        processor.setVrstaNaplate(vrsta);
        OperaPMSPostListItem gost = new OperaPMSPostListItem();
        gost.setRoomNumber("103");
        // These guest fields make the payment's external data. The test expects the local Opera
        // server to refuse this charge, so finish throws.
        gost.setReservationId(4713);
        gost.setLastName("HORVATIĆ");
        gost.setRequestType("4");
        gost.setIndex(3);
        gost.setReference2("");
        naplata.setVanjskiSustavDataObj(gost, null);
        // the text is Processor.properties error.slanjeUVanjskiSustavRBR, which has no {0} {1} {2}
        // for the bill number, status and Opera's reason (see report)
        ProcessorException e = assertThrows(ProcessorException.class, processor::finish);
        assertTrue(e.getMessage(), e.getMessage().startsWith("Greška pri slanju u vanjski sustav"));
        // The refusal leaves the payment unsent, and exactly one log row with prefix "G:N" is
        // saved through the mocked log service.
        assertFalse(naplata.isPoslanoVanjskiSustav());
        verify(posLogService).save(argThat(log -> log.getLog().startsWith("G:N")));
    }

    @Test
    public void operaSubtotalConnectsTheTillsOpera() throws Exception {
        // With a mocked PMS service and an empty bill, finish must connect once with the shared
        // till and leave no answer.
        OperaPmsService pms = mock(OperaPmsService.class);
        OperaSubtotalProcessorImpl processor = new OperaSubtotalProcessorImpl();
        processor.setPmsService(pms);
        processor.setKasa(kasa);
        processor.setRacun(new Racun());
        processor.finish();
        assertNull(processor.getAnswer());
        verify(pms).connect(kasa);
    }

    /**
     * The expected data is the code "23", a semicolon, then the first twelve letters of the
     * surname followed by an underscore. The longer surname is cut, and no first name is present.
     */
    @Test
    public void operaCardDataWithLongSurnameAndNoFirstNameIsShortened() {
        // the guest posting's card data: MT code 23, no first name, reference2 "" as the hotel id
        assertEquals("23;Velimirovlje_", new PostingDescriptionExtraCardData("", "Velimirovljević", "000AB23", "", "23").getData());
    }
}
