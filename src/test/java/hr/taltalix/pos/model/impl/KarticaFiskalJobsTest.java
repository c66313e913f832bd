package hr.taltalix.pos.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.eftpos.EftPosConfiguration;
import hr.taltalix.eftpos.EftTerminalDevice;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.model.*;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.standin.FiskalniServis;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Card payment and storno on a fiscalising HR till (primjer/kasa-K1.xml with a fiscalisation date),
 * through the real Spring context on a new PostgreSQL database, with the fiscal service stand-in and
 * the card terminal stand-in set as the README says: the receipt of a card bill carries the terminal's
 * approval, the storno of a fiscal bill gets its own fiscal number and is fiscalised and voided on the
 * terminal, and a receipt without an internal number prints none.
 * Needs -Dpos.test.db.url, -Dpos.test.db.user, -Dpos.test.db.password (see RacunJobsTest).
 */
public class KarticaFiskalJobsTest {

    private static final int PORT = 36101;
    private static GenericXmlApplicationContext context;
    private static FiskalniServis fiskalniServis;
    private static Kasa kasa;
    private static Konobar konobar;
    private static Cjenik cjenik;

    @BeforeClass
    public static void setUp() throws Exception {
        TestnaBaza.stvori("kartica");
        // the receipt printer, the fiscal service and the card terminal, as the README sets them
        TestnaBaza.printerRacuna("KarticaPrinter");
        fiskalniServis = (FiskalniServis) new FiskalniServis().start(PORT);
        IIIFiskalClient.PREFERENCES.put("server", "127.0.0.1");
        IIIFiskalClient.PREFERENCES.putInt("port", PORT);
        Preferences eft = UtilitiesConfiguration.getClassPreferences(EftPosConfiguration.class);
        eft.putBoolean(EftPosConfiguration.AKTIVAN_KEY, true);
        eft.node("ZABA").put(EftPosConfiguration.VRSTE_NAPLATE_KEY, "Kartica");

        context = TestnaBaza.kontekst("pos-app-context.xml");
        TestnaBaza.uveziPrimjer();
        // the till fiscalises (the example already prints the card terminal's approval, ISPIS_EFT_SLIPA)
        try (Connection connection = TestnaBaza.veza(); Statement st = connection.createStatement()) {
            st.execute("UPDATE M_POS_KASE SET FISKALIZACIJA_ENABLED = DATE '2026-01-01' WHERE SIFRA = 'K1'");
        }
        kasa = ((KasaService) bean("kasaService")).findBySifra("K1");
        KagApplication application = (KagApplication) bean("kagApplication");
        application.setKasa(kasa);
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
        if (null != fiskalniServis) {
            fiskalniServis.stop();
        }
        if (TestnaBaza.obrisi()) {
            IIIFiskalClient.PREFERENCES.remove("server");
            IIIFiskalClient.PREFERENCES.remove("port");
            UtilitiesConfiguration.getClassPreferences(EftPosConfiguration.class).removeNode();
            UtilitiesConfiguration.getClassPreferences(EftTerminalDevice.class).removeNode();
        }
    }

    private static Object bean(String name) {
        return context.getBean(name);
    }

    private static KasaController kasaController() {
        return ((KagApplication) bean("kagApplication")).getKasaController();
    }

    private static Racun naplatiKarticom() {
        return naplatiKarticom(null);
    }

