/*
 * Tests the Orderman handheld side of the POS by driving a real BaseStation with telegrams and
 * checking what it sends back and what it asks of the mocked POS. setUp switches one handheld on
 * to obtain its OrdermanDevice, stubs till K1 (id 3) with a bill for table 12 on price list 4 for
 * waiter Ana, and builds her session; tearDown disposes the device. Tests feed key telegrams
 * through Receiver and then do one of two things: wait for text in RecordingSender.shown, or
 * verify which functions were checked and executed on the mocked RacuniController. Private server
 * and frame members are reached by reflection where no public entry exists.
 */
package hr.taltalix.pos.orderman;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import hr.taltalix.licences.LicenceType;
import hr.taltalix.orderman.driver.AbstractTelegramReceiverClient;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.driver.Telegram;
import hr.taltalix.orderman.driver.TelegramIntrospector;
import hr.taltalix.orderman.driver.TelegramSender;
import hr.taltalix.orderman.framework.BaseStation;
import hr.taltalix.orderman.framework.BaseStationListener;
import hr.taltalix.orderman.framework.KeyProvider;
import hr.taltalix.orderman.framework.MenuCardIntrospector;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.OrdermanPowerOffEvent;
import hr.taltalix.orderman.framework.OrdermanPowerOnEvent;
import hr.taltalix.orderman.framework.SpecialScancodes;
import hr.taltalix.orderman.framework.TouchIntrospector;
import hr.taltalix.orderman.framework.gui.OmanToolbar;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.SecurityController;
import hr.taltalix.pos.applicationevents.PosStartEvent;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ScancodeAkcija;
import hr.taltalix.pos.data.ScancodeTip;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaZaRazdvajanje;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseServiceImpl;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.RazdvajanjeRacunaProcessor;
import hr.taltalix.pos.model.SetStolProcessor;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.orderman.data.OrdermanService;
import hr.taltalix.pos.orderman.errors.OrdermanUserException;
import hr.taltalix.pos.orderman.funkcije.DodajStoluFunkcijaOman;
import hr.taltalix.pos.orderman.funkcije.OmanFunctionArguments;
import hr.taltalix.pos.orderman.funkcije.RazdvajanjeNarudzbeFunkcijaOman;
import hr.taltalix.pos.orderman.model.AkcijaExecutor;
import hr.taltalix.pos.orderman.model.ListaNarudzbiContext;
import hr.taltalix.pos.orderman.model.MainMenuContext;
import hr.taltalix.pos.orderman.model.NaplataRacunaContext;
import hr.taltalix.pos.orderman.model.NarudzbaContext;
import hr.taltalix.pos.orderman.model.NarudzbeZaStolContext;
import hr.taltalix.pos.orderman.model.ShutdownContext;
import hr.taltalix.posexporter.data.OmanGrupaArtikla;
import hr.taltalix.posexporter.data.OrdermanScancodeAkcija;

import gnu.io.CommPort;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;
import org.mockito.MockedStatic;
import org.springframework.context.ApplicationContext;

/**
 * The Orderman side of the POS. The handheld is a device: a base station (the
 * framework's own classes) over a sender that records what goes out and a receiver the test feeds
 * telegrams into. The POS behind it (KagApplication, KasaController, RacuniController, services)
 * is mocked. The ORDERMAN licence check refuses (first test), so the sessions are built as the
 * server builds them once the check has passed.
 */
public class OrdermanJobsTest {

    /**
     * Address of every telegram the test builds, so power-on, key and string telegrams all concern
     * the same handheld.
     */
    private static final int SERIAL = 0x0203;

    /** Keeps the text of every telegram that goes out to the handheld. */
    private static class RecordingSender extends TelegramSender {
        /**
         * Synchronized because shown polls it while transmit may add to it from another thread;
         * shown also copies it before joining so the join never iterates a list that is being
         * changed.
         */
        final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

        RecordingSender() {
            // Output bytes go to an in-memory buffer and are never read back; the recorded text is
            // decoded from the current sequence instead.
            setOutputStream(new ByteArrayOutputStream());
        }

        @Override
        public void transmit() {
            // The real transmit runs first so the base station's own sending logic is unchanged;
            // only afterwards is the sequence decoded for the record.
            super.transmit();
            TelegramIntrospector in = new TelegramIntrospector();
            in.setTelegramSequence(getCurrentSequence());
            StringBuilder text = new StringBuilder();
            // Each instruction data value is cast to one char, so assertions can search for plain
            // display text such as "MJTR" inside the record.
            for (int c : in.getInstructionData()) text.append((char) c);
            sent.add(text.toString());
        }

