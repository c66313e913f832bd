/*
 * Drives the wristband pre-payment listener against a GAT writer simulator on a loopback port. It
 * also checks the stored-article encoder and decoder, the wellness configuration processor and the
 * barcode generator on their own. A one-time class setup writes the writer address through the
 * configuration processor and reads back the port the singleton connection provider really holds.
 * It starts the simulator there only if nothing is listening yet. Each test gets a fresh bill,
 * static mocks of ErrorManager and the touchscreen confirmation dialog, and runs the listener
 * through pay with mocked services. The preference keys the tests touch are saved before the class
 * and restored after it.
 */
package hr.taltalix.pos.wellness_protrade.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.model.event.naplata.PreNaplataPluginEvent;
import hr.taltalix.pos.wellness_protrade.communication.*;
import hr.taltalix.pos.wellness_protrade.model.impl.WellnessConfigurationProcessorImpl;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;
import java.util.prefs.Preferences;

import org.junit.*;
import org.mockito.ArgumentMatchers;
import org.mockito.MockedStatic;

/**
 * Wellness wristband payment over the GAT writer: the writer address is set through the
 * wellness configuration processor and served by the project's simulator TestGatServer on
 * 127.0.0.1 started by its main; the pre-payment storage listener writes the bill's
 * articles to the wristband the writer reports (1234567).
 */
public class WellnessGatPaymentTest {

	/**
	 * Same node the listener reads, and it lives in the user preference store beyond the run, so
	 * KEYS must list every key written here; SAVED keeps each prior value, null when the key was
	 * absent.
	 */
	private static final Preferences PREFS = hr.taltalix.pos.model.event.naplata.WellnessStorageListener.PREFS;
	private static final String[] KEYS = { "proxy.host", "proxy.port", "enabled", "internaKasa", "naplataBarcode" };
	private static final Map<String, String> SAVED = new HashMap<String, String>();

	private MockedStatic<TouchscreenOptionDialog> dialog;
	private MockedStatic<ErrorManager> errorManager;
	/**
	 * Prompt texts the confirmation dialog was asked to show; JUnit 4 makes a new instance per
	 * test, so each test starts with an empty list.
	 */
	private final List<String> prompts = new ArrayList<String>();
	private Racun racun;

	@BeforeClass
	public static void writerThroughSettingsAndSimulator() throws Exception {
		for (String k : KEYS) {
			SAVED.put(k, PREFS.get(k, null));
		}
		int free;
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// simulator can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			free = s.getLocalPort();
		}
		WellnessConfigurationProcessorImpl config = new WellnessConfigurationProcessorImpl();
		config.setKasa(new Kasa());
		config.setHost("127.0.0.1");
		config.setPort(free);
		config.setEnabled(true);
		// Only finish stores the settings into the preferences; the setters before it just fill
		// the processor.
		config.finish();
		// the provider is one per run: it has this port unless an earlier test made it first
		Field field = GatWriterConnectionProvider.class.getDeclaredField("port");
		field.setAccessible(true);
		final int port = field.getInt(GatWriterConnectionProvider.getInstance());
		// A simulator already listening, for example one started by another test class in this
		// JVM, is reused rather than started twice.
		if (!listening(port)) {
			Thread server = new Thread(() -> {
				try {
					TestGatServer.main(new String[] { String.valueOf(port) });
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}, "TestGatServer");
			// Daemon, so the JVM can exit while the simulator's main keeps serving.
			server.setDaemon(true);
			server.start();
			// Polls up to 100 times at 50 ms, about five seconds, before the assertion below gives
			// up.
			for (int i = 0; i < 100 && !listening(port); i++) {
				Thread.sleep(50);
			}
		}
		assertTrue("simulator on " + port, listening(port));
	}

	/**
	 * True when a TCP connect to loopback succeeds within 200 ms; a refused or timed-out connect
	 * throws IOException and gives false.
	 */
	private static boolean listening(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 200);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@AfterClass
	public static void restorePrefs() {
		for (String k : KEYS) {
			// A key that was absent before the class is removed rather than stored, so the store
			// is left as it was found.
			if (null == SAVED.get(k)) {
				PREFS.remove(k);
			} else {
				PREFS.put(k, SAVED.get(k));
			}
		}
	}

	@Before
	public void setUp() {
		// Both flags are reset for every test; the tests that need one on set it themselves, and
		// the next setUp turns it off again.
		PREFS.putBoolean("internaKasa", false);
		PREFS.putBoolean("naplataBarcode", false);
		racun = new Racun();
		// Static mocks belong to the current thread and must be closed in tearDown; otherwise the
		// next mockStatic of the same class in this thread fails.
		errorManager = mockStatic(ErrorManager.class);
		dialog = mockStatic(TouchscreenOptionDialog.class);
	}

	@After
	public void tearDown() {
		dialog.close();
		errorManager.close();
	}

