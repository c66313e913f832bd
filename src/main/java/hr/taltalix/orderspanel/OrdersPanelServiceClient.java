/*
 * A JSON-over-HTTP client for the orders panel service, with Basic authentication built from
 * korisnik and lozinka. setClientParameters must run first, because it sets the base url and
 * creates the HttpClient that every request uses. Each public provide*Response method builds a
 * request with Accept and Authorization headers, runs it through executeRequest, and decodes the
 * body with a handler from createResponseHandler. That handler rejects non-2xx statuses as
 * ServiceException, returns the plain "poslano" body as text, and otherwise converts the JSON
 * through a Gson configured in createGson. generateUrl fills {placeholder} segments of a path with
 * arguments.
 */
package hr.taltalix.orderspanel;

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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.net.ssl.SSLContext;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.springframework.util.StringUtils;

public final class OrdersPanelServiceClient {

    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    public static final X509Certificate[] X_509_EMPTY_CERTIFICATES = new X509Certificate[0];
    /**
     * A body equal to this text is returned as a String instead of being parsed as JSON.
     */
    private static final String NOTIFICATIONS_RESPONSE = "poslano";

    private CloseableHttpClient client;
    /**
     * In milliseconds, used for both the connect and the socket timeout. It only takes effect when
     * createClient builds a new client.
     */
    private int timeout = 5000;
    private String url;
    private static final Log LOGGER = LogFactory.getLog(OrdersPanelServiceClient.class);
    private boolean isReady;
    private boolean isEnabled;
    private String urlPrefix = "http://";
    private String korisnik = "YOUR_CLIENT_ID";
    private String lozinka = "YOUR_PASSWORD";

