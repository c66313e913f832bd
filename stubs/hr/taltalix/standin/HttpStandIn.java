/*
 * Common part of the stand-ins for the outside HTTP servers (fiscal service, Opera, Protel, document
 * server, licensing server): a JDK HTTP server on 127.0.0.1 that reads each request whole and hands
 * it to the stand-in, which answers from it. Each stand-in has a main(port) started from the README.
 */
package hr.taltalix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public abstract class HttpStandIn implements HttpHandler {

	protected final Log LOG = LogFactory.getLog(getClass());

	private HttpServer server;

	/** One request as it arrived. */
	public static class Zahtjev {
		public final String metoda;
		public final String putanja;
		public final String upit;
		public final com.sun.net.httpserver.Headers zaglavlja;
		public final String tijelo;

		Zahtjev(String metoda, String putanja, String upit, com.sun.net.httpserver.Headers zaglavlja, String tijelo) {
			this.metoda = metoda;
			this.putanja = putanja;
			this.upit = upit;
			this.zaglavlja = zaglavlja;
			this.tijelo = tijelo;
		}

		public String zaglavlje(String naziv) {
			return zaglavlja.getFirst(naziv);
		}
	}

	/** The answer: status, content type, body (null: no body) and extra headers as name, value, ... */
	public static class Odgovor {
		final int status;
		final String tip;
		final String tijelo;
		final String[] zaglavlja;

		public Odgovor(int status, String tip, String tijelo, String... zaglavlja) {
			this.status = status;
			this.tip = tip;
			this.tijelo = tijelo;
			this.zaglavlja = zaglavlja;
		}
	}

	protected abstract Odgovor odgovori(Zahtjev zahtjev) throws Exception;

	/** Charset of the answer's body and of a request that names none. */
	protected Charset charset() {
		return Charset.forName("UTF-8");
	}

	public HttpStandIn start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		LOG.info(getClass().getSimpleName() + " na 127.0.0.1:" + getPort());
		System.out.println(getClass().getSimpleName() + " listening on 127.0.0.1:" + getPort());
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		if (null != server) {
			server.stop(0);
			((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
			server = null;
		}
	}

	protected static int port(String[] args, int zadani) {
		return args.length > 0 ? Integer.parseInt(args[0]) : zadani;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String tip = exchange.getRequestHeaders().getFirst("Content-Type");
			Charset charset = charset();
			if (null != tip && tip.toLowerCase().contains("charset=")) {
				charset = Charset.forName(tip.substring(tip.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim());
			}
			String tijelo = new String(procitaj(exchange.getRequestBody()), charset);
			Zahtjev zahtjev = new Zahtjev(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
					exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), tijelo);
			LOG.info(zahtjev.metoda + " " + exchange.getRequestURI() + " " + tijelo);
			Odgovor odgovor;
			try {
				odgovor = odgovori(zahtjev);
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
				odgovor = new Odgovor(500, "text/plain", String.valueOf(e.getMessage()));
			}
			for (int i = 0; i + 1 < odgovor.zaglavlja.length; i += 2) {
				exchange.getResponseHeaders().add(odgovor.zaglavlja[i], odgovor.zaglavlja[i + 1]);
			}
			if (null == odgovor.tijelo) {
				// no body and no length
				exchange.sendResponseHeaders(odgovor.status, 0);
			} else {
				byte[] bytes = odgovor.tijelo.getBytes(charset());
				exchange.getResponseHeaders().set("Content-Type", odgovor.tip + "; charset=" + charset().name());
				exchange.sendResponseHeaders(odgovor.status, bytes.length == 0 ? -1 : bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
			}
			LOG.info("-> " + odgovor.status + " " + odgovor.tijelo);
			System.out.println(zahtjev.metoda + " " + exchange.getRequestURI() + " -> " + odgovor.status + " " + odgovor.tijelo);
		} finally {
			exchange.close();
		}
	}

	private static byte[] procitaj(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** XML of the request, namespaces kept; no DTDs or external entities. */
	protected static Element xml(String tekst) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = factory.newDocumentBuilder().parse(new InputSource(new java.io.StringReader(tekst)));
		return document.getDocumentElement();
	}

	/** The child elements of the element with this local name (any namespace). */
	protected static List<Element> djeca(Element element, String naziv) {
		List<Element> djeca = new ArrayList<Element>();
		for (Node n = null == element ? null : element.getFirstChild(); null != n; n = n.getNextSibling()) {
			if (n instanceof Element && naziv.equals(n.getLocalName() == null ? n.getNodeName() : n.getLocalName())) {
				djeca.add((Element) n);
			}
		}
		return djeca;
	}

	/** The first element down the path of local names, e.g. "Racun/BrRac/OznPosPr"; null if there is none. */
	protected static Element element(Element root, String putanja) {
		Element element = root;
		for (String dio : putanja.split("/")) {
			List<Element> djeca = djeca(element, dio);
			if (djeca.isEmpty()) {
				return null;
			}
			element = djeca.get(0);
		}
		return element;
	}

	/** Trimmed text at the path; "" when the element is missing. */
	protected static String tekst(Element root, String putanja) {
		Element element = element(root, putanja);
		return null == element ? "" : element.getTextContent().trim();
	}

	protected static String escape(String tekst) {
		return tekst.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
