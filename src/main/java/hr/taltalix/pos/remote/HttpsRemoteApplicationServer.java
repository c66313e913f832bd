/*
 * Starts, stops and reports on an HTTPS server for one register, with one JSON endpoint for ping
 * and one for login. startServer and stop share a lock on a static set of register codes, so only
 * one instance per register code can be running in the JVM at a time. startServer builds the
 * server on the JVM's default SSL context, registers both handlers and runs them on a four-thread
 * pool. login checks the method and body, delegates to the security controller, and returns the
 * authorization value in a response header. Every response goes through send as UTF-8 JSON.
 */
package hr.taltalix.pos.remote;

import hr.taltalix.common.application.ApplicationInformations;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.remote.requesthandlers.basic.BasicAuthFactory;
import hr.taltalix.pos.remote.requesthandlers.basic.BasicAuthFactoryImpl;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * HTTPS posluzitelj za udaljene uredjaje jedne kase (starija izvedba, vrata 8091): GET /ping daje
 * IP adresu kase i verzije aplikacije i baze, POST /login prijavljuje konobara ({"username": sifra
 * kase, "password": lozinka}) i vraca Authorization vrijednost. SSL kontekst je zadani kontekst JVM-a
 * (kljuc iz javax.net.ssl.keyStore). Za jednu kasu smije raditi samo jedan posluzitelj.
 */
public class HttpsRemoteApplicationServer implements RemoteApplicationServer {

	private static final Log LOG = LogFactory.getLog(HttpsRemoteApplicationServer.class);

	public static final int DEFAULT_PORT = 8091;

	/**
	 * Shared by every instance and used as the lock for start and stop. It holds the codes of
	 * registers whose server is running, so a second instance for the same code is refused.
	 */
	private static final Set<String> POKRENUTE_KASE = new HashSet<String>();

	private final Kasa kasa;
	private final RemoteSecurityController securityController;
	private final BasicAuthFactory authFactory = new BasicAuthFactoryImpl();
	private final int port;
	/**
	 * Non-null exactly between a successful startServer and the next stop. isStarted reports this
	 * value.
	 */
	private HttpsServer server;
	/**
	 * Kept only so that stop can shut down the worker pool it created.
	 */
	private ExecutorService executor;

	public HttpsRemoteApplicationServer(Kasa kasa, RemoteSecurityController securityController) {
		this(kasa, securityController, DEFAULT_PORT);
	}

	public HttpsRemoteApplicationServer(Kasa kasa, RemoteSecurityController securityController, int port) {
		this.kasa = kasa;
		this.securityController = securityController;
		this.port = port;
	}

	/**
	 * A second call on an instance that is already running returns without doing anything. A call
	 * from another instance for a register code that is already running throws
	 * RemoteApplicationServerError. The whole start runs under the shared lock, so it cannot
	 * interleave with a stop.
	 */
	@Override
	public void startServer() throws IOException {
		synchronized (POKRENUTE_KASE) {
			if (null != server) {
				return;
			}
			// Set.add returns false when the code is already present, which means another instance
			// owns this register.
			if (!POKRENUTE_KASE.add(kasa.getSifra())) {
				throw new RemoteApplicationServerError("Posluzitelj za kasu " + kasa.getSifra() + " je vec pokrenut");
			}
			try {
				// the SSL context first: a server that was bound but never started keeps its port after stop
				SSLContext sslContext = SSLContext.getDefault();
				// The server binds to the given port on all interfaces, with a backlog of 100
				// pending connections.
				server = HttpsServer.create(new InetSocketAddress(port), 100);
				server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
			} catch (IOException | NoSuchAlgorithmException e) {
				// If binding or the SSL setup fails, the register code is released and server is
				// cleared. A later startServer can then try again.
				POKRENUTE_KASE.remove(kasa.getSifra());
				server = null;
				throw new RemoteApplicationServerError("Posluzitelj nije moguce pokrenuti na vratima " + port, e);
			}
			// Both contexts are registered before start, so no request is handled before its
			// handler exists. /ping does not check the HTTP method.
			server.createContext("/ping", this::ping);
			server.createContext("/login", this::login);
			// Four worker threads handle the exchanges. At most four requests run at once, and
			// further ones wait.
			executor = Executors.newFixedThreadPool(4);
			server.setExecutor(executor);
			server.start();
			LOG.info("HTTPS posluzitelj kase " + kasa.getSifra() + " slusa na vratima " + port);
		}
	}