	/**
	 * Scripts the dialog: each call records its prompt and returns the next answer in order; a
	 * call beyond the given answers throws ArrayIndexOutOfBoundsException. The counter is a
	 * one-element array so the lambda can change it.
	 */
	private void answer(final int... answers) {
		final int[] n = { 0 };
		dialog.when(() -> TouchscreenOptionDialog.showConfirmationDialog(ArgumentMatchers.<Component>any(), anyString())).thenAnswer(inv -> {
			prompts.add(inv.getArgument(1));
			return answers[n[0]++];
		});
	}

	/**
	 * Item mock with a price-list article id, a quantity, a fixed amount of 10.00 and the
	 * cancelled flag.
	 */
	private static Stavka stavka(long artikalCjenikaId, String kolicina, boolean stornirana) {
		Stavka s = mock(Stavka.class);
		when(s.getArtikalCjenikaId()).thenReturn(artikalCjenikaId);
		when(s.getKolicina()).thenReturn(new BigDecimal(kolicina));
		when(s.getIznos()).thenReturn(new BigDecimal("10.00"));
		when(s.isStornirana()).thenReturn(stornirana);
		return s;
	}

	/**
	 * Wires a fresh listener to mocks: the valid items are exactly the ones given, the
	 * GAT_DEBT_ARTIKLI parameter is empty, and price ids 1 and 2 map to articles 32142 and 33454;
	 * any exception from consumeEvent reaches the test.
	 */
	private PreNaplataPluginEvent pay(Stavka... stavke) throws Exception {
		StavkaService stavkaService = mock(StavkaService.class);
		when(stavkaService.findValidneStavke(racun)).thenReturn(Arrays.asList(stavke));
		ParametarService parametri = mock(ParametarService.class);
		when(parametri.getString(eq("GAT_DEBT_ARTIKLI"), anyString())).thenReturn("");
		ArtikalCjenikaService artikli = mock(ArtikalCjenikaService.class);
		when(artikli.findArtikalByArtikalCjenikaId(1L)).thenReturn(new Artikal(1L, "32142", "Sauna"));
		when(artikli.findArtikalByArtikalCjenikaId(2L)).thenReturn(new Artikal(2L, "33454", "Bazen"));
		WellnessStorageListener listener = new WellnessStorageListener();
		listener.setStavkaService(stavkaService);
		listener.setParametarService(parametri);
		listener.setArtikalCjenikaService(artikli);
		// Payment details the listener adds are read back from this event through
		// getDetaljiNaplate.
		PreNaplataPluginEvent event = new PreNaplataPluginEvent(new Kasa(), racun, new HashMap<Class, Object>(), null, null, "");
		listener.consumeEvent(event);
		return event;
	}

	/** Job: the bill's articles are written to the wristband on the writer and the band is recorded. */
	@Test
	public void billIsWrittenToTheWristbandOnTheWriter() throws Exception {
		answer(TouchscreenOptionDialog.YES);
		// The cancelled fourth item is passed in among the valid items; the test still expects one
		// prompt and one wristband detail.
		PreNaplataPluginEvent event = pay(stavka(1L, "1", false), stavka(1L, "2", false), stavka(2L, "1", false), stavka(2L, "4", true));
		assertEquals(1, event.getDetaljiNaplate().size());
		assertEquals("wellness.narukvica.1", event.getDetaljiNaplate().get(0).getNaziv());
		assertEquals("1234567", event.getDetaljiNaplate().get(0).getVrijednost());
		// The band number the writer reports ends up in the bill's note after " / ".
		assertEquals("Narukvica:  / 1234567", racun.getNapomena());
		assertEquals(Collections.singletonList("Ubacite 1. narukvicu/karticu!\n"), prompts);
	}

	/** A barcode the writer refuses stops the payment: nothing is recorded. */
	@Test
	public void refusedBarcodeStopsThePayment() throws Exception {
		// Barcode mode on: the listener must throw PluginException before it sets anything on the
		// bill.
		PREFS.putBoolean("naplataBarcode", true);
		answer(TouchscreenOptionDialog.YES);
		try {
			pay(stavka(1L, "1", false));
			fail("the simulator knows only card 1234567");
		} catch (PluginException e) {
			assertNull(racun.getNapomena());
		}
	}

	/** Declining the wristband prompt cancels the payment. */
	@Test
	public void declinedPromptCancelsThePayment() throws Exception {
		// Declining the first prompt should end the payment with a PluginException.
		answer(TouchscreenOptionDialog.NO);
		try {
			pay(stavka(1L, "1", false));
			fail("declined");
		} catch (PluginException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Snimanje obustavljeno!"));
			assertNull(racun.getNapomena());
		}
	}

