/*
 * Posts an XML message over HTTP to a configured server and port, and returns the reply as text.
 * sendMessage builds the request with Outlet and Transaction headers and a path taken from the
 * function name. getClient supplies a client with the constructor's timeout, getHost supplies the
 * target, and execute sends the request and reads the reply. A reply with no body and a Success
 * header of 0 comes back as the fixed text OK!, and any other reply comes back as its UTF-8 body.
 */
package hr.taltalix.pos.pms.protel.client;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.pms.MessageException;
import hr.taltalix.pos.pms.PmsRequestException;
import hr.taltalix.pos.pms.protel.ProtelVanjskiSustavClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ConnectException;
import java.net.URI;
import java.util.ResourceBundle;

import org.apache.http.ConnectionClosedException;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Stateless sender. Every sendMessage builds a fresh client and context, so nothing stays open
 * between calls. connect, isConnected and disconnect only throw.
 */
class ProtelHttpClient implements ProtelVanjskiSustavClient {

	private static final String NO_SERVER = "Nema servera!";
	private String server;
	private int port;
	/**
	 * getClient unboxes this into int parameters, so a null timeout throws inside sendMessage and
	 * reaches the caller wrapped in a MessageException.
	 */
	private Integer timeout;
	/**
	 * Supplies the localized text that execute uses when a request cannot be sent.
	 */
	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");

	public ProtelHttpClient(String server, int port, Integer timeout) {
		this.server = server;
		this.port = port;
		this.timeout = timeout;
	}

	@Override
	@Deprecated
	public void connect() throws ConnectException {
		throw new MessageException("Ne koristiti!");
	}

	@Override
	public String sendMessage(String message, String sifraKaseOutlet, String transaction, String function)
			throws ConnectionClosedException, MessageException {
		try {
			HttpPost httpPost = new HttpPost("");
			httpPost.setHeader("Outlet", sifraKaseOutlet);
			httpPost.setHeader("Transaction", transaction);
			// The URI is the path of the function name. Host and port reach the request separately,
			// as the target passed to execute.
			httpPost.setURI(new URI("/" + function));
			StringEntity entity = new StringEntity(message, "UTF-8");
			entity.setContentType("text/xml; charset=UTF-8");
			httpPost.setEntity(entity);
			System.out.println("C>>S: Header( Outlet "+sifraKaseOutlet+", Transaction "+transaction+") function: " + function);
			System.out.println(message);
			DefaultHttpClient client = getClient();
			String xmlResponse;
			try {
				xmlResponse = execute(httpPost, getHost(), client);
			} finally {
				// Shutting down in finally releases the one-off client's connections even when
				// execute throws. execute has already read the whole body by then, so the reply is
				// not lost.
				client.getConnectionManager().shutdown();
			}
			System.out.println("C<<S: " + xmlResponse);
			return xmlResponse;
		} catch (Exception e) {
			// Every failure, including the PmsRequestException from execute, reaches the caller as
			// a MessageException with the original kept as its cause.
			throw new MessageException(e.getMessage(),e);
		}
	}

	@Override
	public boolean isConnected() {
		throw new MessageException("Ne koristiti!");
	}

	@Override
	public void disconnect() throws ConnectException {
		throw new MessageException("Ne koristiti!");
	}

	private String execute(HttpRequest request, HttpHost target, DefaultHttpClient httpclient) throws IOException {
		CloseableHttpResponse response;
		try {
			response = httpclient.execute(target, request, new BasicHttpContext());
		} catch (Exception e) {
			// Connect errors and timeouts are reported with the server, port and original message,
			// but the original exception is not attached.
			throw new PmsRequestException(BUNDLE, "message.greska.protel", server, port, e.getMessage());
		}
		HttpEntity entity = response.getEntity();
				
		String contentLenght = ""; 
		String success = "";
		Header[] headers = response.getAllHeaders();
		for (Header header : headers) {
			// Content-Length is matched ignoring case but Success only exactly. If a header
			// repeats, the last value wins.
			if (header.getName().equalsIgnoreCase("Content-length")) {
				contentLenght = header.getValue();
			}
			if (header.getName().equals("Success")) {
				success = header.getValue();
			}
		}
		//podatak je u header success
		if ((contentLenght.equals("") || contentLenght.equals("0")) && success.equals("0")) {
			// For example, Content-Length 0 with Success 0 gives OK!. With no Success header,
			// success stays empty, so the body is read even when Content-Length is 0.
			return "OK!";
		}
		//podatak je u body
		return entityToString(entity);
	}

	public HttpHost getHost() {
		// The scheme is fixed to plain http.
		return new HttpHost(server, port, "http");
	}

	public DefaultHttpClient getClient() {
		HttpParams params = new BasicHttpParams();
		// The same timeout, in milliseconds, bounds both connecting and each socket read.
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		return new DefaultHttpClient(params);
	}

	private String entityToString(HttpEntity entity) throws IOException {
		String line = "";
		StringBuilder total = new StringBuilder();
		InputStream inputStream = entity.getContent();
		Reader r = new InputStreamReader(inputStream, "UTF-8");
		char[] chars = new char[4096];
		int len;
		// read returns -1 only at end of stream, so the loop copies the whole body in chunks of up
		// to 4096 chars.
		while(  (len = r.read(chars)) >=0  )
		    total.append(chars, 0, len);
		return total.toString();
	}

}