	@Override
	public void stop() {
		synchronized (POKRENUTE_KASE) {
			if (null == server) {
				return;
			}
			// stop(0) closes the listener without a delay for exchanges still running.
			// executor.shutdown then refuses new tasks but lets running ones finish.
			server.stop(0);
			executor.shutdown();
			server = null;
			// Releasing the code last lets this instance, or another one for the same register,
			// start again.
			POKRENUTE_KASE.remove(kasa.getSifra());
		}
	}

	@Override
	public boolean isStarted() {
		return null != server;
	}

	@SuppressWarnings("unchecked")
	private void ping(HttpExchange exchange) throws IOException {
		// The body is a JSON object with the local IP address and the application and database
		// versions.
		JSONObject obj = new JSONObject();
		obj.put("ipAddress", getLocalIp());
		obj.put("applicationVersion", ApplicationInformations.getBuildlessVersion());
		obj.put("databaseVersion", ApplicationInformations.getDbaseVersion());
		send(exchange, 200, obj.toString(), null);
	}

	@SuppressWarnings("unchecked")
	private void login(HttpExchange exchange) throws IOException {
		if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
			send(exchange, 405, error("Prijava je moguca samo POST zahtjevom"), null);
			return;
		}
		try (InputStream in = exchange.getRequestBody()) {
			Object parsed = new JSONParser().parse(IOUtils.toString(in, StandardCharsets.UTF_8));
			// A valid JSON value that is not an object, such as an array, is treated as an empty
			// object. It then ends in the 400 answer for missing fields.
			JSONObject body = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
			Object username = body.get("username");
			Object password = body.get("password");
			// Only presence is checked; any JSON type is accepted and turned into text with
			// toString.
			if (null == username || null == password) {
				send(exchange, 400, error("Zahtjev za prijavu mora sadrzavati username i password"), null);
				return;
			}
			if (null == securityController) {
				send(exchange, 401, error("Prijava nije omogucena"), null);
				return;
			}
			// The username carries the register code, as in the request format above. If no
			// RequestProcessingException is thrown, the returned waiter's id and name fill the 200
			// response.
			RemoteKonobar konobar = securityController.login(username.toString(), password.toString());
			JSONObject result = new JSONObject();
			result.put("id", konobar.getKonobar().getId());
			result.put("name", konobar.getKonobar().getName());
			// The Authorization header is built from the same username and password that were just
			// accepted.
			send(exchange, 200, result.toString(), authFactory.createAuthHeader(username.toString(), password.toString()));
		} catch (ParseException e) {
			send(exchange, 400, error("Neispravan zahtjev za prijavu"), null);
		} catch (RequestProcessingException e) {
			send(exchange, e.getHttpStatusCode(), error(e.getMessage()), null);
		}
	}

	@SuppressWarnings("unchecked")
	private static String error(String message) {
		JSONObject obj = new JSONObject();
		obj.put("content", message);
		return obj.toString();
	}

	private static void send(HttpExchange exchange, int status, String body, String authorization) throws IOException {
		// The body is encoded before the headers are sent, because sendResponseHeaders needs the
		// exact byte length. A positive length makes the response fixed-length.
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		// The Authorization header is set only for a successful login; every other response passes
		// null.
		if (null != authorization) {
			exchange.getResponseHeaders().set("Authorization", authorization);
		}
		exchange.sendResponseHeaders(status, bytes.length);
		// Closing the response body stream through try-with-resources completes the exchange.
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String getLocalIp() {
		try {
			// The address reported is the one InetAddress.getLocalHost resolves to. If the lookup
			// fails, the text "Unknown" is reported instead of an error.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return "Unknown";
		}
	}
}
