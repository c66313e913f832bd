/*
 * Pays a bill with a wristband and then voids it through the real Spring beans, checking the debt
 * and articles the TestGatServer simulator keeps for wristband 1234567. setUp runs once, in this
 * order: it creates the database, writes the wellness preferences, starts the simulator unless its
 * port already answers, mocks ErrorManager and the confirmation dialog, and loads the context.
 * After that it imports the example till, adds payment type "N" and links it to price list C1. It
 * then opens the till and loads waiter "1". The static fields carry the till, waiter, price list
 * and open static mocks across tests. tearDown closes the mocks and drops the database.
 */
package hr.taltalix.pos.model.event.naplata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.model.*;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterConnectionProvider;
import hr.taltalix.pos.wellness_protrade.communication.TestGatServer;
import hr.taltalix.pos.wellness_protrade.model.data.persistance.GatDataStorageServiceImpl;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentMatchers;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Wristband payment (payment plug-in type 5, NaplataNarukvicaListener) and its storno
 * (WellnessStornoListener) on an internal till (wellness "Interna kasa"), through the real Spring
 * context on a new PostgreSQL database with the example till and a payment type "Narukvica", against
 * the GAT simulator TestGatServer: the debt on the wristband is the bill's amount, and the storno takes
 * it off. The wristband prompt is answered "Da".
 * Needs -Dpos.test.db.url, -Dpos.test.db.user, -Dpos.test.db.password (see PrviStartKaseTest).
 */
public class NarukvicaDugJobsTest {

    /**
     * The wristband whose debt and articles are read before and after, and which the details test
     * expects back.
     */
    private static final String NARUKVICA = "1234567";
    private static GenericXmlApplicationContext context;
    private static Kasa kasa;
    private static Konobar konobar;
    private static Cjenik cjenik;
    /**
     * Static mocks stay open for the whole class and are closed only in tearDown.
     */
    private static MockedStatic<TouchscreenOptionDialog> dialog;
    private static MockedStatic<ErrorManager> errorManager;

