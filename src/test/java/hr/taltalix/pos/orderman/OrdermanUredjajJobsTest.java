package hr.taltalix.pos.orderman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.standin.OrdermanBaznaStanica;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.OrdermanIzaProvjereLicence;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.OtvaranjeBlagajneProcessor;
import hr.taltalix.pos.plugins.model.ConnectionType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * The Orderman jobs on the handheld behind the ORDERMAN licence check, with the program's own context
 * on a new database (till K1 from primjer/kasa-K1.xml: waiter Ana 1111, menu-card keys 1 to 4 are
 * Kava, Cappuccino, Sok od narance and Sendvic, payment types G (cash) and K (card), a file till)
 * and the base-station stand-in on a pseudo-terminal
 * pair as the device. The server opens the port through BaseStationFactory and serves the handheld
 * as start() does once the licence has passed; the handheld's receipts go to its belt printer (the
 * Orderman settings name "BeltPrinter"). The jobs follow one waiter's session in order. Needs
 * -Dpos.test.db.* and socat.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrdermanUredjajJobsTest {

    private static GenericXmlApplicationContext context;
    private static OrdermanBaznaStanica stanica;
    private static OrdermanApplicationServer server;
    private static File belt;

    @BeforeClass
    public static void setUp() throws Exception {
        Assume.assumeTrue("socat not installed", new File("/usr/bin/socat").canExecute());
        TestnaBaza.stvori("orderman");
        // a file till: its organisational unit (the card screen's) is the till's default, no central system
        MISHSupport.setConnectionType(ConnectionType.FILE);
        context = TestnaBaza.kontekst("pos-app-context.xml");
        // made first, as the program's eager start makes it before the lazy psoService it refers to
        context.getBean("posGuestOrderingService");

        // the till from the example file, opened for today
        Kasa kasa = TestnaBaza.uveziPrimjer();
        KagApplication application = (KagApplication) context.getBean("kagApplication");
        application.setKasa(kasa);
        KasaController kasaController = application.getKasaController();
        OtvaranjeBlagajneProcessor otvaranje = (OtvaranjeBlagajneProcessor) context.getBean("otvaranjeBlagajneProcessor");
        otvaranje.setKasa(kasaController.getKasa());
        otvaranje.setDatum(new Date());
        otvaranje.setKasaController(kasaController);
        otvaranje.finish();

        // the wizard's Orderman step (port, till) and printer; the port registered for nrjavaserial
        String port = new File("target/orderman-test-pos").getAbsolutePath();
        System.setProperty("gnu.io.rxtx.SerialPorts", port);
        OrdermanApplicationServer.PREFERENCES.put(OrdermanApplicationServer.ORDERMAN_PORT, port);
        OrdermanApplicationServer.PREFERENCES.put(OrdermanApplicationServer.ORDERMAN_NARUCIVANJE_KASA, "K1");
        OrdermanApplicationServer.PREFERENCES.put(OrdermanApplicationServer.ORDERMAN_RACUN_PRINTER, "BeltPrinter");
        belt = new File("target/orderman-test-belt.txt");
        belt.delete();
        stanica = new OrdermanBaznaStanica(belt);
        stanica.start(port);

        server = (OrdermanApplicationServer) context.getBean("ordermanApplicationServer");
        server.setKasaController(kasaController);
        OrdermanIzaProvjereLicence.posluziIzaProvjere(server);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        if (null != server && null != server.getKasaController()) {
            server.shutdown();
        }
        if (null != stanica) {
            stanica.stop();
        }
        for (String key : Arrays.asList(OrdermanApplicationServer.ORDERMAN_PORT, OrdermanApplicationServer.ORDERMAN_NARUCIVANJE_KASA,
                OrdermanApplicationServer.ORDERMAN_RACUN_PRINTER)) {
            OrdermanApplicationServer.PREFERENCES.remove(key);
        }
        MISHSupport.PREFERENCES.remove(MISHSupport.CONNECTION_TYPE);
        TestnaBaza.obrisi();
    }

    /** Waits until the handheld shows the text (a screen comes telegram by telegram). */
    private static String ekran(String tekst) throws InterruptedException {
        String ekran = stanica.cekaj(tekst, 15000);
        assertTrue("handheld shows no '" + tekst + "':\n" + ekran, ekran.contains(tekst));
        return ekran;
    }

    private static void naredba(String... naredbe) {
        for (String naredba : naredbe) {
            assertEquals(naredba, "ok", stanica.izvrsi(naredba));
        }
    }

    private static List<String> sql(String upit) throws Exception {
        List<String> redovi = new ArrayList<String>();
        try (Connection c = TestnaBaza.veza(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(upit)) {
            while (rs.next()) {
                StringBuilder red = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    red.append(i > 1 ? " " : "").append(rs.getString(i));
                }
                redovi.add(red.toString());
            }
        }
        return redovi;
    }

    private static String racuni() throws Exception {
        return sql("select r.redni_broj_narudzbe, r.redni_broj_racuna, r.total, n.sredstvo_placanja_sifra from t_pos_racuni r"
                + " left join t_pos_naplate_racuna n on n.id_racuna = r.id order by r.redni_broj_narudzbe, r.id").toString();
    }

    /** The bills once the last ones are as expected (the database is written after the screen). */
    private static String racuni(String kraj) throws Exception {
        String racuni = racuni();
        for (int i = 0; i < 100 && !racuni.endsWith(kraj); i++) {
            Thread.sleep(100);
            racuni = racuni();
        }
        return racuni;
    }

    /** The last item line of the order. */
    private static String zadnjaStavka(int narudzba) throws Exception {
        return sql("select s.naziv, s.kolicina from t_pos_stavke s join t_pos_racuni r on r.id = s.id_racuna"
                + " where r.redni_broj_narudzbe = " + narudzba + " order by s.id desc limit 1").toString();
    }

    private static OrdermanDevice uredjaj() throws Exception {
        java.lang.reflect.Field devices = hr.taltalix.orderman.framework.BaseStation.class.getDeclaredField("devices");
        java.lang.reflect.Field baseStation = OrdermanApplicationServer.class.getDeclaredField("baseStation");
        devices.setAccessible(true);
        baseStation.setAccessible(true);
        return ((java.util.Map<Integer, OrdermanDevice>) devices.get(baseStation.get(server))).get(OrdermanBaznaStanica.SERIJSKI_BROJ_UREDJAJA);
    }

    /** The handheld is switched on; a wrong PIN is refused, Ana's PIN opens the main menu. */
    @Test
    public void j1_konobarSePrijavljujeNaUredjaju() throws Exception {
        naredba("on");
        ekran("[#17 Enter]");
        naredba("press 1", "press 2", "press 3", "press 4", "press Enter");
        ekran("Neuspjesna");
        assertFalse(server.isLogged(uredjaj()));
        naredba("press 1", "press 1", "press 1", "press 1", "press Enter");
        ekran("Glavni izbornik K1");
        assertTrue(server.isLogged(uredjaj()));
        assertEquals("Ana", server.getOrdermanKonobar(uredjaj()).getKonobar().getName());
    }

    /** A new order on table 1, two articles by menu-card keys, back to the menu. */
    @Test
    public void j2_narudzbaNaStoluTipkamaJelovnika() throws Exception {
        naredba("press Narudzba");
        ekran("numpad: Odabir stola");
        naredba("numpad 1");
        ekran("RBR 1   Stol 1");
        naredba("menu 1");
        ekran("1. Kava  x1");
        naredba("menu 2");
        ekran("2. Cappuccino  x1");
        naredba("press <");
        ekran("[#32 Narudzba]");
        assertEquals("[1 null 3.50 null]", racuni());
    }

    /** The table's orders are listed with their totals. */
    @Test
    public void j3_narudzbeStola() throws Exception {
        naredba("press Narudzba");
        ekran("numpad: Odabir stola");
        naredba("numpad 1");
        ekran("Narudzbe za stol 1");
        ekran("Rbr. 1 - Total 3,50");
    }

    /** The order is paid in cash and the receipt comes out of the belt printer. */
    @Test
    public void j4_naplataGotovinomIspisNaPisacu() throws Exception {
        naredba("drag Rbr. 1 right");
        ekran("[#32 Gotovina]");
        naredba("press Gotovina");
        ekran("prozor: Naplata gotovinom");
        naredba("press OK");
        ekran("prozor: Narudzbe za stol 1");
        assertEquals("[1 1 3.50 G]", racuni());
        String racun = new String(Files.readAllBytes(belt.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(racun, racun.contains("Caffe bar Primjer") && racun.contains("Konobar: Ana") && racun.contains("Cappuccino"));
        assertTrue(racun, racun.matches("(?s).*UKUPNO:\\s+EUR\\s+3,50.*"));
    }

    /** The closed bill's payment goes from cash to card, on the card screen: a storno bill and a new one. */
    @Test
    public void j5_promjenaNaplateZatvorenogRacuna() throws Exception {
        naredba("x");
        ekran("[#37 Promjena placanja]");
        naredba("press Promjena placanja");
        ekran("numpad: Broj racuna");
        naredba("numpad 1");
        ekran("[#33 Kartica]");
        naredba("press Kartica");
        ekran("prozor: Naplata karticom");
        naredba("press OK");
        ekran("[#32 Narudzba]");
        assertEquals("[1 1 3.50 G, 1 2 -3.50 G, 2 3 3.50 K]", racuni());
        assertTrue(new String(Files.readAllBytes(belt.toPath()), StandardCharsets.ISO_8859_1).contains("Storno racun   1"));
    }

    /** A new order of two items is split, Cappuccino onto bill 2: two orders on the table. */
    @Test
    public void j6_razdvajanjeNarudzbe() throws Exception {
        naredba("press Narudzba");
        ekran("numpad: Odabir stola");
        naredba("numpad 1");
        ekran("prozor: RBR 3");
        naredba("menu 1");
        ekran("1. Kava  x1");
        naredba("menu 2");
        ekran("2. Cappuccino  x1");
        naredba("press ^");
        ekran("lista NAAK");
        naredba("list 3");
        ekran("[#42 Razdvoji]");
        naredba("drag Cappuccino right");
        ekran("numpad: Racun");
        naredba("numpad 2");
        ekran("2 Cappuccino  x1");
        naredba("press Razdvoji");
        ekran("Rbr. 4 - Total 2,00");
        assertTrue(racuni(), racuni().endsWith("3 null 1.50 null, 4 null 2.00 null]"));
    }

    /** The two orders are merged back into one, which stays on table 1. */
    @Test
    public void j7_spajanjeNarudzbi() throws Exception {
        naredba("x");
        ekran("[#34 Spajanje narudzbi]");
        naredba("press Spajanje");
        ekran("4(1)");
        naredba("drag 3(1) right");
        ekran("* 3(1)");
        naredba("drag 4(1) right");
        ekran("* 4(1)");
        naredba("press Spoji");
        ekran("numpad: Odaberite stol");
        naredba("numpad 1");
        ekran("2. Cappuccino  x1");
        assertTrue(racuni(), racuni().endsWith("3 null 3.50 null]"));
    }

    /** The item's quantity is changed on the numpad (OMAN_KOLICINA_STAVKE). */
    @Test
    public void j8_kolicinaStavke() throws Exception {
        naredba("drag Kava right");
        ekran("numpad: Unesite kolicinu");
        naredba("numpad 3");
        ekran("Kava  x3");
        String racuni = racuni("3 null 6.50 null]");
        assertTrue(racuni, racuni.endsWith("3 null 6.50 null]"));
    }

    /** An item is cancelled on the handheld (OMAN_STORNO_STAVKE): a counter line. */
    @Test
    public void j9_stornoStavke() throws Exception {
        naredba("drag Cappuccino left");
        String racuni = racuni("3 null 4.50 null]");
        assertTrue(racuni, racuni.endsWith("3 null 4.50 null]"));
        assertEquals("[Cappuccino -1]", zadnjaStavka(3));
    }

    /** The order is cancelled on the handheld (OMAN_STORNO_RACUNA): a counter-order. */
    @Test
    public void ja_stornoNarudzbe() throws Exception {
        naredba("press <");
        ekran("Rbr. 3 - Total 4,50");
        naredba("drag Rbr. 3 left");
        ekran("Zaista stornirati?");
        naredba("yes");
        String racuni = racuni("3 null 4.50 null, 3 null -4.50 null]");
        assertTrue(racuni, racuni.endsWith("3 null 4.50 null, 3 null -4.50 null]"));
    }

    /** The card-paid bill 3 is copied to a new order (OMAN_KOPIRANJE_STAVKI_NA_NOVI_RACUN). */
    @Test
    public void jb_kopiranjeRacuna() throws Exception {
        naredba("x");
        ekran("Funkcije]");
        naredba("press Akcije");
        ekran("lista KAAK");
        naredba("list 1");
        ekran("numpad: Broj racuna");
        naredba("numpad 3");
        ekran("2. Cappuccino  x1");
        String racuni = racuni("5 null 3.50 null]");
        assertTrue(racuni, racuni.endsWith("5 null 3.50 null]"));
    }

    /** The copy is paid by card on the card screen. */
    @Test
    public void jc_naplataKarticom() throws Exception {
        naredba("press <");
        ekran("Rbr. 5 - Total 3,50");
        naredba("drag Rbr. 5 right");
        ekran("Kartica]");
        naredba("press Kartica");
        ekran("prozor: Naplata karticom");
        naredba("press OK");
        ekran("prozor: Narudzbe za stol 1");
        String racuni = racuni("5 4 3.50 K]");
        assertTrue(racuni, racuni.endsWith("5 4 3.50 K]"));
    }

    /** A swipe on the order's $ pays it at once in the till's default payment (quick payment). */
    @Test
    public void jd_brzaNaplata() throws Exception {
        naredba("x");
        ekran("Funkcije]");
        naredba("press Narudzba");
        ekran("numpad: Odabir stola");
        naredba("numpad 1");
        ekran("RBR 6");
        naredba("menu 3");
        ekran("1. Sok od narance  x1");
        naredba("menu 4");
        ekran("2. Sendvic  x1");
        naredba("wedel $ right");
        ekran("Brza naplata");
        naredba("yes");
        ekran("prozor: Glavni izbornik");
        String racuni = racuni("6 5 7.50 G]");
        assertTrue(racuni, racuni.endsWith("6 5 7.50 G]"));
        String racun = new String(Files.readAllBytes(belt.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(racun, racun.matches("(?s).*Racun:\\s+5\\s.*Sendvi.*UKUPNO:\\s+EUR\\s+7,50.*"));
    }

    /**
     * The main menu's function list (uploaded at logon) runs the exchange-rate
     * transcription (its own check: no rate chosen) and the till opening (refused: the till is open).
     */
    @Test
    public void je_listaFunkcija() throws Exception {
        ekran("Funkcije]");
        naredba("press Funkcije");
        ekran("16) Prijepis tecaja");
        naredba("list 16");
        ekran("prozor: Prijepis tecaja");
        naredba("press OK");
        ekran("prozor: Glavni izbornik");
        ekran("Funkcije]");
        naredba("press Funkcije");
        ekran("13) Otvaranje blagajne");
        naredba("list 13");
        ekran("izvrsiti funkciju");
    }

    /** A table number with a decimal part is refused as invalid input, and the handheld goes on. */
    @Test
    public void jf_promjenaStolaSDecimalama() throws Exception {
        naredba("ok");
        ekran("Funkcije]");
        naredba("press Narudzba");
        ekran("numpad: Odabir stola");
        naredba("numpad 1");
        ekran("RBR 7");
        naredba("menu 1");
        ekran("1. Kava  x1");
        naredba("press ^");
        ekran("lista NAAK");
        naredba("list 1");
        ekran("numpad: Odaberite stol");
        naredba("numpad 2,5");
        ekran("Neispravan unos");
        naredba("ok", "press ^");
        ekran("lista NAAK");
    }
}
