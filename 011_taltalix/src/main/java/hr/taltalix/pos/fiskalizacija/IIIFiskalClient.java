/*
 * Talks to the fiscalization service over plain HTTP. Status checks send a GET and match the reply
 * text against patterns. Receipt submission serializes a FiskalniDokument to XML, POSTs it and
 * deserializes the reply into IIIFiskalResponse. Host and port come either from the constructor or
 * from class preferences, and getHost rereads the preferences while the server still holds the
 * placeholder. Every request builds a fresh DefaultHttpClient through getClient, and execute
 * closes it afterwards. An XmlSerializer must be supplied through setXmlSerializer before any
 * submission, because neither constructor sets one.
 */
package hr.taltalix.pos.fiskalizacija;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.dataSerilaizers.XmlSerializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

public class IIIFiskalClient {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    /**
     * Placeholder host used when no server preference exists; getHost compares the current server
     * against it to decide whether to reread preferences.
     */
    private static final String NO_SERVER = BUNDLE.getString("message.nemaServera");
    /**
     * Both patterns need a tab between the name and OK. They can match because entityToString
     * joins reply lines without line breaks, so the leading and trailing .* never have to cross a
     * newline.
     */
    public static final String III_FISKAL_ONLINE = ".*Fiskal Service\tOK.*";
    public static final String POREZNA_FISKAL_ONLINE = ".*Fiskal Server\tOK.*";
    private String server;
    private int port;
    private XmlSerializer xmlSerializer;

    public static final Preferences PREFERENCES = UtilitiesConfiguration.getClassPreferences(IIIFiskalClient.class);

    /**
     * Reads server and port from preferences, falling back to the placeholder host and port 0.
     */
    public IIIFiskalClient() {
        readPrefs();
    }

    public IIIFiskalClient(String server, int port) {
        this.server = server;
        this.port = port;
    }

    /**
     * Builds a two-part status text from a single GET, and each part appends the OK or unavailable
     * message depending on whether the reply matches its pattern. Connection failures come out of
     * execute already as IIIFiskalException and pass through unchanged, while other IOExceptions
     * are wrapped.
     */
    public String getServicesStatus() throws IIIFiskalException {
        try {
            final String status = execute(new HttpGet(""), getHost(), getClient());
            String response = BUNDLE.getString("message.brI3fiskalService");
            if (status.matches(III_FISKAL_ONLINE)) {
                response = response + BUNDLE.getString("message.ok");
            } else {
                response = response + BUNDLE.getString("message.nedostupan");
            }
            response = response + BUNDLE.getString("message.brFiskalServerPU");
            if (status.matches(POREZNA_FISKAL_ONLINE)) {
                response = response + BUNDLE.getString("message.ok");
            } else {
                response = response + BUNDLE.getString("message.nedostupan");
            }
            return response;
        } catch (IOException e) {
            throw new IIIFiskalException(e.getMessage(), e);
        }
    }

    /**
     * True only when one reply matches both the service pattern and the tax-authority server
     * pattern.
     */
    public boolean isAllServicesOnline() throws IIIFiskalException {
        try {
            final String status = execute(new HttpGet(""), getHost(), getClient());
            return (status.matches(III_FISKAL_ONLINE) && status.matches(POREZNA_FISKAL_ONLINE));
        } catch (IOException e) {
            throw new IIIFiskalException(e.getMessage(), e);
        }
    }

    public boolean isIIIFiskalOnline() throws IIIFiskalException {
        try {
            return execute(new HttpGet(""), getHost(), getClient()).matches(III_FISKAL_ONLINE);
        } catch (IOException e) {
            throw new IIIFiskalException(e.getMessage(), e);
        }
    }

    public boolean isPoreznaFiskalOnline() throws IIIFiskalException {
        try {
            return execute(new HttpGet(""), getHost(), getClient()).matches(POREZNA_FISKAL_ONLINE);
        } catch (IOException e) {
            throw new IIIFiskalException(e.getMessage(), e);
        }
    }