    @BeforeClass
    public static void setUp() throws Exception {
        TestnaBaza.stvori("narukvica");
        WellnessStorageListener.PREFS.put("proxy.host", "127.0.0.1");
        // Port 0 makes the OS pick a free port. The socket closes straight away, so the port is
        // only free at that moment, not held.
        try (ServerSocket slobodan = new ServerSocket(0)) {
            WellnessStorageListener.PREFS.putInt("proxy.port", slobodan.getLocalPort());
        }
        // Removed in tearDown so later runs do not inherit the internal till setting.
        WellnessStorageListener.PREFS.putBoolean("internaKasa", true);
        // the provider is one per run: the simulator goes on its port
        Field field = GatWriterConnectionProvider.class.getDeclaredField("port");
        field.setAccessible(true);
        int port = field.getInt(GatWriterConnectionProvider.getInstance());
        // If something already listens there, such as a simulator started earlier in the same JVM,
        // it is reused.
        if (!slusa(port)) {
            // TestGatServer.main blocks, so it runs on its own thread; an IOException there ends
            // only that thread.
            Thread server = new Thread(() -> {
                try {
                    TestGatServer.main(new String[] { String.valueOf(port) });
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }, "TestGatServer");
            // A daemon thread does not keep the JVM alive after the tests.
            server.setDaemon(true);
            server.start();
            // Waits at most 100 × 50 ms plus the probes' 200 ms timeouts. If the port never opens,
            // setUp goes on and the first simulator call fails instead.
            for (int i = 0; i < 100 && !slusa(port); i++) {
                Thread.sleep(50);
            }
        }
        // With ErrorManager mocked statically, its static calls return defaults instead of
        // reporting.
        errorManager = Mockito.mockStatic(ErrorManager.class);
        dialog = Mockito.mockStatic(TouchscreenOptionDialog.class);
        // Every confirmation dialog, including the wristband prompt, answers YES without a window.
        dialog.when(() -> TouchscreenOptionDialog.showConfirmationDialog(ArgumentMatchers.<Component>any(), anyString())).thenReturn(TouchscreenOptionDialog.YES);

        context = TestnaBaza.kontekst("pos-app-context.xml");
        kasa = TestnaBaza.uveziPrimjer();
        cjenik = ((CjenikService) context.getBean("cjenikService")).findByKasaSifra(kasa, "C1");
        // Code "N" is how the test finds this type again when paying; plugin type 5 routes
        // payments to the wristband listener.
        VrstaNaplate narukvica = new VrstaNaplate("N", "Narukvica", 1);
        narukvica.setKasaId(kasa.getId());
        narukvica.setPluginTip(5);
        narukvica.setSifraZaFiskalizaciju("O");
        narukvica.setMaksimalniIznos(new BigDecimal(-1));
        VrstaNaplateService vrsteNaplate = (VrstaNaplateService) context.getBean("vrstaNaplateService");
        vrsteNaplate.save(narukvica);
        // Linking the type to price list C1 makes it available on bills priced with that list.
        vrsteNaplate.saveVrstaNaplate(cjenik, narukvica);
        KagApplication application = (KagApplication) context.getBean("kagApplication");
        application.setKasa(kasa);
        OtvaranjeBlagajneProcessor otvaranje = (OtvaranjeBlagajneProcessor) context.getBean("otvaranjeBlagajneProcessor");
        otvaranje.setKasa(kasa);
        otvaranje.setDatum(new Date());
        otvaranje.setKasaController(application.getKasaController());
        // Opens the till for today; the working date is then initialised on the controller from
        // that opening.
        otvaranje.finish();
        application.getKasaController().initVazeciDatumRada();
        konobar = ((KonobarService) context.getBean("konobarService")).findByKasaSifra(kasa, "1");
    }

    private static boolean slusa(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // dialog is null when setUp failed before mocking it, and then nothing is closed.
        if (null != dialog) {
            dialog.close();
            errorManager.close();
        }
        TestnaBaza.obrisi();
        WellnessStorageListener.PREFS.remove("internaKasa");
    }

    private static BigDecimal dug() throws Exception {
        // The simulator returns the debt as a string in hundredths.
        return new BigDecimal(new GatWriterClient().getDebt(NARUKVICA));
    }

    /** The coffees (article 1) on the wristband, 0 when none. */
    private static Integer kava() throws Exception {
        Integer kava = new GatDataStorageServiceImpl(new GatWriterClient()).findArikliMap(NARUKVICA).get("1");
        // A missing article "1" counts as 0, so before and after compare equal even when the
        // wristband never had coffee.
        return null == kava ? 0 : kava;
    }

    @Test
    public void naplataNarukvicomZaduzujeIznosRacunaAStornoGaSkida() throws Exception {
        AddRacunProcessor novi = (AddRacunProcessor) context.getBean("addRacunProcessor");
        novi.setKasa(kasa);
        novi.setKonobar(konobar);
        novi.setCjenik(cjenik);
        novi.setBasicStol(new BasicStol(1));
        // Creates an empty bill on table 1; the items below are added to it by id.
        novi.finish();
        // four coffees of 1,50: 6,00
        for (int i = 0; i < 4; i++) {
            AddStavkaProcessor stavka = (AddStavkaProcessor) context.getBean("addStavkaProcessor");
            stavka.setKasa(kasa);
            stavka.setKonobar(konobar);
            stavka.setRacun(novi.getRacun());
            // Article "1" of price list C1 is the coffee that kava() counts.
            stavka.setArtikalCjenika(((ArtikalCjenikaService) context.getBean("artikalCjenikaService")).findByKasaCjenikAndArtikal(kasa.getId(), "C1", "1"));
            stavka.setKolicina(BigDecimal.ONE);
            stavka.finish();
        }
        RacunService racuni = (RacunService) context.getBean("racunService");
        // Reloaded so the total includes the four added items.
        Racun racun = racuni.findById(novi.getRacun().getId());
        NaplataRacuna naplata = new NaplataRacuna();
        naplata.setRacunId(racun.getId());
        naplata.setTotal(racun.getTotal());
        // Debt and coffees are read just before paying. The test then holds even if the simulator
        // already had a debt on this wristband from an earlier run.
        BigDecimal prije = dug();
        Integer kava = kava();
        NaplataRacunaProcessor p = (NaplataRacunaProcessor) context.getBean("naplataRacunaProcessor");
        p.setKasa(kasa);
        p.setKonobar(konobar);
        p.setRacun(racun);
        p.setCjenik(cjenik);
        // One payment of type "N" covers the whole total, so the whole 6,00 goes onto the
        // wristband.
        p.setNaplateRacuna(new ArrayList<>(Collections.singletonList(new NaplataDataHolder(naplata,
                ((VrstaNaplateService) context.getBean("vrstaNaplateService")).findByKasaSifra(kasa, "N")))));
        p.finish();
        // the simulator keeps hundredths: 6,00 is 600
        assertEquals(prije.add(new BigDecimal(600)), dug());

        RemoveRacuniProcessor storno = (RemoveRacuniProcessor) context.getBean("removeRacuniProcessor");
        storno.setKasa(kasa);
        storno.setKonobar(konobar);
        // The storno gets a freshly loaded bill, which already carries the wristband payment.
        storno.setRacun(racuni.findById(racun.getId()));
        storno.setStornoTip(StornoTip.RUCNI);
        storno.setStornoAutorizirao(konobar);
        storno.setStornoNapomena("kriva naplata");
        storno.setNaplataRacunaList(new ArrayList<>());
        storno.finish();
        assertTrue(racuni.findById(racun.getId()).isStorniran());
        // The storno takes off exactly the 600 hundredths the payment added.
        assertEquals(prije, dug());
        // and the four coffees are off the wristband again
        assertEquals(kava, kava());
    }

    /** The details of each wristband payment show that payment's wristband, whichever was shown before. */
    @Test
    public void detaljiNaplateNarukvicomPokazujuNarukvicuTeNaplate() throws Exception {
        // The same listener object formats both payments, so the second result shows nothing is
        // kept from the first.
        NaplataNarukvicaListener listener = (NaplataNarukvicaListener) context.getBean("naplataNarukvicaListener");
        NaplataRacuna prva = new NaplataRacuna();
        prva.addDetalj(new DetaljNaplate("wellness.narukvica", NARUKVICA));
        NaplataRacuna druga = new NaplataRacuna();
        druga.addDetalj(new DetaljNaplate("wellness.narukvica", "7654321"));
        assertEquals(NARUKVICA, listener.getHumanReadableDetalji(prva).iterator().next().getVrijednost());
        assertEquals("7654321", listener.getHumanReadableDetalji(druga).iterator().next().getVrijednost());
    }
}
