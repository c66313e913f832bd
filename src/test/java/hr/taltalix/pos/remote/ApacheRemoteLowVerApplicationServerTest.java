/*
 * Runs the mobile waiter app's HTTP server on a real loopback port, with every service mocked.
 * setUp stubs the application context, the till controller and the data services. It spies a real
 * SecurityController so that login and logoff logic run, with its RacuniController replaced by a
 * mock. It reserves a loopback socket whose port becomes the DALJINSKO.PORT parameter. posStart
 * publishes PosStartEvent while ServerSocket construction is intercepted, so the server accepts
 * connections on that socket. send and Answer carry one request and its status, body and
 * Authorization header. tearDown closes the client, stops the server and closes the socket, in
 * that order.
 */
package hr.taltalix.pos.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import hr.taltalix.common.application.ApplicationInformations;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.SecurityController;
import hr.taltalix.pos.applicationevents.PosShutdownEvent;
import hr.taltalix.pos.applicationevents.PosStartEvent;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.model.functionarguments.impl.AddStavkaRacunaFunkcijaArguments;

import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;
import org.mockito.MockedConstruction;
import org.springframework.context.ApplicationContext;

/**
 * The remote server of the mobile waiter app (POS-T), started the way the program starts it: the
 * till publishes PosStartEvent, the server reads its DALJINSKO parameters and listens with its own
 * request handlers behind RASSecurityController over the till's SecurityController. The data
 * services and the waiter's RacuniController are Mockito mocks. The listening socket is bound to
 * 127.0.0.1 only (the server's own "new ServerSocket(port)" is handed a loopback socket).
 */
public class ApacheRemoteLowVerApplicationServerTest {

	/**
	 * The till code is the login username, and the Authorization the server returns is the Base64
	 * of "K01:0001".
	 */
	private static final String SIFRA_KASE = "K01";
	private static final String LOZINKA = "0001";

	/**
	 * Bounds each test, so a server thread blocked in accept fails the test instead of stalling
	 * the run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Kasa kasa = new Kasa();
	/**
	 * The waiter's id 7 and name come back in the login answer; the same id marks the waiter's
	 * orders.
	 */
	private final Konobar konobar = new Konobar(7L, "07", "Ana", LOZINKA, null);
	/**
	 * Price list 3 is the one every order from narudzba refers to, and the article lookup uses it.
	 */
	private final Cjenik cjenik = new Cjenik(3L);
	private ApplicationContext context;
	private KasaController kasaController;
	private KonobarService konobarService;
	private ParametriKaseService parametriKaseService;
	private SecurityController posSecurity;
	private RacuniController racuni;
	private RacunService racunService;
	private CjenikService cjenikService;
	private ApacheRemoteLowVerApplicationServer server;
	private ServerSocket loopback;
	private CloseableHttpClient client;
	/**
	 * Value of the protocol-version header. null leaves the header out, and tests change it to
	 * test the version check.
	 */
	private String proto;