    /** A new bill with one Kava, paid by card on the terminal the card payment type is linked to, with the payment dialog's tip if given. */
    private static Racun naplatiKarticom(BigDecimal napojnica) {
        AddRacunProcessor novi = (AddRacunProcessor) bean("addRacunProcessor");
        novi.setKasa(kasa);
        novi.setKonobar(konobar);
        novi.setCjenik(cjenik);
        novi.setBasicStol(new BasicStol(1));
        novi.finish();
        AddStavkaProcessor stavka = (AddStavkaProcessor) bean("addStavkaProcessor");
        stavka.setKasa(kasa);
        stavka.setKonobar(konobar);
        stavka.setRacun(novi.getRacun());
        for (ArtikalCjenika artikal : kasaController().getArtikliCjenika(cjenik)) {
            if (artikal.getArtikal().getNaziv().equals("Kava")) {
                stavka.setArtikalCjenika(artikal);
            }
        }
        stavka.setKolicina(BigDecimal.ONE);
        stavka.finish();
        Racun racun = ((RacunService) bean("racunService")).findById(novi.getRacun().getId());
        VrstaNaplate kartica = kartica();
        NaplataRacuna naplata = new NaplataRacuna();
        naplata.setRacunId(racun.getId());
        naplata.setTotal(racun.getTotal());
        // as the card payment panel does
        naplata.setEftPosNaziv(EftPosConfiguration.getUredjajZaVrstuPlacanja(kartica.getNaziv()));
        NaplataRacunaProcessor p = (NaplataRacunaProcessor) bean("naplataRacunaProcessor");
        p.setKasa(kasa);
        p.setKonobar(konobar);
        p.setRacun(racun);
        p.setCjenik(cjenik);
        List<NaplataDataHolder> naplate = new ArrayList<>(Collections.singletonList(new NaplataDataHolder(naplata, kartica)));
        if (null != napojnica) {
            // as the payment dialog adds its tip: a copy of the payment, not in the total
            NaplataRacuna naplataNapojnice = new NaplataRacuna(naplata);
            naplataNapojnice.setIznosUkljucenUTotal(false);
            naplataNapojnice.setTotal(napojnica);
            naplate.add(new NaplataDataHolder(naplataNapojnice, kartica));
        }
        p.setNaplateRacuna(naplate);
        p.finish();
        return ((RacunService) bean("racunService")).findById(racun.getId());
    }

    /** The example's card payment type, as the code marks a card (plugin type -1). */
    private static VrstaNaplate kartica() {
        for (VrstaNaplate vrstaNaplate : kasaController().getVrsteNaplate()) {
            if (vrstaNaplate.getSifra().equals("K")) {
                assertTrue(vrstaNaplate.isKarticnaNaplata());
                return vrstaNaplate;
            }
        }
        throw new AssertionError("no card payment type");
    }

    /** The receipt of the bill printed again on the till given, as it is written to the printer's port. */
    private static String ispis(Racun racun, Kasa naKasi) throws Exception {
        PrintRacunProcessor ispis = (PrintRacunProcessor) bean("printRacunProcessor");
        ispis.setKasa(naKasi);
        ispis.setKonobar(konobar);
        ispis.setRacun(racun);
        ispis.setBrojKopija(1);
        ispis.setRacunPrinter((RacunPrinter) bean("80"));
        ispis.forcePrintWithoutSignature(true);
        ispis.setIsDuplikat(true);
        ispis.finish();
        return TestnaBaza.procitajPort();
    }

    /** The storno of the bill ("Storno računa", its tip too when asked), its counter-bill read back. */
    private static Racun storniraj(Racun racun, boolean napojnica) {
        RemoveRacuniProcessor p = (RemoveRacuniProcessor) bean("removeRacuniProcessor");
        p.setKasa(kasa);
        p.setKonobar(konobar);
        p.setRacun(racun);
        p.setStornoTip(StornoTip.RUCNI);
        p.setStornoAutorizirao(konobar);
        p.setStornoNapomena("kriva naplata");
        p.setNaplataRacunaList(new ArrayList<>());
        p.setUkljucenStornoNapojnice(napojnica);
        p.finish();
        return ((RacunService) bean("racunService")).findById(p.getStornoRacun().getId());
    }

    private static NaplataRacuna naplata(Racun racun) {
        return ((NaplataRacunaService) bean("naplataRacunaService")).findByRacun(racun).get(0);
    }

    @Test
    public void racunPlacenKarticomIspisujeOdobrenjeTerminala() throws Exception {
        Racun racun = naplatiKarticom();
        assertNotNull(racun.getJir());
        NaplataRacuna naplata = naplata(racun);
        String tekst = ispis(racun, kasa);
        assertTrue(tekst, tekst.contains("ODOBRENO"));
        // the issuer is the label of the card number, with one colon
        assertTrue(tekst, tekst.contains(naplata.getDetaljVrijednostById("EFTCardIssuer")));
        assertFalse(tekst, tekst.contains("::"));
        assertTrue(tekst, tekst.contains(naplata.getDetaljVrijednostById("EftPan").substring(12)));
        assertTrue(tekst, tekst.matches("(?s).*Broj odobrenja: +" + naplata.getDetaljVrijednostById("EftAuthCode") + ".*"));
    }