        boolean shown(String text) throws InterruptedException {
            // Polls at most 200 times with 10 ms sleeps, about two seconds, until the joined
            // record contains the text. Joining with "|" keeps the end of one telegram and the
            // start of the next from forming a false match.
            for (int i = 0; i < 200 && !String.join("|", new ArrayList<String>(sent)).contains(text); i++) {
                Thread.sleep(10);
            }
            // A final check after the loop, so a timeout returns false instead of throwing.
            return String.join("|", new ArrayList<String>(sent)).contains(text);
        }
    }

    /**
     * Passes each injected telegram to callNextAndFire, so tests can hand telegrams to the base
     * station as if they came from the port.
     */
    private static class Receiver extends AbstractTelegramReceiverClient {
        public void telegramReceived(Telegram telegram) {
            callNextAndFire(telegram);
        }

        /** A key press on the handheld: scancode and keycode pairs after the mode byte. */
        void key(int scancode, int keycode) {
            // The data is mode byte 0 followed by one scancode/keycode pair.
            telegramReceived(new Telegram(SERIAL, OmanInstruction.KEYB_INSTR, new int[]{0, scancode, keycode}, 0, 1));
        }
    }

    private RecordingSender sender = new RecordingSender();
    private BaseStation station = new BaseStation();
    private Receiver receiver = new Receiver();
    private OrdermanDevice device;
    private RacuniController racuni = mock(RacuniController.class);
    private KasaController kasaController = mock(KasaController.class);
    /**
     * Deep stubs let chains such as services.getOrdermanService().findByKasa(...) return mocks
     * without stubbing each getter; menuCardKeyAddsArticleToOrder depends on this.
     */
    private ServiceProvider services = mock(ServiceProvider.class, RETURNS_DEEP_STUBS);
    private ApplicationContext spring = mock(ApplicationContext.class);
    private OrdermanApplicationServer server = new OrdermanApplicationServer();
    /**
     * A real Kasa, so the values set in setUp (id 3, code K1, input allowed) are read back as set,
     * for example as kasaId 3 in the import test.
     */
    private Kasa kasa = new Kasa();
    private Racun racun = new Racun();
    private Konobar ana = mock(Konobar.class);
    /**
     * Created in setUp once the device exists, because the session needs the device.
     */
    private OrdermanKonobar konobar;

    /**
     * Power-on telegram for SERIAL; setUp and logIn send it so the base station reports the
     * handheld as switched on. The set bytes are left as they stand.
     */
    private static Telegram powerOn() {
        int[] data = new int[21];
        data[0] = 0x02;
        data[1] = 0x01;
        data[13] = 0x10;
        return new Telegram(SERIAL, OmanInstruction.ORDERMAN_POWER_ON_INSTR, data, 0, 9);
    }

    @Before
    public void setUp() {
        // Sender and receiver must be attached before the first telegram, otherwise the power-on
        // below would have nowhere to go.
        station.setSender(sender);
        station.setReceiver(receiver);
        station.setTimeouting(true, 1);
        // Collects devices from power-on events; the list is final so the anonymous listener can
        // add to it.
        final List<OrdermanDevice> on = new ArrayList<OrdermanDevice>();
        station.addBaseStationListener(new BaseStationListener() {
            public void devicePowerOn(OrdermanPowerOnEvent event) {
                on.add(event.getDevice());
            }

            public void devicePowerOff(OrdermanPowerOffEvent event) { }
        });
        receiver.telegramReceived(powerOn());
        // Taken right after the telegram, so the power-on event has to be fired during
        // telegramReceived; if it were not, get(0) would throw IndexOutOfBoundsException.
        device = on.get(0);

        kasa.setId(3L);
        kasa.setSifra("K1");
        kasa.setDozvoljenUnos(true);
        // Table 12 and price list 4 come back in other tests: getArtikal("123", 4L),
        // getCjeniciVrstaNaplate(4L) and the expected BasicStol(12).
        racun.setStol(12);
        racun.setCjenikId(4L);
        racun.setRedniBrojNarudzbe(1);
        when(ana.getName()).thenReturn("Ana");
        when(racuni.getKasa()).thenReturn(kasa);
        when(racuni.getKonobar()).thenReturn(ana);
        when(racuni.getRacun()).thenReturn(racun);
        when(kasaController.getApplicationContext()).thenReturn(spring);
        when(kasaController.getKasa()).thenReturn(kasa);
        // One SecurityController instance is returned every time, so tests can fetch it through
        // kasaController and stub login on it.
        when(kasaController.getSecurityController()).thenReturn(mock(SecurityController.class));
        when(spring.getBean("akcijaExecutor")).thenReturn(mock(AkcijaExecutor.class));
        server.setKasaController(kasaController);
        server.setServiceProvider(services);
        // The session is built directly rather than through a login; tests that do not log in use
        // it.
        konobar = new OrdermanKonobar(device, racuni, server, null, null);
    }

