/*
 * Calls a remote licensing HTTP service with JSON bodies and HTTP Basic authentication, and turns
 * its replies into typed objects or plain maps. The constructor reads the base URL and connect
 * timeout from parameters and, only when a URL is present, calls setClientParameters, which builds
 * the HttpClient and sets isReady. Request methods need that step first, and ping reports false
 * until it has run. Each request passes from a provide* method through createBodyLessRequest or
 * createBodyRequest to executeRequest, whose response handler checks the status, logs and parses
 * the body and maps it with a Gson that uses the nested adapter for Map targets. Transport,
 * HTTP-status and parse failures all surface as ServiceException.
 */
package hr.taltalix.pos.remote.licensing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderspanel.LocalDateAdapter;
import hr.taltalix.orderspanel.LocalDateTimeAdapter;
import hr.taltalix.persistence.ParametarKey;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.ServiceException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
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

public final class LicensingApiClient {

    /**
     * Supplies the localized prefixes and messages placed in thrown ServiceExceptions.
     */
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    public static final X509Certificate[] X_509_EMPTY_CERTIFICATES = new X509Certificate[0];

    /**
     * client, timeout and url are set only by setClientParameters; before that client is null and
     * url is unset.
     */
    private CloseableHttpClient client;

    private int timeout;

    private String url;

    private static final Log LOGGER = LogFactory.getLog(LicensingApiClient.class);

    /**
     * Becomes true once setClientParameters has built a client; ping checks it before making any
     * call.
     */
    private boolean isReady;

    /**
     * When POST_LICENCA_URL is null or empty the constructor returns early and leaves the instance
     * unconfigured; the timeout defaults to 1000 and is used as the connect timeout in
     * milliseconds, narrowed to int by intValue.
     */
    public LicensingApiClient(ParametarService parametarService) {
        String url = parametarService.getString(ParametarKey.POST_LICENCA_URL.name());
        Long timeout = parametarService.getLong(ParametarKey.POST_LICENCA_TIMEOUT.name(), 1000L);

        if (UtilitiesText.isNullOrEmpty(url)) return;

        setClientParameters(url, timeout.intValue());
    }

    /**
     * Only the connect timeout is configured; all other request settings keep the HttpClient
     * defaults.
     */
    private CloseableHttpClient createClient() {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .build();

        return HttpClients.custom()
                .setDefaultRequestConfig(config)
                .build();
    }

