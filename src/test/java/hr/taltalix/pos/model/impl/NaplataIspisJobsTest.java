package hr.taltalix.pos.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.model.*;
import hr.taltalix.pos.print.RacunPrinter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Payment and receipt rules on the till imported from primjer/kasa-K1.xml, through the real
 * Spring context on a new PostgreSQL database built by the updater: the payment row keeps its
 * payment type's plugin type, the tax recap has its bases, the receipt printed at payment is the
 * original and a reprint the duplicate, and without a MISH connection the MISH synchronisation
 * leaves the bill alone. The receipt printer is set as the printer configuration writes it: a text
 * printer direct to a port, here a file.
 * Needs -Dpos.test.db.url, -Dpos.test.db.user, -Dpos.test.db.password (see RacunJobsTest).
 */
public class NaplataIspisJobsTest {

    private static GenericXmlApplicationContext context;
    private static Kasa kasa;
    private static Konobar konobar;
    private static Cjenik cjenik;

    @BeforeClass
    public static void setUp() throws Exception {
        TestnaBaza.stvori("naplata");
        // the receipt printer "80": printer list racun80 and the printer's text settings
        TestnaBaza.printerRacuna("TestPrinter");

        context = TestnaBaza.kontekst("pos-app-context.xml");
        kasa = TestnaBaza.uveziPrimjer();
        KagApplication application = (KagApplication) bean("kagApplication");
        application.setKasa(kasa);
        // the till opened for today, as Otvaranje blagajne does
        OtvaranjeBlagajneProcessor otvaranje = (OtvaranjeBlagajneProcessor) bean("otvaranjeBlagajneProcessor");
        otvaranje.setKasa(kasa);
        otvaranje.setDatum(new Date());
        otvaranje.setKasaController(application.getKasaController());
        otvaranje.finish();
        application.getKasaController().initVazeciDatumRada();
        konobar = ((KonobarService) bean("konobarService")).findByKasaSifra(kasa, "1");
        cjenik = application.getKasaController().getDefaultCjenik();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestnaBaza.obrisi();
    }

    private static Object bean(String name) {
        return context.getBean(name);
    }

    private static KasaController kasaController() {
        return ((KagApplication) bean("kagApplication")).getKasaController();
    }

    private static ArtikalCjenika artikal(String naziv) {
        for (ArtikalCjenika artikalCjenika : kasaController().getArtikliCjenika(cjenik)) {
            if (artikalCjenika.getArtikal().getNaziv().equals(naziv)) {
                return artikalCjenika;
            }
        }
        throw new IllegalArgumentException(naziv);
    }

    private static VrstaNaplate vrstaNaplate(String sifra) {
        for (VrstaNaplate vrstaNaplate : kasaController().getVrsteNaplate()) {
            if (vrstaNaplate.getSifra().equals(sifra)) {
                return vrstaNaplate;
            }
        }
        throw new IllegalArgumentException(sifra);
    }

    /** A new bill with one of each article, paid whole with the payment type; the holder list. */
    private static List<NaplataDataHolder> naplati(Racun[] racun, String sifraNaplate, String... artikli) {
        AddRacunProcessor novi = (AddRacunProcessor) bean("addRacunProcessor");
        novi.setKasa(kasa);
        novi.setKonobar(konobar);
        novi.setCjenik(cjenik);
        novi.setBasicStol(new BasicStol(1));
        novi.finish();
        for (String naziv : artikli) {
            AddStavkaProcessor stavka = (AddStavkaProcessor) bean("addStavkaProcessor");
            stavka.setKasa(kasa);
            stavka.setKonobar(konobar);
            stavka.setRacun(novi.getRacun());
            stavka.setArtikalCjenika(artikal(naziv));
            stavka.setKolicina(BigDecimal.ONE);
            stavka.finish();
        }
        racun[0] = ((RacunService) bean("racunService")).findById(novi.getRacun().getId());
        VrstaNaplate vrstaNaplate = vrstaNaplate(sifraNaplate);
        NaplataRacuna naplata = new NaplataRacuna();
        naplata.setRacunId(racun[0].getId());
        naplata.setTotal(racun[0].getTotal());
        List<NaplataDataHolder> holders = new ArrayList<>(Collections.singletonList(new NaplataDataHolder(naplata, vrstaNaplate)));
        NaplataRacunaProcessor p = (NaplataRacunaProcessor) bean("naplataRacunaProcessor");
        p.setKasa(kasa);
        p.setKonobar(konobar);
        p.setRacun(racun[0]);
        p.setCjenik(cjenik);
        p.setNaplateRacuna(holders);
        p.finish();
        return holders;
    }