    @After
    public void tearDown() {
        // Each test has a fresh station and device, and the shutdown test also checks that
        // shutdown disposes it.
        device.dispose();
    }

    /**
     * Uses argument matchers, so it may only be called inside when(...) or verify(...); anywhere
     * else Mockito reports misplaced matchers. The call on the mock itself returns false until
     * stubbed.
     */
    private static boolean allowed(RacuniController racuni, String funkcija) {
        return racuni.canExecuteFunkcija(eq(funkcija), eq("OMAN"), any(FunctionArguments.class));
    }

    /**
     * verify without times demands exactly one call through the "OMAN" channel. The captured
     * arguments must be OmanFunctionArguments or the cast throws.
     */
    private static Object[] executed(RacuniController racuni, String funkcija) throws Exception {
        ArgumentCaptor<FunctionArguments> args = ArgumentCaptor.forClass(FunctionArguments.class);
        verify(racuni).executeFunkcija(eq(funkcija), eq("OMAN"), args.capture());
        return ((OmanFunctionArguments) args.getValue()).getArguments();
    }

    /** A till that is set up for Orderman but has no ORDERMAN licence opens no base station. */
    @Test
    public void posStartWithoutOrdermanLicenceIsRefused() {
        Preferences prefs = OrdermanApplicationServer.PREFERENCES;
        String[] keys = {OrdermanApplicationServer.ORDERMAN_PORT, OrdermanApplicationServer.ORDERMAN_NARUCIVANJE_KASA};
        // The port and till preferences are persistent, so their prior values are saved here and
        // restored in finally.
        String[] saved = {prefs.get(keys[0], null), prefs.get(keys[1], null)};
        prefs.put(keys[0], "/dev/ttyS9");
        // K1 matches kasa's code, so the start path treats this till as the Orderman ordering till
        // and reaches the licence check.
        prefs.put(keys[1], "K1");
        // A spy keeps the real service but lets the licence lookup be replaced. doReturn is needed
        // because when(spy.find...) would run the real method while stubbing.
        ParametriKaseServiceImpl parametri = spy(new ParametriKaseServiceImpl());
        ParametarKase stored = mock(ParametarKase.class);
        // The stored licence value is one the check refuses.
        when(stored.getValueOrDefault(null)).thenReturn("ANY-KEY");
        doReturn(stored).when(parametri).findByKasaTypeAndStringKey(kasa, ParametarKaseType.LICENCA, LicenceType.ORDERMAN.toString());
        when(spring.getBean("parametriKaseService")).thenReturn(parametri);
        KagApplication application = mock(KagApplication.class);
        when(application.getKasaController()).thenReturn(kasaController);
        // Mocks the static dialog so no window opens and the message can be verified;
        // try-with-resources releases the static mock afterwards.
        try (MockedStatic<TouchscreenOptionDialog> dialog = mockStatic(TouchscreenOptionDialog.class)) {
            server.onApplicationEvent(new PosStartEvent(application, kasa));
            dialog.verify(() -> TouchscreenOptionDialog.showMessageDialog(
                    "ORDERMAN nije licenciran!!!!\nProvjerite licencu ORDERMANA u posmanageru!"));
        } finally {
            for (int i = 0; i < 2; i++) {
                // A key that was absent before is removed rather than left holding the test value.
                if (saved[i] == null) prefs.remove(keys[i]); else prefs.put(keys[i], saved[i]);
            }
        }
        assertFalse(server.isInitFinishedOK());
    }