	@Before
	public void setUp() throws Exception {
		kasa.setId(1L);
		kasa.setSifra(SIFRA_KASE);
		racunService = mock(RacunService.class);
		cjenikService = mock(CjenikService.class);
		konobarService = mock(KonobarService.class);
		parametriKaseService = mock(ParametriKaseService.class);
		context = mock(ApplicationContext.class);
		// Lookups of beans by type find no names, so no extra beans are picked up from the mocked
		// context.
		when(context.getBeanNamesForType(any(Class.class))).thenReturn(new String[0]);
		when(context.getBean("cjenikService")).thenReturn(cjenikService);
		when(context.getBean("racunService")).thenReturn(racunService);
		when(context.getBean("parametriKaseService")).thenReturn(parametriKaseService);

		kasaController = mock(KasaController.class);
		when(kasaController.getKasa()).thenReturn(kasa);
		when(kasaController.getApplicationContext()).thenReturn(context);
		// A spy runs the real login and logoff code. doReturn is needed because when(spy.method())
		// would call the real getRacuniController while stubbing.
		posSecurity = spy(new SecurityController());
		posSecurity.setKasaController(kasaController);
		posSecurity.setKonobarService(konobarService);
		racuni = mock(RacuniController.class);
		doReturn(racuni).when(posSecurity).getRacuniController(any(Konobar.class));
		when(kasaController.getSecurityController()).thenReturn(posSecurity);
		when(racuni.getRacunService()).thenReturn(racunService);
		when(racuni.getCjenikService()).thenReturn(cjenikService);
		when(racuni.getKasa()).thenReturn(kasa);
		// Only this till and password find the waiter; any other pair gets Mockito's null, which
		// the server answers with 401.
		when(konobarService.findAktivniByKasaLozinka(kasa, LOZINKA)).thenReturn(konobar);
		when(cjenikService.findById(3L)).thenReturn(cjenik);

		// Port 0 asks the system for a free port. Binding to the loopback address keeps the server
		// unreachable from other hosts.
		loopback = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		when(parametriKaseService.isParametarKaseEnabled(ParametarKaseType.DALJINSKO)).thenReturn(true);
		parametar(ParametarKaseKeyType.PORT, String.valueOf(loopback.getLocalPort()));
		// The number of request-handling threads the server reads at start.
		parametar(ParametarKaseKeyType.BROJ_NITI, "2");
		server = new ApacheRemoteLowVerApplicationServer();
		server.setParametriKaseService(parametriKaseService);
		// The protocol version the server accepts; send puts it in every request while it is not
		// null.
		proto = ApplicationInformations.getPosTApi(false);
		// Connect and read limits stop a request that gets no answer from hanging the test.
		client = HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom()
				.setConnectTimeout(5000).setSocketTimeout(10000).build()).build();
	}

	@After
	public void tearDown() throws Exception {
		client.close();
		// The server is stopped before the socket is closed, so its accept loop ends through stop
		// first.
		server.stop();
		loopback.close();
	}

	/**
	 * Stubs both the till-less lookup and the per-till lookup, so either path returns the same
	 * parameter. A later call for the same key replaces the earlier value.
	 */
	private void parametar(ParametarKaseKeyType key, String value) {
		ParametarKase parametar = new ParametarKase(1L, ParametarKaseType.DALJINSKO, key, value);
		when(parametriKaseService.findByTypeAndKey(ParametarKaseType.DALJINSKO, key)).thenReturn(parametar);
		when(parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.DALJINSKO, key)).thenReturn(parametar);
	}

	/**
	 * Publishes the till's start event; the server's own "new ServerSocket(port)" gets the loopback
	 * socket bound above. Returns how many server sockets the server created.
	 */
	private int posStart() {
		KagApplication application = mock(KagApplication.class);
		when(application.getKasaController()).thenReturn(kasaController);
		// Only inside this block is each ServerSocket the server constructs a mock. The mock
		// checks that it was given the DALJINSKO port. It forwards accept to the loopback socket,
		// so real connections reach the server. Its close closes the loopback socket, which is how
		// the shutdown test sees the server let go of the port.
		try (MockedConstruction<ServerSocket> sockets = mockConstruction(ServerSocket.class, (socket, ctx) -> {
			assertEquals("server listens on DALJINSKO.PORT", loopback.getLocalPort(), ctx.arguments().get(0));
			when(socket.accept()).thenAnswer(i -> loopback.accept());
			when(socket.getLocalPort()).thenReturn(loopback.getLocalPort());
			org.mockito.Mockito.doAnswer(i -> { loopback.close(); return null; }).when(socket).close();
		})) {
			server.onApplicationEvent(new PosStartEvent(application, kasa));
			// 0 means the server did not start listening; 1 means it built its one server socket.
			return sockets.constructed().size();
		}
	}

	/**
	 * Holds one response: its status, its raw body, and its Authorization header or null.
	 */
	private static final class Answer {
		final int status;
		final byte[] body;
		final String authorization;

		Answer(int status, byte[] body, String authorization) {
			this.status = status;
			this.body = body;
			this.authorization = authorization;
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/**
		 * Parses the body as JSON; json-simple returns integral numbers as Long, which is why the
		 * asserts compare with long values.
		 */
		Object json() {
			return JSONValue.parse(text());
		}

		JSONObject object() {
			return (JSONObject) json();
		}
	}

	/**
	 * Builds the request against the loopback port. The protocol header, Authorization and JSON
	 * body are added only when they are not null. The response is read fully inside
	 * try-with-resources, so the connection is released before the next request.
	 */
	private Answer send(String method, String path, String body, String auth) throws Exception {
		RequestBuilder builder = RequestBuilder.create(method)
				.setUri("http://127.0.0.1:" + loopback.getLocalPort() + path);
		if (null != proto) {
			builder.setHeader("post-proto-version", proto);
		}
		if (null != auth) {
			builder.setHeader("Authorization", auth);
		}
		if (null != body) {
			builder.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
		}
		try (CloseableHttpResponse response = client.execute(builder.build())) {
			// A response without an entity gives an empty body, not null, so text() and json()
			// still work.
			byte[] content = null == response.getEntity() ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
			return new Answer(response.getStatusLine().getStatusCode(), content,
					null == response.getFirstHeader("Authorization") ? null : response.getFirstHeader("Authorization").getValue());
		}
	}

	/**
	 * Logs the waiter on and returns the Authorization header that later requests send.
	 */
	private String login() throws Exception {
		Answer answer = send("POST", "/auth/login", "{\"username\":\"K01\",\"password\":\"0001\"}", null);
		assertEquals(answer.text(), 200, answer.status);
		return answer.authorization;
	}

	/**
	 * An error answer must be JSON whose "identifier" equals the HTTP status and which has a
	 * "content" key.
	 */
	private static void assertRefused(Answer answer, int status) {
		assertEquals(answer.text(), status, answer.status);
		assertEquals("the program's error answer", Long.valueOf(status), answer.object().get("identifier"));
		assertTrue(answer.text(), answer.object().containsKey("content"));
	}

	/**
	 * Without a bill number (redniBrojRacuna) the order stays open. The order number mirrors the
	 * id, and the price list is 3.
	 */
	private Racun narudzba(long id, int stol, long konobarId) {
		Racun racun = new Racun();
		racun.setId(id);
		racun.setStol(stol);
		racun.setKonobarId(konobarId);
		racun.setCjenikId(3L);
		racun.setRedniBrojNarudzbe((int) id);
		racun.setTotal(new BigDecimal("12.50"));
		return racun;
	}

	// PosStartEvent starts the server on DALJINSKO.PORT; a waiter logs on with the till's code
	// and his password and gets the Authorization he sends from then on.
	@Test
	public void startsOnPosStartAndLogsWaiterOn() throws Exception {
		assertEquals(1, posStart());

		Answer answer = send("POST", "/auth/login", "{\"username\":\"K01\",\"password\":\"0001\"}", null);

		assertEquals(answer.text(), 200, answer.status);
		// The Authorization is the Base64 of "till code:password".
		assertEquals("K01:0001", new String(Base64.decodeBase64(answer.authorization), StandardCharsets.UTF_8));
		assertEquals(7L, answer.object().get("id"));
		assertEquals("Ana", answer.object().get("name"));
		assertTrue(server.isStarted());
	}

	// With the DALJINSKO parameters disabled nothing listens; PosShutdownEvent stops the server.
	@Test
	public void startsOnlyWhenDaljinskoEnabledAndStopsOnShutdown() throws Exception {
		// With the DALJINSKO parameters disabled, no server socket is constructed.
		when(parametriKaseService.isParametarKaseEnabled(ParametarKaseType.DALJINSKO)).thenReturn(false);
		assertEquals(0, posStart());
		assertFalse(server.isStarted());

		when(parametriKaseService.isParametarKaseEnabled(ParametarKaseType.DALJINSKO)).thenReturn(true);
		assertEquals(1, posStart());
		login();
		// Shutdown closes the server socket, which the mock turns into closing loopback, and logs
		// off the waiter who logged on.
		server.onApplicationEvent(new PosShutdownEvent(mock(KagApplication.class), kasa));

		assertTrue(loopback.isClosed());
		assertFalse(server.isStarted());
		verify(posSecurity).logoff(konobar);
	}

	// Security controller rules: a wrong password, an unknown till, a body without credentials,
	// another method and a client of another protocol version are refused with the program's answer.
	@Test
	public void loginIsRefusedWithTheProgramsAnswer() throws Exception {
		posStart();

		// The lookup returns null for "9999", so the answer is 401 and no Authorization is issued.
		Answer krivaLozinka = send("POST", "/auth/login", "{\"username\":\"K01\",\"password\":\"9999\"}", null);
		assertRefused(krivaLozinka, 401);
		assertNull(krivaLozinka.authorization);
		// An unknown till, a misnamed field and a body that is not JSON each get 400; GET on the
		// login path gets 405.
		assertRefused(send("POST", "/auth/login", "{\"username\":\"K99\",\"password\":\"0001\"}", null), 400);
		assertRefused(send("POST", "/auth/login", "{\"usernamee\":\"K01\",\"password\":\"0001\"}", null), 400);
		assertRefused(send("POST", "/auth/login", "ne json", null), 400);
		assertRefused(send("GET", "/auth/login", null, null), 405);

		// A changed protocol version is refused with 400. never() counts every call in the test,
		// so it also proves that no request reached the password lookup with the correct pair.
		proto = proto + "-stara";
		assertRefused(send("POST", "/auth/login", "{\"username\":\"K01\",\"password\":\"0001\"}", null), 400);
		verify(konobarService, never()).findAktivniByKasaLozinka(kasa, LOZINKA);
	}

	// Requests without a logged-on waiter are refused with 401 (a ping is answered); after logout
	// the same Authorization is refused too.
	@Test
	public void requestsWithoutLoggedOnWaiterAreRefused() throws Exception {
		posStart();

		// Ping is answered without Authorization.
		Answer ping = send("GET", "/info/ping", null, null);
		assertEquals(ping.text(), 200, ping.status);
		assertEquals("pong", ping.object().get("content"));
		assertRefused(send("GET", "/orders", null, null), 401);
		assertRefused(send("GET", "/receipts", null, null), 401);
		assertRefused(send("POST", "/auth/logout", null, null), 401);
		// Credentials with a wrong password are refused even when they are well formed.
		String wrong = "Basic " + Base64.encodeBase64String("K01:9999".getBytes(StandardCharsets.UTF_8));
		assertRefused(send("GET", "/orders", null, wrong), 401);

		String auth = login();
		Answer logout = send("POST", "/auth/logout", null, auth);
		assertEquals(logout.text(), 200, logout.status);
		verify(posSecurity).logoff(konobar);
		// Logout ends the session, so the same Authorization is refused afterwards.
		assertRefused(send("GET", "/orders", null, auth), 401);
	}

	// Unknown paths: no handler is registered for them; a path under /orders that no chain link takes
	// gets the chain's 405.
	@Test
	public void unknownPathsGetTheProgramsErrorAnswer() throws Exception {
		posStart();
		String auth = login();

		// Only the status is checked here, because a path outside every handler is not answered
		// with the error JSON.
		assertEquals(501, send("GET", "/nepostojece", null, auth).status);
		// Under /orders, an unmatched path and a non-numeric order id both get the chain's 405
		// error answer.
		assertRefused(send("DELETE", "/orders/11/nepoznato/1/2", null, auth), 405);
		assertRefused(send("GET", "/orders/abc/items", null, auth), 405);
	}

	// GET /orders: the waiter's open orders only; a table counts as shared when another waiter
	// has an open order on it too.
	@Test
	public void listsOpenOrdersOfTheWaiter() throws Exception {
		posStart();
		String auth = login();
		// Three orders of waiter 7. The third gets a bill number below, which closes it, so only
		// orders 11 and 12 are listed.
		Racun naStolu5 = narudzba(11L, 5, 7L);
		Racun naStolu6 = narudzba(12L, 6, 7L);
		Racun zatvoren = narudzba(13L, 8, 7L);
		zatvoren.setRedniBrojRacuna(4);
		when(racuni.getRacuni()).thenReturn(Arrays.asList(naStolu5, naStolu6, zatvoren));
		// Order 20 of waiter 9 is also open on table 6, which makes order 12's table shared; table
		// 5 has only order 11.
		when(racunService.findOtvoreniSaStolovima(kasa)).thenReturn(Arrays.asList(naStolu5, naStolu6, narudzba(20L, 6, 9L)));
		// The orders have no items, so the listing depends only on the orders themselves.
		when(racuni.getStavkeRacuna(any(Racun.class))).thenReturn(Collections.emptyList());

		Answer answer = send("GET", "/orders", null, auth);

		assertEquals(answer.text(), 200, answer.status);
		JSONArray orders = (JSONArray) answer.json();
		assertEquals(2, orders.size());
		JSONObject prva = (JSONObject) orders.get(0);
		JSONObject druga = (JSONObject) orders.get(1);
		assertEquals(11L, prva.get("id"));
		assertEquals(5L, ((JSONObject) prva.get("tableNumber")).get("table"));
		assertEquals(7L, ((JSONObject) prva.get("cashier")).get("id"));
		assertEquals(3L, ((JSONObject) prva.get("priceList")).get("id"));
		assertEquals(Boolean.FALSE, prva.get("sharedTable"));
		assertEquals(12L, druga.get("id"));
		assertEquals(Boolean.TRUE, druga.get("sharedTable"));
		// The waiter's controller is refreshed before the orders are read.
		verify(racuni).refreshContext();
	}

	// POST /orders and POST /orders/{id}/items: a new order on a table, then an item added
	// through ADD_STAVKA_RACUNA with the article of the order's price list; an unknown article or a
	// missing table is refused with 400.
	@Test
	public void createsOrderAndAddsItem() throws Exception {
		posStart();
		String auth = login();
		Racun nova = narudzba(11L, 5, 7L);
		// Creation is allowed for any table, and getRacun returns the created order, whose id 11
		// the answer carries.
		when(racuni.canCreateRacun(anyString())).thenReturn(true);
		when(racuni.getRacun()).thenReturn(nova);
		when(racunService.findById(11L)).thenReturn(nova);
		ArtikalCjenika artikal = new ArtikalCjenika(new Artikal(21L, "A1", "Espresso"), 3L, new BigDecimal("1.60"));
		when(kasaController.getArtikalCjenikaBySifra(cjenik, "A1")).thenReturn(artikal);

		Answer order = send("POST", "/orders", "{\"table\":5,\"numberOfGuests\":2}", auth);
		assertEquals(order.text(), 200, order.status);
		assertEquals(11L, order.object().get("id"));
		assertEquals(5L, ((JSONObject) order.object().get("tableNumber")).get("table"));
		// numberOfGuests from the body reaches createRacun as 2.
		verify(racuni).createRacun(anyString(), eq(2));

		// The body sends a price of 9, but the check below requires no new price, so only the
		// article and quantity are passed on.
		Answer item = send("POST", "/orders/11/items", "{\"identifier\":\"A1\",\"quantity\":2,\"price\":9}", auth);
		assertEquals(item.text(), 200, item.status);
		// The article must be the very instance found in the order's price list. The quantity is
		// compared with compareTo, so 2 and 2.00 match.
		verify(racuni).executeFunkcija(eq("ADD_STAVKA_RACUNA"), eq("FUNKCIJA"), org.mockito.ArgumentMatchers.<FunctionArguments>argThat(arguments -> {
			AddStavkaRacunaFunkcijaArguments a = (AddStavkaRacunaFunkcijaArguments) arguments;
			return a.getArtikalCjenika() == artikal && new BigDecimal("2").compareTo(a.getKolicina()) == 0
					&& null == a.getNovaCijena();
		}));

		// Article X9 has no stub and is therefore unknown, which gives 400; an order without a
		// table also gives 400.
		assertRefused(send("POST", "/orders/11/items", "{\"identifier\":\"X9\"}", auth), 400);
		assertRefused(send("POST", "/orders", "{\"numberOfGuests\":2}", auth), 400);
	}

	// /config/*: the newest apk of DALJINSKO.SERVER is served as bytes, whatever the client's
	// protocol version; a missing apk gives 400.
	@Test
	public void configDownloadServesNewestApk() throws Exception {
		// post.apk has 2 bytes and is made 60 s older; post-2.apk has 3 bytes and is newer.
		File dir = folder.newFolder("post");
		File stara = new File(dir, "post.apk");
		Files.write(stara.toPath(), new byte[] { 1, 2 });
		// The timestamp change is asserted, because the test's meaning depends on post.apk really
		// being older.
		assertTrue(stara.setLastModified(System.currentTimeMillis() - 60000));
		Files.write(new File(dir, "post-2.apk").toPath(), new byte[] { 3, 4, 5 });
		// The apk directory must be set before posStart, because the server reads its parameters
		// at start.
		parametar(ParametarKaseKeyType.SERVER, dir.getAbsolutePath());
		posStart();
		// Dropping the protocol header shows that the download does not check the version.
		proto = null;

		Answer apk = send("GET", "/config/download/post.apk", null, null);
		assertEquals(200, apk.status);
		// The request names post.apk but gets the bytes of post-2.apk, the newest file.
		assertArrayEquals(new byte[] { 3, 4, 5 }, apk.body);
		// A name that matches no apk gets 400 even though other apks exist.
		assertEquals(400, send("GET", "/config/download/nema.apk", null, null).status);
	}

	// A download that names no apk is answered as a missing apk.
	@Test
	public void configDownloadWithoutFileNameGives400() throws Exception {
		// The folder is empty, and the request names no file; the answer is still 400.
		parametar(ParametarKaseKeyType.SERVER, folder.newFolder("post").getAbsolutePath());
		posStart();
		proto = null;
		assertEquals(400, send("GET", "/config/download", null, null).status);
	}
}