    /**
     * Executing with a handler lets HttpClient consume the entity and release the connection after
     * handling. Unknown hosts and timeouts get their own message prefixes, other IO failures keep
     * the original message, and each keeps the cause.
     */
    private <T> T executeRequest(HttpRequestBase request, ResponseHandler<T> responseHandler) throws ServiceException {
        try {
            return client.execute(request, responseHandler);
        } catch (UnknownHostException e) {
            throw new ServiceException("Unknown host " + "\n" + e.getMessage(), e);
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            throw new ServiceException("Connect timeout exception " + "\n" + e.getMessage(), e);
        } catch (IOException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * procedura is appended to the base url unchanged, so it must start with the path separator.
     * Passing Map.class makes Gson use CustomizedObjectTypeAdapter, so values come back as String,
     * Long, Double, Boolean, List or nested Map.
     */
    public <T> Map<String, T> provideGetResponse(String procedura) throws ServiceException {
        HttpRequestBase getRequest = createBodyLessRequest(new HttpGet(url + procedura));
        ResponseHandler<Map<String, T>> responseHandler = createResponseHandler(Map.class);

        return executeRequest(getRequest, responseHandler);
    }

    /**
     * clazz is a raw type and the cast to T is unchecked, so a T that does not match clazz only
     * fails where the caller uses the result.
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

    /**
     * Same as the map variant, but the reply is mapped to clazz.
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

    private String getErrorMessage(String response, Integer statusCode) throws ParseException {
        LOGGER.info("Received error status: " + statusCode);
        LOGGER.info("Received error message: " + response);

        // An HTML error page, for example with status 502, becomes the bundle text followed by "
        // [502]".
        if (response.startsWith("<!DOCTYPE")) {
            return BUNDLE.getString("error.serverContainerError") + " [" + statusCode + "]";
        } else if (response.contains("error")) {
            JSONParser parser = new JSONParser();
            JSONObject object = (JSONObject) parser.parse(response);

            return (String) object.get("error");
        } else {
            // Used as the fallback whatever the actual status code is.
            return "Internal Server Error";
        }
    }

    private void logResponse(String response) {
        StringBuilder sb = new StringBuilder();
        sb.append("Received: ").append("\n");
        // Truncates long bodies for the log: an 800-character response logs its first 500
        // characters plus " ...".
        sb.append(response.length() > 500 ? response.substring(0, 500) + " ..." : response);

        LOGGER.info(sb.toString());
    }

    private Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Map.class , new CustomizedObjectTypeAdapter())
                .excludeFieldsWithoutExposeAnnotation()
                .setDateFormat("yyyy-MM-dd")
                .registerTypeAdapter(LocalDateTime.class,new LocalDateTimeAdapter())
                .registerTypeAdapter(LocalDate.class,new LocalDateAdapter())

                .create();
    }

    private <T> ResponseHandler<T> createResponseHandler(Class clazz) throws ServiceException {
        return new ResponseHandler<T>() {
            @Override
            public T handleResponse(HttpResponse httpResponse) throws IOException {
                try {
                    String response = EntityUtils.toString(httpResponse.getEntity());
                    JSONParser parser = new JSONParser();

                    Integer statusCode = httpResponse.getStatusLine().getStatusCode();
                    // Integer division groups codes by hundreds: 200 and 204 give 2 and pass,
                    // while 404 gives 4 and 503 gives 5 and fail.
                    Integer statusClass = statusCode / 100;

                    if (!statusClass.equals(2)) {
                        // ServiceException is unchecked, because generateUrl throws it without
                        // declaring it, so it passes through handleResponse's IOException
                        // signature unchanged. It carries the ora_error_code header as its code
                        // and stores the bare server message separately.
                        ServiceException serviceException = new ServiceException(
                                BUNDLE.getString("error.greskaUMISHServisu") + getErrorMessage(response, statusCode), getOraErrorCode(httpResponse));
                        serviceException.setCustomServiceMessage(getErrorMessage(response, statusCode));
                        throw serviceException;
                    }

                    // A 2xx reply with an empty body returns null, so callers of the provide*
                    // methods must accept null.
                    if (UtilitiesText.isNullOrEmpty(response)) {
                        logResponse("Response is empty");
                        return null;
                    }

                    // A successful body must be a top-level JSON object. It is parsed by
                    // json-simple, logged, then serialized back to text for Gson's typed mapping.
                    JSONObject object = (JSONObject) parser.parse(response);

                    logResponse(object.toJSONString());
                
                    Gson gson = createGson();
                    T result = (T) gson.fromJson(object.toString(), TypeToken.get(clazz).getType());

                    return result;
                } catch (ParseException e) {
                    throw new ServiceException(e.getMessage(), e);
                } catch (IOException e) {
                    throw e;
                }
            }
        };
    }

    /**
     * Returns the header value only when exactly one ora_error_code header exists and it parses as
     * an integer; an absent, repeated or non-numeric header gives -1.
     */
    private Integer getOraErrorCode(HttpResponse response) {
        Header[] oraErrorCode = response.getHeaders("ora_error_code");
        if (oraErrorCode.length != 1) {
            return -1;
        }

        String errorCode = oraErrorCode[0].getValue();
        try {
            Integer integer = Integer.valueOf(errorCode);
            return integer;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Logs only the method and URI path, so query parameters are left out of the log.
     */
    private HttpRequestBase createBodyLessRequest(HttpRequestBase request) {
        request.setHeader("Accept", "application/json");
        request.setHeader("Authorization", getAuthHeaderContent());

        LOGGER.info("URL [" + request.getMethod() + "]: " + request.getURI().getPath());

        return request;
    }

    private HttpRequestBase createBodyRequest(HttpEntityEnclosingRequestBase request, JSONAware jsonObject) throws IOException {
        request.setHeader("Accept", "application/json");
        request.setHeader("Authorization", getAuthHeaderContent());

        // The JSON text is sent as UTF-8 bytes. ByteArrayEntity is repeatable, so reading it for
        // the log below leaves it intact for sending.
        AbstractHttpEntity entity = new ByteArrayEntity(jsonObject.toJSONString().getBytes(StandardCharsets.UTF_8));

        LOGGER.info("URL [" + request.getMethod() + "]: " + request.getURI().getPath());
        LOGGER.info("Sent:" + EntityUtils.toString(entity));

        entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        request.setEntity(entity);

        return request;
    }

    /**
     * Base64-encodes the constant credential bytes and prefixes "Basic ", giving the same header
     * value for every request.
     */
    private String getAuthHeaderContent() throws ServiceException {
        byte[] message = "<username>:<password>".getBytes(StandardCharsets.UTF_8);
        String encoded = DatatypeConverter.printBase64Binary(message);
        return "Basic " + encoded;
    }

    /**
     * Turns a bean into a json-simple tree by serializing with Gson and parsing the text again.
     * Gson drops null fields by default, and the result must be a JSON object or array to pass the
     * JSONAware cast.
     */
    private <B> JSONAware createBody(B body) throws ParseException {
        Gson gson = createGson();
        String json = gson.toJson(body);

        return (JSONAware) new JSONParser().parse(json);
    }

    public String generateUrl(String mainLink, String path, Object... params) {
        String url = mainLink + path;
        // Only names made of lowercase letters, digits and underscores are replaced, so "{posId}"
        // stays literal and is not counted.
        String urlFormat = url.replaceAll("\\{[a-z_0-9]*\\}", "%s");

        Integer numberOfParams = StringUtils.countOccurrencesOf(urlFormat, "%s");
        // A count mismatch is logged and thrown as ServiceException instead of calling
        // String.format.
        if (numberOfParams.compareTo(params.length) == 0) {
            String formatedUrl = String.format(urlFormat, params);
            return formatedUrl;
        } else {
            LOGGER.info("Pogrešan broj parametara: " + url + ", broj parametara: " + params.length);
            throw new ServiceException(BUNDLE.getString("error.greskaUrlPathuPobresanBrojParametara"));
        }
    }

    /**
     * Reads arbitrary JSON into plain Java values when the target type is Map; writing is
     * delegated to Gson's default Object adapter.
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
            // Arrays and objects recurse through read. Objects go into a HashMap, so key order is
            // not kept and a repeated key keeps its last value.
            switch (token) {
                case BEGIN_ARRAY:
                    List<Object> list = new ArrayList<Object>();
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
                    /**
                     * Napomena:
                     * Objectima svi brojevi (int, long, double) se pretvaraju u Double.
                     * Kod konverzije tada broj izgubi preciznost. Zato se brojevi stavljaju
                     * za Stringove (String n = ...). Poslije provjere da li se u tom brojčanom
                     * stringu nalazi decimalna zareza ili ne, broj se pretvara u određenu vrstu podatka
                     */

                    String n = in.nextString();
                    // "42" becomes Long 42 and "3.5" becomes Double 3.5. An exponent without a
                    // dot, such as "1e3", reaches Long.parseLong and throws NumberFormatException.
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
                    // END_ARRAY, END_OBJECT, NAME and END_DOCUMENT cannot start a value, so they
                    // are rejected.
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Makes no network call when the client is not configured. Any ServiceException, including
     * timeouts and non-2xx statuses, yields false, while a 2xx reply with an empty body counts as
     * alive.
     */
    public boolean ping() throws ServiceException {
        LOGGER.info("Pinging Orders Panel Service");

        if (!isReady) return false;

        try {
            provideGetResponse("/api/licensing/pos/info/ping");
        } catch (ServiceException e) {
            return false;
        }

        LOGGER.info("Orders Panel Service is alive");

        return true;
    }


    /**
     * Public so the target can be changed later; each call builds a new client with the given
     * timeout and marks the instance ready.
     */
    public void setClientParameters(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
        this.client = createClient();
        this.isReady = true;
    }

}