    /** What start() does once the licence check has passed: the server takes the base station. */
    private void serveBehindLicenceCheck() throws Exception {
        // Puts the test's station into the private baseStation field and then invokes the private
        // serveApplication. Together these take the place of the part of start() that follows a
        // passed licence check.
        Field field = OrdermanApplicationServer.class.getDeclaredField("baseStation");
        Method serve = OrdermanApplicationServer.class.getDeclaredMethod("serveApplication");
        field.setAccessible(true);
        serve.setAccessible(true);
        field.set(server, station);
        serve.invoke(server);
        // The bill-making and ordering actions the login checks use; the ordering action's name is
        // what findCanDo is asked about.
        server.setIzradaRacunaAkcija(new AkcijaKase("IZRADA_RACUNA"));
        server.setNarucivanjeAkcija(new AkcijaKase("NARUCIVANJE"));
        // Empty lists for every lookup the logon upload makes, so the upload can complete; the
        // error test replaces one of them with a throw.
        when(services.getSmjestajniObjektDataService().findSOAll()).thenReturn(Collections.emptyList());
        when(services.getOrganizacijskaJedinicaDataService().findAll()).thenReturn(Collections.emptyList());
        when(services.getMjestoTroskaService().findByKasa(kasa)).thenReturn(Collections.emptyList());
        when(services.getFunkcije()).thenReturn(Collections.emptyList());
        // Ana may do every action; the login test overrides "NARUCIVANJE" later, and Mockito uses
        // that more recent, more specific stub for that argument.
        when(services.getAkcijaKonobaraService().findCanDo(eq(ana), anyString())).thenReturn(true);
    }

    /** The handheld is switched on and the waiter types a PIN and Enter on its keypad. */
    private void logIn(String pin) {
        receiver.telegramReceived(powerOn());
        // Each PIN character goes out as a keycode with scancode 0, followed by the first Enter
        // key.
        for (char c : pin.toCharArray()) receiver.key(0, c);
        receiver.key(0, KeyProvider.ENTER_KEYS[0]);
    }

    /**
     * A PIN typed on the handheld starts a session that uploads the lists and opens the main
     * menu; shutdown shows the shutdown screen, logs off, frees the handheld, closes the port.
     */
    @Test
    public void waiterLogsInOnHandheldAndIsLoggedOffOnShutdown() throws Exception {
        serveBehindLicenceCheck();
        SecurityController security = kasaController.getSecurityController();
        when(security.login("1234", false)).thenReturn(ana);
        when(security.getRacuniController(ana)).thenReturn(racuni);
        CommPort port = mock(CommPort.class);
        // A mocked port so that shutdown's close of it can be verified.
        station.setCommPort(port);

        logIn("1234");
        // The session is found by device and by waiter, and both lookups must return the same
        // object.
        OrdermanKonobar session = server.getOrdermanKonobar(device);
        assertSame(session, server.getOrdermanKonobar(ana));
        assertTrue(session.getContext() instanceof MainMenuContext);
        // This text has to reach the handheld once the logon upload has run.
        assertTrue(sender.shown("MJTR"));

        server.shutdown();
        assertTrue(session.getContext() instanceof ShutdownContext);
        verify(security).logoff(ana);
        assertTrue(device.isDisposed());
        verify(port).close();
    }

    /** Error path: a list that fails to load at logon leaves the handheld closed, so it shows what follows. */
    @Test
    public void failedUploadAtLogonLeavesHandheldClosed() throws Exception {
        serveBehindLicenceCheck();
        SecurityController security = kasaController.getSecurityController();
        when(security.login("1234", false)).thenReturn(ana);
        when(security.getRacuniController(ana)).thenReturn(racuni);
        // The cost-centre lookup in the upload throws, and the assertion is that the device is
        // then not open.
        when(services.getMjestoTroskaService().findByKasa(kasa)).thenThrow(new IllegalStateException("mjesta troska"));

        logIn("1234");
        assertFalse(device.isOpen());
    }

    /** Rule: an unknown PIN, a waiter without Orderman rights, a closed till: no login. */
    @Test
    public void loginIsRefusedForUnknownPinMissingRightsOrClosedTill() throws Exception {
        serveBehindLicenceCheck();
        SecurityController security = kasaController.getSecurityController();
        when(security.login("1111", false)).thenReturn(null);
        when(security.login("1234", false)).thenReturn(ana);
        when(security.getRacuniController(ana)).thenReturn(racuni);

        // Three refused logins in a row: an unknown PIN, then no right to "NARUCIVANJE", then a
        // till with input not allowed.
        logIn("1111");
        assertFalse(server.isLogged(device));
        when(services.getAkcijaKonobaraService().findCanDo(ana, "NARUCIVANJE")).thenReturn(false);
        logIn("1234");
        assertFalse(server.isLogged(device));
        when(services.getAkcijaKonobaraService().findCanDo(ana, "NARUCIVANJE")).thenReturn(true);
        kasa.setDozvoljenUnos(false);
        logIn("1234");
        assertFalse(server.isLogged(device));
        // None of the three attempts got as far as creating a RacuniController for Ana.
        verify(security, never()).getRacuniController(ana);
        assertTrue(sender.shown("Neispravna"));
    }