    /**
     * Passing null key and trust managers makes the TLS context use the JVM defaults.
     * ServiceException is thrown here without a declaration, so it is unchecked.
     */
    private CloseableHttpClient createClient() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build();
            return HttpClients.custom().setSSLContext(sslContext).setDefaultRequestConfig(config).build();
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * UnknownHostException and the timeout exceptions are IOException subclasses, so they must be
     * caught first to get their specific messages. A ServiceException thrown by the response
     * handler is unchecked and passes through unchanged.
     */
    private <T> T executeRequest(HttpRequestBase request, ResponseHandler<T> responseHandler) throws ServiceException {
        try {
            return client.execute(request, responseHandler);
        } catch (UnknownHostException e) {
            throw new ServiceException("Unknown host \n" + e.getMessage(), e);
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            throw new ServiceException("Connect timeout exception \n" + e.getMessage(), e);
        } catch (IOException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * The result map is decoded by CustomizedObjectTypeAdapter, so nested values are Map, List,
     * String, Long, Double, Boolean or null. The result is null when the body is empty.
     */
    public <T> Map<String, T> provideGetResponse(String procedura) throws ServiceException {
        HttpRequestBase getRequest = createBodyLessRequest(new HttpGet(url + procedura));
        ResponseHandler<Map<String, T>> responseHandler = createResponseHandler(Map.class);
        return executeRequest(getRequest, responseHandler);
    }

    /**
     * procedura is appended directly to the base url, so it must start with "/", as in
     * "/info/ping".
     */
    public <T> T provideGetResponse(String procedura, Class clazz) throws ServiceException {
        HttpRequestBase getRequest = createBodyLessRequest(new HttpGet(url + procedura));
        ResponseHandler<T> responseHandler = createResponseHandler(clazz);
        return executeRequest(getRequest, responseHandler);
    }

    public <T, B> Map<String, T> providePostResponse(String procedura, B body) throws ServiceException {
        try {
            JSONAware bodyObj = createBody(body);
            HttpRequestBase postRequest = createBodyRequest(new HttpPost(url + procedura), bodyObj);
            ResponseHandler<Map<String, T>> responseHandler = createResponseHandler(Map.class);
            return executeRequest(postRequest, responseHandler);
        } catch (IOException | ParseException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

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

    public <T> Map<String, T> provideDeleteResponse(String procedura) throws ServiceException {
        HttpRequestBase deleteRequest = createBodyLessRequest(new HttpDelete(url + procedura));
        ResponseHandler<Map<String, T>> responseHandler = createResponseHandler(Map.class);
        return executeRequest(deleteRequest, responseHandler);
    }

    // tries to provide error message from error content and returns it so it can be used/referenced
    private String getErrorMessage(String response, Integer statusCode) throws ParseException {
        LOGGER.info("Received error status: " + statusCode);
        LOGGER.info("Received error message: " + response);
        if (response.startsWith("<!DOCTYPE")) {
            return BUNDLE.getString("error.serverContainerError") + " [" + statusCode + "]";
        } else if (response.contains("message")) {
            JSONParser parser = new JSONParser();
            JSONObject object = (JSONObject) parser.parse(response);
            return (String) object.get("message");
        }
        return "Internal Server Error";
    }

    private void logResponse(String response) {
        StringBuilder sb = new StringBuilder();
        sb.append("Received: ").append("\n");
        // Long bodies are cut to their first 500 characters and marked with " ...".
        sb.append(response.length() > 500 ? (response.substring(0, 500) + " ...") : response);
        LOGGER.info(sb.toString());
    }

    private Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Map.class, new CustomizedObjectTypeAdapter())
                .excludeFieldsWithoutExposeAnnotation()
                .setDateFormat("yyyy-MM-dd")
                .registerTypeAdapter(LocalDateTime.class,new LocalDateTimeAdapter())
                .registerTypeAdapter(LocalDate.class,new LocalDateAdapter())
                .create();
    }

    // serves to parse HTTP request json response and to cast it to object
    private <T> ResponseHandler<T> createResponseHandler(Class clazz) throws ServiceException {
        // The whole entity is read as a string first, so both the error path and the success path
        // can use it.
        return new ResponseHandler<T>() {
            @Override
            public T handleResponse(HttpResponse httpResponse) throws IOException {
                String response;
                try {
                    response = EntityUtils.toString(httpResponse.getEntity());
                    JSONParser parser = new JSONParser();
                    Integer statusCode = httpResponse.getStatusLine().getStatusCode();
                    // Integer division takes the status class. For example, 404 / 100 = 4, which
                    // is not 2, so an error is thrown, while 201 / 100 = 2 passes.
                    Integer statusClass = statusCode / 100;
                    if (!statusClass.equals(2)) {
                        // The full message adds the bundle prefix, and the custom message holds
                        // only the server's text. The code comes from the ora_error_code header.
                        ServiceException serviceException = new ServiceException(BUNDLE.getString("error.greskaUMISHServisu") + getErrorMessage(response, statusCode), getOraErrorCode(httpResponse));
                        serviceException.setCustomServiceMessage(getErrorMessage(response, statusCode));
                        throw serviceException;
                    }
                    if (UtilitiesText.isNullOrEmpty(response)) {
                        logResponse("Response is empty");
                        return null;
                    }
                    if (!response.equals(NOTIFICATIONS_RESPONSE)) {
                        // The body must be a JSON object at top level. It is re-serialized and
                        // handed to Gson for the requested class.
                        JSONObject object = (JSONObject) parser.parse(response);
                        logResponse(object.toJSONString());
                        Gson gson = createGson();
                        return gson.fromJson(object.toString(), TypeToken.get(clazz).getType());
                    }
                } catch (ParseException e) {
                    throw new ServiceException(e.getMessage(), e);
                }
                // notification response is returned as plain text
                return (T) response;
            }
        };
    }

    /**
     * Exactly one ora_error_code header with an integer value is required. For example, "20001"
     * gives 20001, while a missing header, a repeated header or "abc" gives -1.
     */
    private Integer getOraErrorCode(HttpResponse response) {
        Header[] oraErrorCode = response.getHeaders("ora_error_code");
        if (oraErrorCode.length != 1) {
            return -1;
        }
        String errorCode = oraErrorCode[0].getValue();
        try {
            return Integer.valueOf(errorCode);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // sets common headers on a request without body
    private HttpRequestBase createBodyLessRequest(HttpRequestBase request) {
        request.setHeader("Accept", "application/json");
        request.setHeader("Authorization", getAuthHeaderContent());
        LOGGER.info("URL [" + request.getMethod() + "]: " + request.getURI().getPath());
        return request;
    }

    // prepares a http entity enclosing request with JSON body
    private HttpRequestBase createBodyRequest(HttpEntityEnclosingRequestBase request, JSONAware jsonObject) throws IOException {
        request.setHeader("Accept", "application/json");
        request.setHeader("Authorization", getAuthHeaderContent());
        // The body is encoded as UTF-8. ByteArrayEntity can be read repeatedly, so logging it here
        // does not consume what is later sent.
        AbstractHttpEntity entity = new ByteArrayEntity(jsonObject.toJSONString().getBytes(StandardCharsets.UTF_8));
        LOGGER.info("URL [" + request.getMethod() + "]: " + request.getURI().getPath());
        LOGGER.info("Sent:" + EntityUtils.toString(entity));
        entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        request.setEntity(entity);
        return request;
    }

    // generates a Base64 encoded header
    private String getAuthHeaderContent() throws ServiceException {
        // The header value is "Basic " followed by the Base64 of the UTF-8 bytes of
        // korisnik:lozinka. It is computed per request, so setter changes apply to the next call.
        byte[] message = (korisnik + ":" + lozinka).getBytes(StandardCharsets.UTF_8);
        return "Basic " + DatatypeConverter.printBase64Binary(message);
    }

    /**
     * Creates JSON body
     * @param body any object that will be sent as body
     * @param <B> type of object that will be sent
     * @return JSON that can be sent using providePostResponse method
     * @throws ParseException
     */
    private <B> JSONAware createBody(B body) throws ParseException {
        // Objects and arrays parse to JSONAware types. A body that serializes to a bare string or
        // number fails the cast.
        Gson gson = createGson();
        String json = gson.toJson(body);
        Object obj = new JSONParser().parse(json);
        return (JSONAware) obj;
    }

    /**
     * Generates url format with arguments passed
     * @param mainLink link where is service, correct mainLink should look like this 'http://ip:port + service path'
     * @param path extension to link
     * @param params arguments used to format url
     * @return formatted url
     */
    public String generateUrl(String mainLink, String path, Object... params) {
        // Placeholders may contain only lowercase letters, digits and underscores. For example,
        // "/orders/{id}/items/{item_no}" with (5, 7) gives ".../orders/5/items/7". Any "%s"
        // already present counts as a placeholder, and other % signs are read by String.format. A
        // count mismatch is logged and thrown.
        String url = mainLink + path;
        String urlFormat = url.replaceAll("\\{[a-z_0-9]*\\}", "%s");
        Integer numberOfParams = StringUtils.countOccurrencesOf(urlFormat, "%s");
        if (numberOfParams.compareTo(params.length) == 0) {
            return String.format(urlFormat, params);
        }
        LOGGER.info("Pogrešan broj parametara: " + url + ", broj parametara: " + params.length);
        throw new ServiceException(BUNDLE.getString("error.greskaUrlPathuPobresanBrojParametara"));
    }

    /**
     * Reads JSON into plain HashMap and ArrayList trees, calling read recursively for each nested
     * element. Writing defers to a default Gson Object adapter.
     */
    class CustomizedObjectTypeAdapter extends TypeAdapter<Object> {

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
                    Map<String, Object> map = new HashMap<>();
                    in.beginObject();
                    while (in.hasNext()) {
                        map.put(in.nextName(), read(in));
                    }
                    in.endObject();
                    return map;
                case STRING:
                    return in.nextString();
                // A number containing '.' becomes a Double and any other becomes a Long. For
                // example, "12.5" gives 12.5 and "12" gives 12L, while "1e3" makes Long.parseLong
                // throw NumberFormatException.
                case NUMBER:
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
                default:
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Returns true only when the GET succeeds; any failure propagates as an exception.
     */
    public boolean ping() throws ServiceException {
        provideGetResponse("/info/ping");
        return true;
    }

    /**
     * Any exception counts as disabled, including the one raised when setClientParameters has not
     * run yet.
     */
    public boolean isOrderPanelEnabled() {
        try {
            provideGetResponse("/info/ping");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setClientParameters(String server, String port, int timeout) {
        this.url = urlPrefix + server + ":" + port;
        this.timeout = timeout;
        client = createClient();
        isReady = true;
        isEnabled = true;
    }

    public boolean isInitialized() {
        return isEnabled;
    }

    public void setKorisnik(String korisnik) {
        this.korisnik = korisnik;
    }

    public void setLozinka(String lozinka) {
        this.lozinka = lozinka;
    }
}