    /**
     * Serializes with the runtime class of the document, so subclass fields are included. It
     * echoes the XML to standard output and sends it as a UTF-8 body; any failure, including
     * serializer errors, is rethrown as IIIFiskalException.
     */
    public IIIFiskalResponse posaljiFiskalniRacun(final FiskalniDokument fiskalniDokument) throws IIIFiskalException {
        try {
            final HttpPost httpPost = new HttpPost("");
            final String xml = xmlSerializer.serializeToString(fiskalniDokument, fiskalniDokument.getClass());
            System.out.println(xml);
            httpPost.setEntity(new StringEntity(xml, "UTF-8"));
            final String xmlResponse = execute(httpPost, getHost(), getClient());
            return parseResponse(xmlResponse);
        } catch (Exception e) {
            throw new IIIFiskalException(e.getMessage(), e);
        }
    }

    /**
     * Works like posaljiFiskalniRacun but sends caller-supplied XML as is. It can throw
     * IIIFiskalException without declaring it because that exception is unchecked.
     */
    public IIIFiskalResponse posaljiFiskalniRacunXml(final String fiskalniRacunXml) {
        try {
            final HttpPost httpPost = new HttpPost("");
            System.out.println(fiskalniRacunXml);
            httpPost.setEntity(new StringEntity(fiskalniRacunXml, "UTF-8"));
            final String xmlResponse = execute(httpPost, getHost(), getClient());
            return parseResponse(xmlResponse);
        } catch (Exception e) {
            throw new IIIFiskalException(e.getMessage(), e);
        }
    }

    /**
     * Only unknown-host and refused-connection errors become the localized unavailable message
     * with server:port; other IOExceptions propagate. The finally block closes the client even on
     * failure, which is why callers pass a fresh one each time.
     */
    private String execute(HttpRequest request, HttpHost target, DefaultHttpClient httpclient) throws IOException {
        try {
            final CloseableHttpResponse response;
            try {
                response = httpclient.execute(target, request, new BasicHttpContext());
            } catch (UnknownHostException | ConnectException e) {
                throw new IIIFiskalException(BUNDLE.getString("message.fiskalniServisNedostupan")
                        + "\n" +
                        BUNDLE.getString("message.nijeMoguceSpojitiSeNaIIIFiskalService") + " \n"
                        + server + ":" + port
                        + "<br/>" + e.getMessage());
            }
            final HttpEntity entity = response.getEntity();

            // The body is read fully here, before the finally block closes the client.
            return entityToString(entity);
        } finally {
            httpclient.close();
        }

    }

    private IIIFiskalResponse parseResponse(final String xmlResponse) throws Exception {
        return xmlSerializer.deserializeFromString(xmlResponse, IIIFiskalResponse.class);
    }

    /**
     * Rereads preferences while the host is still the placeholder, so a server configured after
     * construction is picked up on the next call. The scheme is always http.
     */
    public HttpHost getHost() {
        if (server.equals(NO_SERVER)) {
            readPrefs();
        }
        return new HttpHost(server, port, "http");
    }

    private void readPrefs() {
        server = PREFERENCES.get("server", NO_SERVER);
        port = PREFERENCES.getInt("port", 0);
    }

    public DefaultHttpClient getClient() {
        return new DefaultHttpClient();
    }

    private String entityToString(HttpEntity entity) throws IOException {
        String line = "";
        StringBuilder responseSb = new StringBuilder();
        InputStream inputStream = entity.getContent();
        // Decodes with the platform default charset and drops line breaks, so a reply of two lines
        // arrives as one concatenated string.
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        try {
            while ((line = rd.readLine()) != null) {
                responseSb.append(line);
            }
        } finally {
            rd.close();
        }
        System.out.println(responseSb);
        return responseSb.toString();
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getServer() {
        return server;
    }

    public int getPort() {
        return port;
    }

    public String getFiskalServerString() {
        return server + ":" + port;
    }

    public void setXmlSerializer(final XmlSerializer serializer) {
        this.xmlSerializer = serializer;
    }
}
