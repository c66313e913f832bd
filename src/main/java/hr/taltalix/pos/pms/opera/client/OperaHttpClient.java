/*
 * Sends each message to a fixed host and port as an HTTP POST with an XML declaration put in
 * front, and returns the response body as text. Every send builds a new DefaultHttpClient with the
 * configured timeout, runs the request, and shuts down that client's connection manager. connect,
 * isConnected and disconnect always throw MessageException, so sendMessage is the only working
 * operation. Any failure during a send reaches the caller as a MessageException.
 */
package hr.taltalix.pos.pms.opera.client;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.pms.MessageException;
import hr.taltalix.pos.pms.PmsRequestException;
import hr.taltalix.pos.pms.opera.VanjskiSustavClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.util.ResourceBundle;

import org.apache.http.ConnectionClosedException;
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
 * Šalje XML poruke HTTP POST-om na server i vraća odgovor.
 */
class OperaHttpClient implements VanjskiSustavClient {

    private static final String NO_SERVER = "Nema servera!";
    private String server;

    private int port;
    /**
     * Used as both the connection timeout and the socket read timeout, which HttpClient reads in
     * milliseconds.
     */
    private Integer timeout;
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");

    public OperaHttpClient(String server, int port, Integer timeout) {
        this.server = server;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Ne koristi se.
     */
    @Override
    public void connect() throws java.net.ConnectException {
        throw new MessageException("Ne koristiti!");
    }

    /**
     * Šalje poruku s XML zaglavljem kao HTTP POST i vraća tekst odgovora.
     */
    @Override
    public String sendMessage(String message) throws ConnectionClosedException, MessageException {

        try {
            // The request URI is empty; the host and port come from getHost and are passed to
            // execute separately.
            HttpPost httpPost = new HttpPost("");

            // The XML declaration is put in front of the caller's message, and the body is encoded
            // as UTF-8.
            StringEntity entity = new StringEntity("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>" + message, "UTF-8");

            entity.setContentType("text/xml; charset=UTF-8");
            httpPost.setEntity(entity);
            // The message is logged to standard output without the added declaration.
            System.out.println("C>>S: " + message);
            DefaultHttpClient client = getClient();
            String xmlResponse;
            try {
                xmlResponse = execute(httpPost, getHost(), client);
            } finally {
                // Shutdown runs in finally, so the client's connections are released even when
                // execute throws.
                client.getConnectionManager().shutdown();
            }

            System.out.println("C<<S: " + xmlResponse);
            return xmlResponse;
        } catch (Exception e) {
            // Every exception, including ConnectException and PmsRequestException from execute, is
            // wrapped in a MessageException that carries the same message.
            throw new MessageException(e.getMessage(), e);
        }

    }

    /**
     * Ne koristi se.
     */
    @Override
    public boolean isConnected() {
        throw new MessageException("Ne koristiti!");
    }

    /**
     * Ne koristi se.
     */
    @Override
    public void disconnect() throws java.net.ConnectException {
        throw new MessageException("Ne koristiti!");
    }

    private String execute(HttpRequest request, HttpHost target, DefaultHttpClient httpclient) throws IOException {

        CloseableHttpResponse response;
        try {
            // ConnectException passes through unchanged, and any other failure becomes a
            // PmsRequestException naming the server and port; sendMessage then wraps either one.
            response = httpclient.execute(target, request, new BasicHttpContext());
        } catch (ConnectException ce) {
            throw ce;
        } catch (Exception e) {
            throw new PmsRequestException(BUNDLE, "message.greska.operaProxyService", server, port, e.getMessage());
        }

        // The body is read whatever the HTTP status code is.
        HttpEntity entity = ((HttpResponse) response).getEntity();
        return entityToString(entity);
    }

    public HttpHost getHost() {
        // The target always uses the plain http scheme.
        return new HttpHost(server, port, "http");
    }

    public DefaultHttpClient getClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);

        HttpConnectionParams.setSoTimeout(params, timeout);
        return new DefaultHttpClient(params);
    }

    private String entityToString(HttpEntity entity) throws IOException {
        String line = "";
        StringBuilder total = new StringBuilder();
        InputStream inputStream = entity.getContent();

        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        // readLine drops line terminators, so the lines of the response are joined without
        // separators. The bytes are decoded as UTF-8.
        try {
            while ((line = rd.readLine()) != null) {
                total.append(line);
            }
        } finally {
            // Closing the reader also closes the entity's content stream.
            rd.close();
        }
        return total.toString();
    }
}