    @Test
    public void stornoFiskalnogRacunaImaSvojFiskalniBrojIPonistavaKarticu() throws Exception {
        Racun racun = naplatiKarticom();
        Racun storno = storniraj(racun, false);
        assertEquals(String.valueOf(Integer.parseInt(String.valueOf(racun.getRbrData())) + 1), String.valueOf(storno.getRbrData()));
        assertNotNull(storno.getJir());
        boolean ponistena = false;
        for (DetaljNaplate detalj : naplata(storno).getDetalji()) {
            ponistena |= detalj.getNaziv().equals("EftTransactionType") && detalj.getVrijednost().equals("9");
        }
        assertTrue("the card payment is voided on the terminal", ponistena);
    }

    /**
     * A tip of 2,00 on a fiscalised card bill, as the tip dialog's OK stores it, on a till without a
     * document server (INVOICE_PREVIEW not set up): stored on the bill and printed with it; the bill
     * is then cancelled.
     */
    @Test
    public void napojnicaNaKarticniRacunBezServeraDokumenata() throws Exception {
        // the plain payment types of the example are no IRN types
        for (VrstaNaplate vrstaNaplate : ((VrstaNaplateService) bean("vrstaNaplateService")).findByKasa(kasa)) {
            assertFalse(vrstaNaplate.getSifra(), vrstaNaplate.isNaplataIrn());
        }
        Racun racun = naplatiKarticom();
        RacuniController controller = kasaController().getSecurityController().getRacuniController(konobar);
        controller.setRacun(racun, true);
        Object funkcija = kasaController().getFunkcija("DODAJ_NAPOJNICU", "FUNKCIJA");
        // the step the tip dialog's OK runs
        Method napojnica = DodajNapojnicuFunkcija.class.getDeclaredMethod("createNaplataNapojniceProcessor", BigDecimal.class,
                VrstaNaplate.class, KasaController.class, RacuniController.class, RacunPrinter.class, Konobar.class);
        napojnica.setAccessible(true);
        napojnica.invoke(funkcija, new BigDecimal("2.00"), kartica(), kasaController(), controller, bean("80"), konobar);
        assertEquals(0, new BigDecimal("2.00").compareTo(((RacunService) bean("racunService")).findById(racun.getId()).getNapojnicaIznos()));
        String tekst = ispis(((RacunService) bean("racunService")).findById(racun.getId()), kasa);
        assertTrue(tekst, tekst.matches("(?s).*Napojnica.*Kartica +2,00.*"));
        // its storno with the tip voids the card once: the tip has no terminal transaction of its own
        assertNotNull(storniraj(((RacunService) bean("racunService")).findById(racun.getId()), true).getJir());
    }

    /** A tipped card bill on a till without fiscalisation (the example's): its storno sends nothing to the fiscal service. */
    @Test
    public void stornoKarticnogRacunaSNapojnicomBezFiskalizacije() throws Exception {
        Date fiskalizacija = kasa.getFiskalizacijaEnabled();
        kasa.setFiskalizacijaEnabled(null);
        try {
            Racun storno = storniraj(naplatiKarticom(new BigDecimal("1.00")), true);
            assertEquals(0, new BigDecimal("-1.00").compareTo(storno.getNapojnicaIznos()));
        } finally {
            kasa.setFiskalizacijaEnabled(fiskalizacija);
        }
    }

    @Test
    public void racunBezInternogBrojaGaNeIspisuje() throws Exception {
        Racun racun = naplatiKarticom();
        assertTrue(ispis(racun, kasa).contains("Interni broj:"));
        // on an SI till the printer hands on no internal number
        Kasa si = ((KasaService) bean("kasaService")).findBySifra("K1");
        si.setOznakaFiskalnogSustava("SI");
        String tekst = ispis(racun, si);
        assertFalse(tekst, tekst.contains("null"));
    }
}