    /** Rule: a function the till refuses never runs and reaches the handheld as an error. */
    @Test(expected = OrdermanUserException.class)
    public void refusedFunctionIsNotRun() throws Exception {
        try {
            // canExecuteFunkcija is not stubbed here, so the mock answers false and createRacun
            // must throw OrdermanUserException.
            konobar.getOrdermanRacuniController().createRacun(5);
        } finally {
            // Runs in finally so the check happens even though the expected exception is thrown.
            verify(racuni, never()).executeFunkcija(anyString(), anyString(), any(FunctionArguments.class));
        }
    }

    /** A menu card key bound to "/s/123" adds one article 123; refused, it only says why. */
    @Test
    public void menuCardKeyAddsArticleToOrder() throws Exception {
        // A deep-stub mock, so findByKasa can be stubbed on it directly.
        OrdermanService ordermanService = services.getOrdermanService();
        ScancodeAkcija akcija = new ScancodeAkcija();
        akcija.setScancode(7);
        akcija.setSifraAkcije("/s/123");
        when(ordermanService.findByKasa(kasa)).thenReturn(Collections.singletonList(akcija));
        ArtikalCjenika kava = mock(ArtikalCjenika.class);
        // Article 123 is looked up in price list 4, the bill's list set in setUp.
        when(kasaController.getArtikal("123", 4L)).thenReturn(kava);
        when(allowed(racuni, "ADD_STAVKA_RACUNA")).thenReturn(true);
        NarudzbaContext narudzba = new NarudzbaContext(konobar, new MainMenuContext(konobar));
        konobar.setContext(narudzba);
        // The order context has to be active before the key, so the menu card press is handled by
        // the order screen.
        konobar.activateContext();

        // Scancode 7 with MENU_KEYCODE is a press of the menu card key bound to "/s/123".
        receiver.key(7, MenuCardIntrospector.MENU_KEYCODE);
        Object[] args = executed(racuni, "ADD_STAVKA_RACUNA");
        assertSame(konobar, args[0]);
        // One article mapped to quantity 1.
        assertEquals(Collections.singletonMap(kava, BigDecimal.ONE), args[1]);

        when(allowed(racuni, "ADD_STAVKA_RACUNA")).thenReturn(false);
        receiver.key(7, MenuCardIntrospector.MENU_KEYCODE);
        // Still exactly one execute call: the refused second press added nothing, and only the
        // reason text went out.
        verify(racuni).executeFunkcija(eq("ADD_STAVKA_RACUNA"), eq("OMAN"), any(FunctionArguments.class));
        assertTrue(sender.shown("Artikal ne pripada cjeniku"));
    }

    /** An item's quantity typed on the handheld as 12,34 (drag right, numpad) is kept to three decimals, not cut to 12.3. */
    @Test
    public void quantityTypedOnHandheldKeepsThreeDecimals() throws Exception {
        Stavka kava = new Stavka();
        kava.setNaziv("Kava");
        kava.setKolicina(BigDecimal.ONE);
        when(racuni.getStavke()).thenReturn(Collections.singletonList(kava));
        when(allowed(racuni, "KOLICINA_STAVKE")).thenReturn(true);
        KeyProvider.reset(device); // the key pool is static per serial: the item row gets the first key, 32
        konobar.setContext(new NarudzbaContext(konobar, new MainMenuContext(konobar)));
        konobar.activateContext();

        // SCAN_EXT with DRAG_RIGHT followed by SCAN_BUTTON 32 is a drag right on the item row's
        // button, which opens the quantity prompt.
        receiver.telegramReceived(new Telegram(SERIAL, OmanInstruction.KEYB_INSTR, new int[]{0, SpecialScancodes.SCAN_EXT.scancode,
                TouchIntrospector.DRAG_RIGHT, SpecialScancodes.SCAN_BUTTON.scancode, 32}, 0, 1));
        assertTrue(sender.shown("Unesite kolicinu"));
        int n = SpecialScancodes.SCAN_NUMPAD.scancode;
        // Each character is a SCAN_NUMPAD pair, with the comma as decimal separator, and then
        // SCAN_ENTER with the value 3.
        receiver.telegramReceived(new Telegram(SERIAL, OmanInstruction.KEYB_STRING_INSTR, new int[]{0, n, '1', n, '2', n, ',',
                n, '3', n, '4', SpecialScancodes.SCAN_ENTER.scancode, 3}, 0, 1));
        // BigDecimal.equals compares scale, so "12,34" must arrive as 12.340 with scale 3; 12.34
        // or 12.3 would fail.
        assertEquals(new BigDecimal("12.340"), executed(racuni, "KOLICINA_STAVKE")[1]);
    }

