/*
 * Posts JSON requests with Basic authorization to a configured base URL and maps the JSON replies
 * onto typed objects through Gson. setClientParameters must run first, because it sets the URL,
 * builds the HTTP client and raises the ready and enabled flags. providePostResponse serializes
 * the body, sends it through executeRequest, and hands the reply to a response handler. That
 * handler turns a non-2xx status into a ServiceException carrying the server's message and
 * ora_error_code, and turns a 2xx body into the requested class.
 */
package hr.taltalix.pos.pms.opera.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.ServiceException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.xml.bind.DatatypeConverter;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class OperaPMSCardServiceClient {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    public static final X509Certificate[] X_509_EMPTY_CERTIFICATES = new X509Certificate[0];

    /**
     * This stays null until setClientParameters builds it, so executeRequest needs that call
     * first.
     */
    private CloseableHttpClient client;
    /**
     * This is the connect and the read (socket) timeout in milliseconds. It is read only when
     * createClient builds the client, so a change needs a new client. setClientParameters does both.
     */
    private int timeout = 5000;
    /**
     * Procedure names are appended by plain string concatenation, so any separating slash must
     * already be in this base or in the procedure name.
     */
    private String url;

    private static final Logger LOGGER = Logger.getLogger(OperaPMSCardServiceClient.class.getName());
    /**
     * Both flags start false and are set to true together, only in setClientParameters.
     */
    private boolean isReady;
    private boolean isEnabled;

    /**
     * Builds a TLS client whose connect and read limits both come from the current timeout. Since
     * createClient declares no checked exceptions, ServiceException here must be unchecked.
     */
    private CloseableHttpClient createClient() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");

            // use the platform's default trust managers
            sslContext.init(null, null, new SecureRandom());

            // The same timeout bounds connecting and each socket read.
            RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setSocketTimeout(timeout)
                .build();

            return HttpClients.custom()
                .setSSLContext(sslContext)
                .setDefaultRequestConfig(config)
                .build();
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Host lookup failures and connect or read timeouts become a localized "service unavailable"
     * message. Any other IOException keeps its own message. A ServiceException thrown by the
     * handler passes through unchanged.
     */
    private <T> T executeRequest(HttpRequestBase request, ResponseHandler<T> responseHandler) throws ServiceException {
        try {
            return client.execute(request, responseHandler);
        } catch (UnknownHostException | ConnectTimeoutException | SocketTimeoutException e) {
            LOGGER.info(e.toString());
            throw new ServiceException(BUNDLE.getString("error.servisZaProvjeruStanjeJeNedostupan"), e);
        } catch (IOException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * The body goes through Gson and is then re-parsed into a JSON-simple value. It is posted to
     * url + procedura, and the reply is mapped into clazz. The result is null when a 2xx reply has
     * an empty body.
     */
    public <T, B> T providePostResponse(String procedura, B body, Class clazz) throws ServiceException {
        try {
            JSONAware bodyObj = createBody(body);
            HttpRequestBase postRequest = createBodyRequest(new HttpPost(url + procedura), bodyObj);
            ResponseHandler<T> responseHandler = createResponseHandler(clazz);
            return executeRequest(postRequest, responseHandler);
        } catch (IOException | ParseException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * An HTML page such as an error page yields a generic container message with the status code,
     * for example "... [502]". A body containing the text "message" is parsed as a JSON object and
     * its message value returned. Anything else falls back to a fixed text.
     */
    private String getErrorMessage(String response, Integer statusCode) throws ParseException {
        LOGGER.info("Received error status: " + statusCode);
        LOGGER.info("Received error message: " + response);
        if (response.startsWith("<!DOCTYPE")) {
            return BUNDLE.getString("error.serverContainerError") + " [" + statusCode + "]";
        }

        if (response.contains("message")) {
            JSONParser parser = new JSONParser();
            JSONObject object = (JSONObject) parser.parse(response);
            return (String) object.get("message");
        }

        return "Internal Server Error";
    }

    private void logResponse(String response) {
        StringBuilder sb = new StringBuilder();
        sb.append("Received: ").append("\n");
        // For example, an 800-character reply is logged as its first 500 characters followed by "
        // ...".
        sb.append(response.length() > 500? response.substring(0, 500) + " ..." : response);
        LOGGER.info(sb.toString());
    }

    private Gson createGson() {
            return new GsonBuilder()
            .registerTypeAdapter(Map.class, new CustomizedObjectTypeAdapter())
            .excludeFieldsWithoutExposeAnnotation()
            .setDateFormat("yyyy-MM-dd'T'HH:mm")
            .create();
    }

    private <T> ResponseHandler<T> createResponseHandler(Class clazz) throws ServiceException {
        // The handler sees every reply, whatever its status, and a ParseException from either
        // branch is rewrapped as a ServiceException.
        return new ResponseHandler() {
            public T handleResponse(HttpResponse httpResponse) throws IOException {
                try {

                    String response = httpResponse.getEntity() == null ? "" : EntityUtils.toString(httpResponse.getEntity());
                    JSONParser parser = new JSONParser();
                    Integer statusCode = httpResponse.getStatusLine().getStatusCode();
                    // Integer division gives the status class; 404 gives 4 and is an error, while
                    // 204 gives 2 and is a success.
                    Integer statusClass = statusCode / 100;
                    if (!statusClass.equals(2)) {
                        // getErrorMessage runs twice here, so each error is logged twice. The
                        // exception message carries the bundle prefix, while the custom service
                        // message holds the bare server text.
                        ServiceException serviceException = new ServiceException(BUNDLE.getString("error.greskaUOperaCardServisu") + getErrorMessage(response, statusCode), getOraErrorCode(httpResponse));
                        serviceException.setCustomServiceMessage(getErrorMessage(response, statusCode));
                        throw serviceException;
                    } else {
                        if (UtilitiesText.isNullOrEmpty(response)) {
                            logResponse("Response is empty");
                            return null;
                        } else {
                            // A non-empty success body must be a top-level JSON object for this
                            // cast.
                            JSONObject object = (JSONObject) parser.parse(response);
                            logResponse(object.toJSONString());
                            Gson gson = createGson();
                            // The parsed object is written back to text so Gson can map it onto
                            // the raw Class through its reflected type.
                            T result = (T) gson.fromJson(object.toString(), TypeToken.get(clazz).getType());
                            return result;
                        }
                    }

                } catch (ParseException e) {
                    throw new ServiceException(e.getMessage(), e);
                }
            }
        };
    }

    /**
     * A usable code needs exactly one ora_error_code header with an integer value. No header, two
     * headers, or a value like "ORA-1" all give -1.
     */
    private Integer getOraErrorCode(HttpResponse response) {
        Header[] oraErrorCode = response.getHeaders("ora_error_code");
        if(oraErrorCode.length != 1) return -1;
        String errorCode = oraErrorCode[0].getValue();

        try {
            return Integer.valueOf(errorCode);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Sets the same Accept and Authorization headers as createBodyRequest but attaches no entity,
     * and logs only the method and the URI path.
     */
    private HttpRequestBase createBodyLessRequest(HttpRequestBase request) {
        request.setHeader("Accept", "application/json");
        request.setHeader("Authorization", getAuthHeaderContent());
        LOGGER.info("URL [" + request.getMethod() + "]: " + request.getURI().getPath());
        return request;
    }

    /**
     * The JSON text is sent as UTF-8 bytes. The whole body is logged before the Content-Type is
     * attached to the entity.
     */
    private HttpRequestBase createBodyRequest(HttpEntityEnclosingRequestBase request, JSONAware jsonObject) throws IOException {
        request.setHeader("Accept", "application/json");
        request.setHeader("Authorization", getAuthHeaderContent());
        ByteArrayEntity entity = new ByteArrayEntity(jsonObject.toJSONString().getBytes(StandardCharsets.UTF_8));
        LOGGER.info("URL [" + request.getMethod() + "]: " + request.getURI().getPath());
        LOGGER.info("Sent:" + EntityUtils.toString(entity));
        entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        request.setEntity(entity);
        return request;
    }

    /**
     * Base64-encodes the fixed "user:password" bytes into a Basic scheme value, and every request
     * sends that same value.
     */
    private String getAuthHeaderContent() throws ServiceException {
        byte[] message = "USERNAME:PASSWORD".getBytes(StandardCharsets.UTF_8);

        return "Basic " + DatatypeConverter.printBase64Binary(message);
    }

    /**
     * The body must serialize to a JSON object or array; otherwise the JSONAware cast fails.
     */
    private <B> JSONAware createBody(B body) throws ParseException {
        Gson gson = createGson();
        String json = gson.toJson(body);
        return (JSONAware) new JSONParser().parse(json);
    }

    /**
     * Reads JSON into plain Java values for Map-typed fields. Objects become HashMaps and arrays
     * become ArrayLists, both filled by recursive reads.
     */
    class CustomizedObjectTypeAdapter extends TypeAdapter<Object> {

        /**
         * Writing is not customized and goes straight to Gson's default Object adapter.
         */
        private final TypeAdapter<Object> delegate = new Gson().getAdapter(Object.class);

        @Override
        public void write(JsonWriter jsonWriter, Object o) throws IOException {
            delegate.write(jsonWriter, o);
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            switch (token) {
                case BEGIN_ARRAY:
                    List<Object> list = new ArrayList<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        list.add(read(in));
                    }
                    in.endArray();
                    return list;

                case BEGIN_OBJECT:
                    Map<String, Object> map = new HashMap<String, Object>();
                    in.beginObject();
                    while (in.hasNext()) {
                        map.put(in.nextName(), read(in));
                    }
                    in.endObject();
                    return map;

                case STRING:
                    return in.nextString();

                case NUMBER:
                    // The number is read as text to choose its type: "42" becomes Long 42, while
                    // "4.2" becomes Double 4.2.
                    String n = in.nextString();
                    if (n.indexOf('.') != -1) {
                        return Double.parseDouble(n);
                    }
                    return Long.parseLong(n);

                case BOOLEAN:
                    return in.nextBoolean();

                case NULL:
                    in.nextNull();
                    return null;

                // Reached only for end or document tokens, which cannot begin a value.
                default:
                    throw new IllegalStateException();
            }
        }
    };

    /**
     * Returns true without contacting the server.
     */
    public boolean ping() throws ServiceException {
        return true;
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * The timeout bounds both connecting and each read, and a new client is built on every call.
     */
    public void setClientParameters(String serverName, int timeoutConnect) {
        this.url = serverName;
        this.timeout = timeoutConnect;
        this.client = createClient();
        isReady = true;
        isEnabled = true;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