	/** On an internal till and for a bill without live items, nothing is asked or written. */
	@Test
	public void internalTillOrNoLiveItemsWriteNothing() throws Exception {
		// Two YES answers are scripted, yet neither case should ask; the empty prompts list at the
		// end proves no prompt was shown.
		answer(TouchscreenOptionDialog.YES, TouchscreenOptionDialog.YES);
		// The only item is cancelled, so the bill has no live items.
		assertTrue(pay(stavka(1L, "1", true)).getDetaljiNaplate().isEmpty());
		PREFS.putBoolean("internaKasa", true);
		// Same bill with a live item, but now on an internal till.
		assertTrue(pay(stavka(1L, "1", false)).getDetaljiNaplate().isEmpty());
		assertTrue(prompts.isEmpty());
		assertNull(racun.getNapomena());
	}

	/** Stored article lists grow by appending; reading them sums the quantities per code. */
	@Test
	public void storedArticleListsAccumulate() {
		Map<Artikal, Integer> prva = Collections.singletonMap(new Artikal(1L, "32142", "Sauna"), 3);
		Map<Artikal, Integer> druga = Collections.singletonMap(new Artikal(1L, "32142", "Sauna"), 2);
		String data = new DataStorageStavkaEncoder().encode(null, prva);
		// Each article is stored as code, "!", quantity and "#".
		assertEquals("32142!3#", data);
		// The second encode appends to the existing data, and an entry without "!" and quantity is
		// added by hand; the decoder sums 3 + 2 = 5 for 32142 and leaves out the entry without a
		// quantity.
		data = new DataStorageStavkaEncoder().encode(data, druga) + "33454#";
		Map<String, BigDecimal> procitano = new DataStorageStavkaDecoder().parse(data);
		assertEquals(new BigDecimal("5"), procitano.get("32142"));
		assertFalse(procitano.containsKey("33454"));
		// No stored data parses to an empty map, not an exception.
		assertTrue(new DataStorageStavkaDecoder().parse(null).isEmpty());
	}

	/** Without a till the settings can be neither read nor changed; only finish stores them. */
	@Test
	public void wellnessSettingsNeedATillAndAreStoredOnFinish() {
		WellnessConfigurationProcessorImpl config = new WellnessConfigurationProcessorImpl();
		try {
			// A setter called before a till is set throws ProcessorException, and canFinish stays
			// false.
			config.setPort(1);
			fail("no till");
		} catch (ProcessorException e) {
			assertFalse(config.canFinish());
		}
		config.setKasa(new Kasa());
		// Changing the port in the processor leaves the preference untouched until finish.
		int port = PREFS.getInt("proxy.port", 0);
		config.setPort(port + 1);
		assertEquals(port, PREFS.getInt("proxy.port", 0));
		// The port is set back before finish, so the stored port stays the one the class setup
		// wrote.
		config.setPort(port);
		config.setNaplataBarcode(true);
		config.finish();
		assertTrue(PREFS.getBoolean("naplataBarcode", false));
	}

	/** A printed barcode's 7-digit code differs from those printed at other moments: 1:23:45.678, 12:34:56.789, and the same a day later. */
	@Test
	public void barcodesOfDifferentMomentsDiffer() throws Exception {
		// The private nested generator is found by its binary name; invoke with a null receiver
		// below works because generate is static.
		Method generate = Class.forName(WellnessStorageListener.class.getName() + "$RandomEanUidGenerator").getMethod("generate");
		generate.setAccessible(true);
		Set<String> kodovi = new HashSet<String>();
		// Each row is day, hour, minute, second and millisecond; the second and third rows differ
		// only in the day.
		int[][] trenuci = { { 1, 1, 23, 45, 678 }, { 1, 12, 34, 56, 789 }, { 2, 12, 34, 56, 789 } };
		for (int[] t : trenuci) {
			Calendar trenutak = new GregorianCalendar(2024, Calendar.MAY, t[0], t[1], t[2], t[3]);
			trenutak.set(Calendar.MILLISECOND, t[4]);
			trenutak.get(Calendar.MILLISECOND); // computed here: inside the mock Calendar's own statics answer 0
			// The spy's setTime does nothing, so whatever time is handed to it, the calendar keeps
			// the chosen moment.
			Calendar sada = spy(trenutak);
			doNothing().when(sada).setTime(any(Date.class));
			// Calendar.getInstance returns the spy only inside this block, and the static mock is
			// closed before the next moment.
			try (MockedStatic<Calendar> kalendar = mockStatic(Calendar.class)) {
				kalendar.when(Calendar::getInstance).thenReturn(sada);
				String kod = (String) generate.invoke(null);
				assertTrue(kod, kod.matches("[0-9]{7}"));
				kodovi.add(kod);
			}
		}
		// Three distinct codes: neither the time of day nor the day alone makes two codes clash.
		assertEquals(kodovi.toString(), 3, kodovi.size());
	}
}