    /** The open-orders list shows the open bills of every table; X goes back to the menu. */
    @Test
    public void openOrdersListShowsAllTablesAndXGoesBack() throws Exception {
        // The bill list is not in open mode, so activating the context has to switch it.
        when(racuni.isOtvoreniRacuniMode()).thenReturn(false);
        when(racuni.getRacuni()).thenReturn(Collections.singletonList(racun));
        konobar.setContext(new ListaNarudzbiContext(konobar));
        konobar.activateContext();
        InOrder order = inOrder(racuni);
        // The order matters: open mode first, then the table filter cleared (null, meaning every
        // table), and only then the bills are read.
        order.verify(racuni).setOtvoreniRacuniMode();
        order.verify(racuni).setStolFilter(null);
        order.verify(racuni).getRacuni();

        // The toolbar X key, with keycode 0.
        receiver.key(OmanToolbar.X_SCANCODE, 0);
        assertTrue(konobar.getContext() instanceof MainMenuContext);
    }

    /** On a Max handheld, the printer the waiter picks from the main menu's list becomes the default printer. */
    @Test
    public void printerPickedFromMenuBecomesDefault() throws Exception {
        // The printer list is only exercised with the handheld typed as MAX.
        device.setHardwareOption("type", "MAX");
        // MainMenuContextFrame is not accessible from the test, so it is built and called through
        // reflection, with an empty collection for the third constructor argument.
        Class<?> frame = Class.forName("hr.taltalix.pos.orderman.model.MainMenuContextFrame");
        Constructor<?> novi = frame.getDeclaredConstructor(MainMenuContext.class, OrdermanKonobar.class, Collection.class,
                OrdermanRacuniController.class);
        Method odabir = frame.getDeclaredMethod("odabirDefaultPrintera");
        novi.setAccessible(true);
        odabir.setAccessible(true);
        odabir.invoke(novi.newInstance(new MainMenuContext(konobar), konobar, Collections.emptyList(),
                konobar.getOrdermanRacuniController()));
        assertTrue(sender.shown("PRNT"));

        // A SCAN_LIST telegram with value 1 picks an entry from the list shown; the assertion
        // expects "BeltPrinter" to become the default.
        receiver.telegramReceived(new Telegram(SERIAL, OmanInstruction.KEYB_STRING_INSTR,
                new int[]{0, SpecialScancodes.SCAN_LIST.scancode, 1}, 0, 1));
        assertEquals("BeltPrinter", konobar.getDefaultPrinterName());
    }

    /** After a payment change left closed bills, a free table picked in the menu gets its new bill in open mode. */
    @Test
    public void freeTableAfterPaymentChangeGetsNewBillInOpenMode() throws Exception {
        when(racuni.isZatvoreniRacuniMode()).thenReturn(true);
        // BasicStol is matched by equals, so this stub applies to the BasicStol(5) the frame
        // creates itself.
        when(kasaController.isOtvoreniRacuniEmpty(new BasicStol(5))).thenReturn(true);
        when(kasaController.getDefaultCjenik()).thenReturn(new Cjenik());
        when(allowed(racuni, "NOVI_RACUN")).thenReturn(true);
        Class<?> frame = Class.forName("hr.taltalix.pos.orderman.model.MainMenuContextFrame");
        Constructor<?> novi = frame.getDeclaredConstructor(MainMenuContext.class, OrdermanKonobar.class, Collection.class,
                OrdermanRacuniController.class);
        // stolSelected is private and takes the table number; it is called with 5.
        Method stolSelected = frame.getDeclaredMethod("stolSelected", int.class);
        novi.setAccessible(true);
        stolSelected.setAccessible(true);
        stolSelected.invoke(novi.newInstance(new MainMenuContext(konobar), konobar, Collections.emptyList(),
                konobar.getOrdermanRacuniController()), 5);
        InOrder order = inOrder(racuni);
        // Open mode must be set before NOVI_RACUN runs, so the new bill is made in open mode and
        // not among the closed bills.
        order.verify(racuni).setOtvoreniRacuniMode();
        order.verify(racuni).executeFunkcija(eq("NOVI_RACUN"), eq("OMAN"), any(FunctionArguments.class));
    }

