/*
 * Sends XML messages to a Protel server over HTTP POST and returns the reply text. Each
 * sendMessage call builds a new client with the configured timeout. It posts the ISO-8859-1 XML
 * body to the function URI on the configured host and port, reads the reply through execute and
 * entityToString, then shuts the client's connection manager down, so no connection is kept
 * between calls. The connect, isConnected and disconnect overrides always throw, so callers must
 * use sendMessage alone, and any failure inside sendMessage reaches the caller as a
 * MessageException.
 */
package hr.taltalix.pos.pms.protel.client;

import hr.taltalix.pos.pms.MessageException;
import hr.taltalix.pos.pms.PmsRequestException;
import hr.taltalix.pos.pms.protel.ProtelVanjskiSustavClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ConnectException;
import java.net.URI;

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

class ProtelHttpClient implements ProtelVanjskiSustavClient {

    private static final String NO_SERVER = "Nema servera!";
    private String server;
    private int port;
    /**
     * Used as both the connect timeout and the socket read timeout, in milliseconds; it is unboxed
     * in getClient, so it must not be null by the time a message is sent.
     */
    private Integer timeout;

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
    public String sendMessage(final String message, final String sifraKaseOutlet, final String transaction, final String function) throws ConnectionClosedException, MessageException {

        try {
            // The empty URI is replaced below by the function string; the host and port are not
            // part of it but are supplied separately by getHost when the request is executed.
            HttpPost httpPost = new HttpPost("");

            httpPost.setHeader("Outlet", sifraKaseOutlet);
            httpPost.setHeader("Transaction", transaction);
            httpPost.setURI(new URI(function));

            // The body, the content type and the content encoding all name ISO-8859-1, the same
            // charset entityToString uses to decode the reply.
            StringEntity entity = new StringEntity(message, "ISO-8859-1");
            entity.setContentType("text/xml; charset=ISO-8859-1");
            entity.setContentEncoding("ISO-8859-1");

            httpPost.setEntity(entity);

            // log u consolu
            System.out.println("C>>S: Header( Outlet " + sifraKaseOutlet + ", Transaction " + transaction + ") function: " + function);
            System.out.println(message);

            // A new client is made for every message, and the finally block shuts its connection
            // manager down even when execute throws, so each call releases its own connections.
            DefaultHttpClient httpClient = this.getClient();
            String xmlResponse;
            try {
                xmlResponse = this.execute(httpPost, this.getHost(), httpClient);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            // log u consolu
            System.out.println("C<<S: " + xmlResponse);

            return xmlResponse;
        } catch (Exception e) {
            throw new MessageException(e.getMessage(), e);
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

    /**
     * Turns the response into a string: a reply with no body length and a Success header of 0
     * becomes the fixed text OK!, and anything else returns the body as read by entityToString.
     * Once a response exists it is closed whichever branch is taken.
     */
    private String execute(final HttpRequest request, final HttpHost target, final DefaultHttpClient httpclient)
            throws IOException {

        CloseableHttpResponse response;
        try {
            response = httpclient.execute(target, request, new BasicHttpContext());
        } catch (Exception e) {
            throw new PmsRequestException("\nIII Protel greška \n" + this.server + ":" + this.port + "<br/>" + e.getMessage());
        }

        try {
            HttpEntity entity = ((HttpResponse) response).getEntity();

            String contentLenght = "";
            String success = "";
            // The Content-length name is matched ignoring case; Success must match exactly. If a
            // header repeats, its last value wins.
            for (Header header : ((HttpResponse) response).getAllHeaders()) {
                if (header.getName().equalsIgnoreCase("Content-length")) {
                    contentLenght = header.getValue();
                }
                if (header.getName().equals("Success")) {
                    success = header.getValue();
                }
            }

            // bez sadrzaja i uz Success 0 odgovor se smatra uspjesnim
            if ((contentLenght.equals("") || contentLenght.equals("0")) && success.equals("0")) {
                return "OK!";
            } else {
                return entityToString(entity);
            }
        } finally {
            response.close();
        }

    }

    /**
     * Built afresh on each call from the configured server and port, always with the plain http
     * scheme.
     */
    public HttpHost getHost() {
        return new HttpHost(this.server, this.port, "http");
    }

    public DefaultHttpClient getClient() {

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, this.timeout);
        HttpConnectionParams.setSoTimeout(params, this.timeout);

        return new DefaultHttpClient(params);

    }

    /**
     * Reads until end of stream using ISO-8859-1, the same charset used for the request.
     */
    private String entityToString(HttpEntity entity) throws IOException {

        String line = "";
        StringBuilder total = new StringBuilder();

        InputStream inputStream = entity.getContent();
        Reader r = new InputStreamReader(inputStream, "ISO-8859-1");
        char[] chars = new char[4096];

        int len;
        // Reading stops only when read returns -1 at end of stream; each pass appends exactly the
        // len characters just read.
        while ((len = r.read(chars)) >= 0) {
            total.append(chars, 0, len);
        }

        return total.toString();
    }

}