    private static void assertIznos(String expected, BigDecimal actual) {
        assertEquals(expected + " != " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    @Test
    public void naplataPamtiPluginTipVrsteNaplate() throws Exception {
        Racun[] racun = new Racun[1];
        naplati(racun, "K", "Kava");
        List<NaplataRacuna> naplate = ((NaplataRacunaService) bean("naplataRacunaService")).findByRacun(racun[0]);
        assertEquals(Integer.valueOf(vrstaNaplate("K").getPluginTip()), naplate.get(0).getVrstaPlacanjaPluginTip());
        // the closed bills as the remote GET /receipts lists them
        boolean nadjen = false;
        for (RacunSNaplatom racunSNaplatom : kasaController().getZatvoreneRacuneSNaplatom(konobar, kasa.getDatum())) {
            nadjen |= racunSNaplatom.getIdRacuna() == racun[0].getId();
            assertFalse(racunSNaplatom.isIrn());
        }
        assertTrue(nadjen);
    }

    @Test
    public void porezniObracunImaOsnovicuZaSvakuStopu() throws Exception {
        Racun[] racun = new Racun[1];
        naplati(racun, "G", "Kava", "Sendvič");
        List<Stavka> porezi = ((StavkaService) bean("stavkaService")).findStavkeZaFiskalPorez(racun[0]);
        assertEquals(2, porezi.size());
        for (Stavka stavka : porezi) {
            // 1,50 with 25 % VAT: 1,20 + 0,30; 4,50 with 13 % VAT: 3,98 + 0,52
            assertIznos(stavka.getStopaPdv().intValue() == 25 ? "1.20" : "3.98", stavka.getOsnovicaZaPorez());
        }
    }

    @Test
    public void racunPriNaplatiJeOriginalPonovniIspisDuplikat() throws Exception {
        Racun[] racun = new Racun[1];
        List<NaplataDataHolder> holders = naplati(racun, "G", "Cappuccino");
        RacunService racunService = (RacunService) bean("racunService");
        RacunPrinter printer = (RacunPrinter) bean("80");

        ispisPriNaplati(racunService.findById(racun[0].getId()), printer, holders);
        assertEquals(1, racunService.findById(racun[0].getId()).getBrojIspisa());
        String original = TestnaBaza.procitajPort();
        assertTrue(original, original.contains("Cappuccino"));
        assertFalse(original, original.contains("Duplikat"));

        // the reprint, as PonovniIspisRacunaFunkcija does
        PrintRacunProcessor ponovo = (PrintRacunProcessor) bean("printRacunProcessor");
        ponovo.setKasa(kasa);
        ponovo.setKonobar(konobar);
        ponovo.setRacun(racunService.findById(racun[0].getId()));
        ponovo.setBrojKopija(1);
        ponovo.setRacunPrinter(printer);
        ponovo.forcePrintWithoutSignature(true);
        ponovo.setIsDuplikat(true);
        ponovo.finish();
        assertEquals(2, racunService.findById(racun[0].getId()).getBrojIspisa());
        String duplikat = TestnaBaza.procitajPort();
        assertTrue(duplikat, duplikat.contains("Duplikat"));
    }

    /** A till whose master data give no home currency prints its receipt, without the counter-value. */
    @Test
    public void racunKaseBezDomaceValuteSeIspisuje() throws Exception {
        Racun[] racun = new Racun[1];
        List<NaplataDataHolder> holders = naplati(racun, "G", "Kava");
        String domacaValuta = kasa.getDomacaValuta();
        kasa.setDomacaValuta(null);
        try {
            ispisPriNaplati(((RacunService) bean("racunService")).findById(racun[0].getId()), (RacunPrinter) bean("80"), holders);
        } finally {
            kasa.setDomacaValuta(domacaValuta);
        }
        String ispis = TestnaBaza.procitajPort();
        assertTrue(ispis, ispis.contains("\nKava "));
    }

    /**
     * The receipt and the storno's receipt on the text printer (code page cp1252, the setting's default):
     * Croatian letters as the code page's mapping gives them, the storno's amounts with "-" (the JVM as the
     * README starts it, hr locale with the Java 8 locale data: surefire's argLine).
     */
    @Test
    public void racunIStornoRacunaIspisujuSlovaIMinus() throws Exception {
        Racun[] racun = new Racun[1];
        List<NaplataDataHolder> holders = naplati(racun, "G", "Sendvič");
        RacunPrinter printer = (RacunPrinter) bean("80");
        RacunService racunService = (RacunService) bean("racunService");
        ispisPriNaplati(racunService.findById(racun[0].getId()), printer, holders);
        String original = TestnaBaza.procitajPort();
        assertTrue(original, original.contains("\nRacun: ") && original.contains("\nSendvic ") && original.contains("\nVrsta placanja "));

        // Storno računa: the counter-bill, printed as StornoRacunaFunkcija.printStorno does
        RemoveRacuniProcessor storno = (RemoveRacuniProcessor) bean("removeRacuniProcessor");
        storno.setKasa(kasa);
        storno.setKonobar(konobar);
        storno.setRacun(racunService.findById(racun[0].getId()));
        storno.setStornoTip(StornoTip.RUCNI);
        storno.setStornoAutorizirao(konobar);
        storno.setNaplataRacunaList(new ArrayList<>());
        storno.finish();
        PrintRacunProcessor ispis = (PrintRacunProcessor) bean("printRacunProcessor");
        ispis.setKasa(kasa);
        ispis.setKonobar(konobar);
        ispis.setRacun(storno.getStornoRacun());
        ispis.setRacunPrinter(printer);
        ispis.setBrojKopija(1);
        ispis.setPotpisRequired(false);
        ispis.finish();
        String tekst = TestnaBaza.procitajPort();
        assertTrue(tekst, tekst.matches("(?s).*\nSendvic .*\n +-1,00 +4,50 +-4,50\n.*Total EUR +-4,50.*\nGotovina +-4,50\n.*"));
    }

    /** Two bills cancelled one after the other: each counter-bill, printed on the same receipt printer, names its own bill. */
    @Test
    public void stornoRacunaIspisujeSvojStorniraniRacun() throws Exception {
        RacunPrinter printer = (RacunPrinter) bean("80");
        RacunService racunService = (RacunService) bean("racunService");
        for (int i = 0; i < 2; i++) {
            Racun[] racun = new Racun[1];
            naplati(racun, "G", "Kava");
            Racun placen = racunService.findById(racun[0].getId());
            RemoveRacuniProcessor storno = (RemoveRacuniProcessor) bean("removeRacuniProcessor");
            storno.setKasa(kasa);
            storno.setKonobar(konobar);
            storno.setRacun(placen);
            storno.setStornoTip(StornoTip.RUCNI);
            storno.setStornoAutorizirao(konobar);
            storno.setNaplataRacunaList(new ArrayList<>());
            storno.finish();
            PrintRacunProcessor ispis = (PrintRacunProcessor) bean("printRacunProcessor");
            ispis.setKasa(kasa);
            ispis.setKonobar(konobar);
            ispis.setRacun(storno.getStornoRacun());
            ispis.setRacunPrinter(printer);
            ispis.setBrojKopija(1);
            ispis.setPotpisRequired(false);
            ispis.finish();
            String tekst = TestnaBaza.procitajPort();
            assertTrue(tekst, tekst.matches("(?s).*\nStorn[a-z]* ra[a-z]+ *" + placen.getRedniBrojRacuna() + "/" + placen.getGodina() + "\n.*"));
        }
    }

    /** Prints the paid bill as NaplataFunkcija does at payment. */
    private void ispisPriNaplati(Racun racun, RacunPrinter printer, List<NaplataDataHolder> holders) throws Exception {
        PrintanjeRacunaProcessor pri = (PrintanjeRacunaProcessor) bean("printanjeRacunaProcessor");
        pri.setKasa(kasa);
        pri.setKonobar(konobar);
        pri.setRacun(racun);
        pri.setRacunPrinter(printer);
        pri.setNaplateRacuna(holders);
        pri.finish();
    }

    /** A paid bill paid again is refused, its message shown once (the bundles resolved for hr, as the README starts the JVM). */
    @Test
    public void ponovnaNaplataJeOdbijenaPorukomJednom() throws Exception {
        Racun[] racun = new Racun[1];
        List<NaplataDataHolder> holders = naplati(racun, "G", "Kava");
        NaplataRacunaProcessor p = (NaplataRacunaProcessor) bean("naplataRacunaProcessor");
        p.setKasa(kasa);
        p.setKonobar(konobar);
        p.setRacun(((RacunService) bean("racunService")).findById(racun[0].getId()));
        p.setCjenik(cjenik);
        p.setNaplateRacuna(holders);
        try {
            p.finish();
            fail("paid twice");
        } catch (ProcessorException e) {
            assertEquals("Ra\u010dun ve\u0107 napla\u0107en", e.getMessage());
        }
    }

    @Test
    public void bezVezePremaMishuSinkronizacijaNeDiraRacun() throws Exception {
        Racun[] racun = new Racun[1];
        List<NaplataDataHolder> holders = naplati(racun, "G", "Kava");
        assertFalse(((KagApplication) bean("kagApplication")).hasMishConnection());
        // the sync before a payment (it throws on failure) and the revert after a failed one
        for (MishSynchronizeProcessor.MISH_REVERT_TYPES tip : MishSynchronizeProcessor.MISH_REVERT_TYPES.values()) {
            MishSynchronizeProcessor mish = (MishSynchronizeProcessor) bean("mishSynchronizeProcessor");
            mish.setKasa(kasa);
            mish.setKonobar(konobar);
            mish.setRacun(racun[0]);
            mish.setNaplataRacuna(holders);
            mish.setThrowExceptionOnFail(tip == MishSynchronizeProcessor.MISH_REVERT_TYPES.NEUSPJELI_REVERT);
            mish.setMishRevertType(tip);
            mish.finish();
            assertFalse(mish.failedLogMessageExist());
        }
        assertNull(((RacunService) bean("racunService")).findById(racun[0].getId()).getMishSyncPodaci());
    }
}