    /** Rule: an order moves to a free table or one with own bills, not to someone else's. */
    @Test
    public void orderMovesOnlyToFreeOrOwnTable() throws Exception {
        SetStolProcessor processor = mock(SetStolProcessor.class);
        when(spring.getBean("setStolProcessor")).thenReturn(processor);
        when(racuni.getKasaController()).thenReturn(kasaController);
        // Table 8 has open bills but none of them are Ana's, so it belongs to someone else.
        when(kasaController.isOtvoreniRacuniEmpty(new BasicStol(8))).thenReturn(false);
        when(kasaController.getOtvoreniRacuni(ana, new BasicStol(8))).thenReturn(Collections.<Racun>emptyList());
        DodajStoluFunkcijaOman funkcija = new DodajStoluFunkcijaOman("DODAJ_STOLU");
        funkcija.setApplicationContext(spring);
        funkcija.setFunctionArguments(new OmanFunctionArguments(konobar, 8));
        try {
            funkcija.execute(racuni);
            fail("moved onto another waiter's table");
        } catch (UserException expected) {
        }
        // The refused move must not reach the processor's finish.
        verify(processor, never()).finish();

        // The same function instance is reused with new arguments; table 9 is free.
        when(kasaController.isOtvoreniRacuniEmpty(new BasicStol(9))).thenReturn(true);
        funkcija.setFunctionArguments(new OmanFunctionArguments(konobar, 9));
        funkcija.execute(racuni);
        InOrder order = inOrder(processor, racuni);
        // After the move, the bill list is filtered to the new table and the current bill is set
        // again, in that order.
        order.verify(processor).setStol(new BasicStol(9));
        order.verify(processor).finish();
        order.verify(racuni).setStolFilter(new BasicStol(9));
        order.verify(racuni).setRacun(racun, true);
    }

    /** Error path: with no usable payment type, the waiter goes back to the bill's table. */
    @Test
    public void billWithoutUsablePaymentTypeGoesBackToTable() throws Exception {
        // No payment types for price list 4, so payment cannot proceed.
        when(kasaController.getCjeniciVrstaNaplate(4L)).thenReturn(Collections.emptyList());
        konobar.setContext(new NaplataRacunaContext(konobar, racun));
        konobar.activateContext();
        // The context falls back to the table list of the bill's own table, 12.
        assertTrue(konobar.getContext() instanceof NarudzbeZaStolContext);
        assertEquals(new BasicStol(12), ((NarudzbeZaStolContext) konobar.getContext()).getStol());
    }

    /** Rule: the lowest bill number stays (new quantity); each other number is a new bill. */
    @Test
    public void splitKeepsLowestNumberAndMakesOneBillPerOtherNumber() throws Exception {
        RazdvajanjeRacunaProcessor processor = mock(RazdvajanjeRacunaProcessor.class);
        when(spring.getBean("razdvajanjeRacunaProcessor")).thenReturn(processor);
        Racun result = new Racun();
        when(processor.getRacun()).thenReturn(result);
        List<StavkaZaRazdvajanje> stavke = new ArrayList<StavkaZaRazdvajanje>();
        // Four items, each quantity 3 with 1 split off, assigned bill numbers 5, 2, 7, 5. Lowest
        // is 2 (the second item, pivo), which stays; number 5 makes a new bill of two items and
        // number 7 a bill of one.
        for (int nr : new int[]{5, 2, 7, 5}) {
            Stavka stavka = new Stavka();
            stavka.setKolicina(new BigDecimal("3"));
            stavke.add(new StavkaZaRazdvajanje(stavka, BigDecimal.ONE));
            stavke.get(stavke.size() - 1).setRacun(nr);
        }
        Stavka pivo = stavke.get(1).getStavka();
        RazdvajanjeNarudzbeFunkcijaOman funkcija = new RazdvajanjeNarudzbeFunkcijaOman("RAZDVAJANJE_NARUDZBE");
        funkcija.setApplicationContext(spring);
        funkcija.setFunctionArguments(new OmanFunctionArguments(konobar, stavke));
        // The current bill's items are just pivo.
        when(racuni.getStavke()).thenReturn(Collections.singletonList(pivo));
        funkcija.execute(racuni);

        ArgumentCaptor<List> noviRacuni = ArgumentCaptor.forClass(List.class);
        verify(processor, times(2)).addRacun(noviRacuni.capture());
        List<Integer> sizes = new ArrayList<Integer>();
        for (List<?> l : noviRacuni.getAllValues()) sizes.add(l.size());
        // Sorted because the order in which the two new bills are added is not fixed, so only the
        // sizes [1, 2] are compared.
        Collections.sort(sizes);
        assertEquals(Arrays.asList(1, 2), sizes);
        ArgumentCaptor<Collection> ostaje = ArgumentCaptor.forClass(Collection.class);
        verify(processor).setStavkeRacuna(ostaje.capture());
        assertEquals(Collections.singletonList(pivo), new ArrayList<Object>(ostaje.getValue()));
        // pivo stays with its split quantity, 1, in place of 3.
        assertEquals(0, BigDecimal.ONE.compareTo(pivo.getKolicina()));
        verify(processor).finish();
        verify(racuni).setRacun(result, true);
    }

    /** An import replaces the till's scancode actions and groups; unknown types are articles. */
    @Test
    public void scancodeImportReplacesActionsAndGroupsOfTheTill() throws Exception {
        OrdermanService ordermanService = mock(OrdermanService.class);
        // One action typed GRUPA with "/g/10", and one with an unknown type that must be saved as
        // ARTIKAL.
        OrdermanScancodeAkcija grupa = new OrdermanScancodeAkcija(), nepoznat = new OrdermanScancodeAkcija();
        grupa.setAkcija("/g/10");
        grupa.setTip(ScancodeTip.GRUPA.toString());
        nepoznat.setTip("???");
        OmanGrupaArtikla pica = new OmanGrupaArtikla();
        pica.setNaziv("Pica");
        // The source till is of the exported data type, not the POS Kasa; import converts its
        // actions and groups.
        hr.taltalix.pos.data.maticni.Kasa source = mock(hr.taltalix.pos.data.maticni.Kasa.class);
        when(source.getOrdermanScancodeAkcija()).thenReturn(new OrdermanScancodeAkcija[]{grupa, nepoznat});
        when(source.getOmanGrupaArtikla()).thenReturn(new OmanGrupaArtikla[]{pica});
        ScancodeFileImporter importer = new ScancodeFileImporter();
        importer.setOrdermanService(ordermanService);
        // Imports into the local till with id 3.
        importer.importAll(kasa, source);

        ArgumentCaptor<ScancodeAkcija> akcije = ArgumentCaptor.forClass(ScancodeAkcija.class);
        // The two save overloads are told apart by captor type: one saves ScancodeAkcija, the
        // other the POS-side OmanGrupaArtikla.
        ArgumentCaptor<hr.taltalix.pos.data.OmanGrupaArtikla> grupe = ArgumentCaptor.forClass(hr.taltalix.pos.data.OmanGrupaArtikla.class);
        InOrder order = inOrder(ordermanService);
        // Old actions are deleted before the two saves; old groups and their links are deleted
        // before the group save.
        order.verify(ordermanService, atLeastOnce()).deleteAll(kasa);
        order.verify(ordermanService, times(2)).save(akcije.capture());
        order.verify(ordermanService).deleteAllOmanGrupeAndVezeByKasa(kasa);
        order.verify(ordermanService).save(grupe.capture());
        ScancodeAkcija prva = akcije.getAllValues().get(0), druga = akcije.getAllValues().get(1);
        // Both saved objects carry till id 3; the second is checked for it here and the group in
        // the next assertion.
        assertEquals(Arrays.asList(ScancodeTip.GRUPA, "/g/10", ScancodeTip.ARTIKAL, 3L), Arrays.asList(prva.getTIP(), prva.getSifraAkcije(), druga.getTIP(), druga.getKasaId()));
        assertEquals(Arrays.asList("Pica", 3L), Arrays.asList(grupe.getValue().getNaziv(), grupe.getValue().getKasaId()));
    }
}
