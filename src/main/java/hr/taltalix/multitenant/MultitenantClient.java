package hr.taltalix.multitenant;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import hr.taltalix.common.application.ApplicationInformations;
import hr.taltalix.common.utilities.MultitenantHashEncrypterDecrypter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.ParametarKey;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.ServiceException;

import java.io.IOException;
import java.lang.reflect.Type;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.xml.bind.DatatypeConverter;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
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


/**
 * Client for the multitenant REST service. Schema, credentials, timeouts and server URL are read
 * once in the constructor, and one HTTP client serves every call. Each public call builds a fresh
 * request and maps the JSON reply either to a class or to plain maps.
 */
public class MultitenantClient {

    protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    public static final X509Certificate[] X_509_EMPTY_CERTIFICATES = new X509Certificate[0];

    private final CloseableHttpClient client;
    private final ParametarService parametarService;
    private String schema;
    private String username;
    private String password;
    private final static String API_VERSION = ApplicationInformations.getMultitenantApiVersion();
    private int connectionTimeout = 5000;
    private int processingTimeout = 10000;

    private static final String DELIMITER = "#";

    private String url;

    private static final Logger LOGGER = Logger.getLogger(MultitenantClient.class.getName());

    /**
     * Inicijalizira klijento za multitenant referentne podatke.
     *
     * @param parametarService servis za parametre iz kojeg se citaju shema, korisnik, lozinka, timeoutovi i server
     */
    public MultitenantClient(ParametarService parametarService) {
        // The logger is static, so this level applies to all instances and is reset on every
        // construction.
        LOGGER.setLevel(Level.INFO);

        this.parametarService = parametarService;

        // Schema must be set before username and password, because checkSchema compares against
        // it. Both timeouts must be set before createClient, which reads them.
        setSchema();
        setUsername();
        setPassword();
        setConnectionTimeout();
        setProcessingTimeout();
        setUrl();

        // Created last, from the timeouts read above. Later changes to those fields do not reach
        // this client.
        this.client = createClient();
    }

    /**
     * Stvara http klijento.
     *
     * @return vraca http klijento
     * @throws ServiceException iznimka koja oznacava greske u radu http klijenta
     */
    private CloseableHttpClient createClient() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers select the JSSE defaults, so server certificates are
            // checked against the default trust store.
            sslContext.init(null, null, new SecureRandom());
            // connectionTimeout bounds both opening a connection and leasing one from the pool.
            // processingTimeout is the socket read timeout. Values are milliseconds: 5000 and
            // 10000 unless parameters override them.
            RequestConfig config = RequestConfig.custom().setConnectTimeout(this.connectionTimeout).setConnectionRequestTimeout(this.connectionTimeout).setSocketTimeout(this.processingTimeout).build();
            return HttpClients.custom().setSSLContext(sslContext).setDefaultRequestConfig(config).build();

        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Izvrsi zahtjev na serveru.
     *
     * @param request request
     * @param responseHandler handler za citanje odgovora sa servera
     * @param <T> generički parametar
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    private <T> T executeRequest(HttpRequestBase request, ResponseHandler<T> responseHandler) throws ServiceException {
        T response;
        // ServiceException is thrown by createClient without a throws clause, so it is unchecked.
        // One raised inside a response handler passes through here unchanged instead of reaching
        // the IOException branch.
        try {
            response = this.client.execute(request, responseHandler);
        } catch (UnknownHostException e) {
            throw new ServiceException("Unknown host \n" + e.getMessage(), e);
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            throw new ServiceException("Connect timeout exception \n" + (e).getMessage(), e);
        } catch (IOException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return response;
    }

    /**
     * Izvrsava GET zahtjev na serveru.
     *
     * @param procedura procedura
     * @param arrayName ime polja u JSON odgovoru koje sadrzi listu
     * @param clazz klasa u koju zelimo mapirati odgovor sa servera
     * @param <T> generički parametar
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T extends MultitenantResponseValidator> List<T> provideGetResponse(String procedura, String arrayName, Class clazz) throws ServiceException {
        // The URL is plain concatenation, so SERVER must end with a separator when procedura does
        // not start with one. For example, a base ending in "/" plus "info/ping".
        HttpRequestBase getRequest = createBodyLessRequest(new HttpGet(this.url + procedura));
        ResponseHandler<List<T>> responseHandler = createResponseHandler(arrayName, clazz);
        return executeRequest(getRequest, responseHandler);
    }


    /**
     * Izvrsava GET zahtjev na serveru.
     * Poziva se kada zelimo podatke zapisati u mapu i samim time zelimo generifkcki tip.
     *
     * @param procedura procedura
     * @param arrayName ime polja u JSON odgovoru koje sadrzi listu
     * @param <T> generički parametar
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T> List<Map<String, T>> provideGetResponse(String procedura, String arrayName) throws ServiceException {
        HttpRequestBase getRequest = createBodyLessRequest(new HttpGet(this.url + procedura));
        // Passing Map.class makes each list element a HashMap built by
        // CustomizedObjectTypeAdapter.
        ResponseHandler<List<Map<String, T>>> responseHandler = createResponseHandler(arrayName, Map.class);
        return executeRequest(getRequest, responseHandler);
    }


    /**
     * Izvrsava GET zahtjev na serveru.
     *
     * @param procedura procedura
     * @param clazz klasa u koju zelimo mapirati odgovor sa servera
     * @param <T> generički parametar
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T extends MultitenantResponseValidator> T provideGetResponse(String procedura, Class clazz) throws ServiceException {
        HttpRequestBase getRequest = createBodyLessRequest(new HttpGet(this.url + procedura));
        ResponseHandler<T> responseHandler = createResponseHandler(clazz);
        return executeRequest(getRequest, responseHandler);
    }


    /**
     * Izvrsava GET zahtjev na serveru.
     * Poziva se kada zelimo podatke zapisati u mapu i samim time zelimo generifkcki tip.
     *
     * @param procedura procedura
     * @param <T> generički parametar
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T> Map<String, T> provideGetResponse(String procedura) throws ServiceException {
        HttpRequestBase getRequest = createBodyLessRequest(new HttpGet(this.url + procedura));
        ResponseHandler<Map<String, T>> responseHandler = createResponseHandler(Map.class);
        return executeRequest(getRequest, responseHandler);
    }


    /**
     * Izvrsava POST zahtjev na serveru.
     *
     * @param procedura procedura
     * @param body tijelo zahtjeva
     * @param arrayName ime polja u JSON odgovoru koje sadrzi listu
     * @param clazz klasa u koju zelimo mapirati odgovor sa servera
     * @param <T> generički parametar
     * @param <B> gernički parametar za tijelo zahtjeva
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T extends MultitenantResponseValidator, B> List<T> providePostResponse(String procedura, B body, String arrayName, Class clazz) throws ServiceException {
        try {
            // The body must serialize to a JSON object or array, or the JSONAware cast fails. It
            // goes through createGson, so only Expose fields are sent. Parse and IO errors are
            // wrapped below.
            JSONAware bodyObj = createBody(body);

            HttpRequestBase postRequest = createBodyRequest(new HttpPost(this.url + procedura), bodyObj);

            ResponseHandler<List<T>> responseHandler = createResponseHandler(arrayName, clazz);
            return executeRequest(postRequest, responseHandler);
        } catch (IOException | ParseException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }


    /**
     * Izvrsava POST zahtjev na serveru.
     * Poziva se kada zelimo podatke zapisati u mapu i samim time zelimo generifkcki tip.
     *
     * @param procedura procedura
     * @param body tijelo zahtjeva
     * @param arrayName ime polja u JSON odgovoru koje sadrzi listu
     * @param <T> generički parametar
     * @param <B> gernički parametar za tijelo zahtjeva
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T, B> List<Map<String, T>> providePostResponse(String procedura, B body, String arrayName) throws ServiceException {
        try {
            JSONAware bodyObj = createBody(body);

            HttpRequestBase postRequest = createBodyRequest(new HttpPost(this.url + procedura), bodyObj);

            ResponseHandler<List<Map<String, T>>> responseHandler = createResponseHandler(arrayName, Map.class);
            return executeRequest(postRequest, responseHandler);
        } catch (IOException | ParseException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }


    /**
     * Izvrsava POST zahtjev na serveru.
     *
     * @param procedura procedura
     * @param body tijelo zahtjeva
     * @param clazz klasa u koju zelimo mapirati odgovor sa servera
     * @param <T> generički parametar
     * @param <B> gernički parametar za tijelo zahtjeva
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T extends MultitenantResponseValidator, B> T providePostResponse(String procedura, B body, Class clazz) throws ServiceException {
        try {
            JSONAware bodyObj = createBody(body);

            HttpRequestBase postRequest = createBodyRequest(new HttpPost(this.url + procedura), bodyObj);

            ResponseHandler<T> responseHandler = createResponseHandler(clazz);
            return executeRequest(postRequest, responseHandler);
        } catch (IOException | ParseException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }


    /**
     * Izvrsava POST zahtjev na serveru.
     * Poziva se kada zelimo podatke zapisati u mapu i samim time zelimo generifkcki tip.
     *
     * @param procedura procedura
     * @param body tijelo zahtjeva
     * @param <T> generički parametar
     * @param <B> gernički parametar za tijelo zahtjeva
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T, B> Map<String, T> providePostResponse(String procedura, B body) throws ServiceException {
        try {
            JSONAware bodyObj = createBody(body);

            HttpRequestBase postRequest = createBodyRequest(new HttpPost(this.url + procedura), bodyObj);

            ResponseHandler<Map<String, T>> responseHandler = createResponseHandler(Map.class);
            return executeRequest(postRequest, responseHandler);
        } catch (IOException | ParseException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }


    /**
     * Izvrsava PUT zahtjev na serveru.
     *
     * @param procedura procedura
     * @param body tijelo zahtjeva
     * @param arrayName ime polja u JSON odgovoru koje sadrzi listu
     * @param clazz klasa u koju zelimo mapirati odgovor sa servera
     * @param <T> generički parametar
     * @param <B> gernički parametar za tijelo zahtjeva
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T extends MultitenantResponseValidator, B> List<T> providePutResponse(String procedura, B body, String arrayName, Class clazz) throws ServiceException {
        try {
            JSONAware bodyObj = createBody(body);

            HttpRequestBase putRequest = createBodyRequest(new HttpPut(this.url + procedura), bodyObj);

            ResponseHandler<List<T>> responseHandler = createResponseHandler(arrayName, clazz);
            return executeRequest(putRequest, responseHandler);
        } catch (IOException | ParseException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }


    /**
     * Izvrsava PUT zahtjev na serveru.
     * Poziva se kada zelimo podatke zapisati u mapu i samim time zelimo generifkcki tip.
     *
     * @param procedura procedura
     * @param body tijelo zahtjeva
     * @param arrayName ime polja u JSON odgovoru koje sadrzi listu
     * @param <T> generički parametar
     * @param <B> gernički parametar za tijelo zahtjeva
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T, B> List<Map<String, T>> providePutResponse(String procedura, B body, String arrayName) throws ServiceException {
        try {
            JSONAware bodyObj = createBody(body);

            HttpRequestBase putRequest = createBodyRequest(new HttpPut(this.url + procedura), bodyObj);

            ResponseHandler<List<Map<String, T>>> responseHandler = createResponseHandler(arrayName, Map.class);
            return executeRequest(putRequest, responseHandler);
        } catch (IOException | ParseException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }


    /**
     * Izvrsava PUT zahtjev na serveru.
     *
     * @param procedura procedura
     * @param body tijelo zahtjeva
     * @param clazz klasa u koju zelimo mapirati odgovor sa servera
     * @param <T> generički parametar
     * @param <B> gernički parametar za tijelo zahtjeva
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T extends MultitenantResponseValidator, B> T providePutResponse(String procedura, B body, Class clazz) throws ServiceException {
        try {
            JSONAware bodyObj = createBody(body);

            HttpRequestBase putRequest = createBodyRequest(new HttpPut(this.url + procedura), bodyObj);

            ResponseHandler<T> responseHandler = createResponseHandler(clazz);
            return executeRequest(putRequest, responseHandler);
        } catch (IOException | ParseException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }


    /**
     * Izvrsava PUT zahtjev na serveru.
     * Poziva se kada zelimo podatke zapisati u mapu i samim time zelimo generifkcki tip.
     *
     * @param procedura procedura
     * @param body tijelo zahtjeva
     * @param <T> generički parametar
     * @param <B> gernički parametar za tijelo zahtjeva
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T, B> Map<String, T> providePutResponse(String procedura, B body) throws ServiceException {
        try {
            JSONAware bodyObj = createBody(body);

            HttpRequestBase putRequest = createBodyRequest(new HttpPut(this.url + procedura), bodyObj);

            ResponseHandler<Map<String, T>> responseHandler = createResponseHandler(Map.class);
            return executeRequest(putRequest, responseHandler);
        } catch (IOException | ParseException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }


    /**
     * Izvrsava DELETE zahtjev na serveru.
     *
     * @param procedura procedura
     * @param arrayName ime polja u JSON odgovoru koje sadrzi listu
     * @param clazz klasa u koju zelimo mapirati odgovor sa servera
     * @param <T> generički parametar
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T extends MultitenantResponseValidator> List<T> provideDeleteResponse(String procedura, String arrayName, Class clazz) throws ServiceException {
        HttpRequestBase deleteRequest = createBodyLessRequest(new HttpDelete(this.url + procedura));

        ResponseHandler<List<T>> responseHandler = createResponseHandler(arrayName, clazz);
        return executeRequest(deleteRequest, responseHandler);
    }


    /**
     * Izvrsava DELETE zahtjev na serveru.
     * Poziva se kada zelimo podatke zapisati u mapu i samim time zelimo generifkcki tip.
     *
     * @param procedura procedura
     * @param arrayName ime polja u JSON odgovoru koje sadrzi listu
     * @param <T> generički parametar
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T> List<Map<String, T>> provideDeleteResponse(String procedura, String arrayName) throws ServiceException {
        HttpRequestBase deleteRequest = createBodyLessRequest(new HttpDelete(this.url + procedura));

        ResponseHandler<List<Map<String, T>>> responseHandler = createResponseHandler(arrayName, Map.class);
        return executeRequest(deleteRequest, responseHandler);
    }


    /**
     * Izvrsava DELETE zahtjev na serveru.
     *
     * @param procedura procedura
     * @param clazz klasa u koju zelimo mapirati odgovor sa servera
     * @param <T> generički parametar
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T extends MultitenantResponseValidator> T provideDeleteResponse(String procedura, Class clazz) throws ServiceException {
        HttpRequestBase deleteRequest = createBodyLessRequest(new HttpDelete(this.url + procedura));

        ResponseHandler<T> responseHandler = createResponseHandler(clazz);
        return executeRequest(deleteRequest, responseHandler);
    }


    /**
     * Izvrsava DELETE zahtjev na serveru.
     * Poziva se kada zelimo podatke zapisati u mapu i samim time zelimo generifkcki tip.
     *
     * @param procedura procedura
     * @param <T> generički parametar
     * @return vraca podatke dobivene od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public <T> Map<String, T> provideDeleteResponse(String procedura) throws ServiceException {
        HttpRequestBase deleteRequest = createBodyLessRequest(new HttpDelete(this.url + procedura));

        ResponseHandler<Map<String, T>> responseHandler = createResponseHandler(Map.class);
        return executeRequest(deleteRequest, responseHandler);
    }

    /**
     * Provjerava svaki kljuc liste i provjerava je li sadrzan u mapi, obzirom da ako prilikom ideserijalizacije jsona dograde novi podaci.
     * Tj. na klijentskoj strani nemamo novih nastalih promjena sto dodje kao problem kod ispisa u jsp-u
     *
     * @param list lista
     * @param jsonMap mapa
     * @param <V> generički parametar
     * @return mapa ciji podaci imaju vrijednost null za podatke kojeg nisu bili sadrzani u jsonu
     */
    public <V> Map<String, V> validateMapKeys(List<String> list, Map<String, V> jsonMap){
        // The map is changed in place and returned as the same instance. Missing keys get null and
        // present keys are untouched: list [a, b] with {a=1} gives {a=1, b=null}. The map must not
        // be null, and the handlers return null for an empty 2xx reply.
        for(String item : list){
            if(!jsonMap.containsKey(item)){
                jsonMap.put(item, null);
            }
        }
        return jsonMap;
    }

    /**
     * Provjerava postoji li ekljuc u mapi, obzirom da ako prilikom ideserijalizacije jsona dograde novi podaci.
     * Tj. na klijentskoj strani nemamo novih nastalih promjena sto dodje kao problem kod ispisa u jsp-u
     *
     * @param item string
     * @param jsonMap mapa
     * @param <V> generički parametar
     * @return mapa ciji podaci imaju vrijednost null za podatke kojeg nisu bili sadrzani u jsonu
     */
    public <V> Map<String, V> validateMapKey(String item, Map<String, V> jsonMap){
        // Same rule as validateMapKeys for a single key.
        if(!jsonMap.containsKey(item)){
            jsonMap.put(item, null);
        }
        return jsonMap;
    }

    /**
     * Dohvaca poruku greske poslanu od strane servera.
     *
     * @param response sadrzaj odgovora na zahtjev sa strane servera
     * @param statusCode status odgovora na zahtjev
     * @return vraca poruku greske u stringu
     * @throws ParseException iznimka koja oznacava da je doslo do greske kod parsiranja koju baca JSONParser
     */
    private String getErrorMessage(String response, Integer statusCode) throws ParseException {

        LOGGER.info("Received error status: " + statusCode);
        LOGGER.info("Received error message: " + response);

        // An HTML error page from the container is not parsed. The reply becomes localized text
        // with the status, for example "... [502]".
        if(response.startsWith("<!DOCTYPE")){
            return MultitenantClient.BUNDLE.getString("error.serverContainerError") + " [" + statusCode + "]";
        }
        else if(response.contains("message")){
            JSONParser parser = new JSONParser();
            JSONObject object = (JSONObject) parser.parse(response);

            return (String) object.get("message");
        }
        else{
            // This fixed text is used for every other non-2xx body, whatever the status.
            return "Internal Server Error";
        }
    }

    /**
     * Prikazak zapisa u log sa strane klijenta. Prikazuju se prvih 500 znakova.
     *
     * @param response sadrzaj odgovora sa servera
     */
    private void logResponse(String response) {
        StringBuilder sb = new StringBuilder();
        sb.append("Received: ").append("\n");

        // A 1200-character body is logged as its first 500 characters plus " ...".
        sb.append(response.length() > 500 ? response.substring(0, 500) + " ..." : response);

        LOGGER.info(sb.toString());
    }

    /**
     * Inicijalizira Gson klijenta. Registrira adaptor za klasu Map, iskljucuje polja koja nemaju anotaciju Expose.
     * Kao i format ispisa vremena.
     *
     * @return gson klijent
     */
    private Gson createGson() {
        // The adapter is registered for the exact type Map, so it applies only when Map.class is
        // the target or the list element type. Fields declared as a concrete map class do not use
        // it. Because of the Expose filter, request bodies and response classes only carry fields
        // marked Expose. Dates have minute precision, with no seconds or zone.
        return new GsonBuilder()
                .registerTypeAdapter(Map.class, new CustomizedObjectTypeAdapter())
                .excludeFieldsWithoutExposeAnnotation()
                .setDateFormat("yyyy-MM-dd'T'HH:mm")
                .create();
    }

    /**
     * Stvara handler za citanje sadrzaja odgovora sa servera.
     *
     * @param arrayName ime polja u JSON odgovoru koje sadrzi listu
     * @param clazz klasa u koju zelimo mapirati odgovor sa servera
     * @param <T> generički parametar
     * @return vraca odgovor sa dobiven od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    private <T> ResponseHandler<T> createResponseHandler(String arrayName, Class clazz) throws ServiceException {
        return new ResponseHandler() {
            public T handleResponse(HttpResponse httpResponse) throws IOException {
                try {
                    String response = httpResponse.getEntity() == null ? "" : EntityUtils.toString(httpResponse.getEntity());
                    JSONParser parser = new JSONParser();

                    Integer statusCode = httpResponse.getStatusLine().getStatusCode();
                    // Integer division gives the status class: 204 gives 2 and 404 gives 4. Every
                    // status outside 200 to 299 is turned into a ServiceException.
                    Integer statusClass = statusCode / 100;

                    if (!statusClass.equals(2)) {
                        // The message is the localized prefix followed by the server's text. The
                        // code comes from the ora_error_code header, or -1 when that header gives
                        // none.
                        ServiceException serviceException = new ServiceException(MultitenantClient.BUNDLE.getString("error.greskaUMISHServisu")  + getErrorMessage(response, statusCode), getOraErrorCode(httpResponse));
                        serviceException.setCustomServiceMessage(getErrorMessage(response, statusCode));
                        throw serviceException;
                    } else if (UtilitiesText.isNullOrEmpty(response)) {
                        logResponse("Response is empty");
                        return null;
                    } else {
                        // The top level must be a JSON object. It is parsed here for logging and
                        // field lookup, then serialized again for Gson.
                        JSONObject object = (JSONObject) parser.parse(response);
                        logResponse(object.toJSONString());

                        Gson gson = createGson();

                        //kreira se generic tip listu objekata klase perdan sa clazz
                        Type type = TypeToken.getParameterized(List.class, clazz).getType();

                        // The field named arrayName must be present and hold an array. The built
                        // type is List of clazz, so Gson knows the element class, which a class
                        // literal alone cannot carry.
                        return (T) gson.fromJson(object.get(arrayName).toString(), type);
                    }
                } catch (ParseException e) {
                    throw new ServiceException(e.getMessage(), e);
                }
            }
        };
    }


    /**
     * Stvara handler za citanje sadrzaja odgovora sa servera.
     *
     * @param clazz klasa u koju zelimo mapirati odgovor sa servera
     * @param <T> generički parametar
     * @return vraca odgovor sa dobiven od servera u paru sa generičkim parametrima
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    private <T> ResponseHandler<T> createResponseHandler(Class clazz) throws ServiceException {
        return new ResponseHandler() {
            public T handleResponse(HttpResponse httpResponse) throws IOException {
                try {
                    String response = httpResponse.getEntity() == null ? "" : EntityUtils.toString(httpResponse.getEntity());
                    JSONParser parser = new JSONParser();

                    Integer statusCode = httpResponse.getStatusLine().getStatusCode();
                    Integer statusClass = statusCode / 100;

                    if (!statusClass.equals(2)) {
                        ServiceException serviceException = new ServiceException(MultitenantClient.BUNDLE.getString("error.greskaUMISHServisu") + getErrorMessage(response, statusCode), getOraErrorCode(httpResponse));
                        serviceException.setCustomServiceMessage(getErrorMessage(response, statusCode));
                        throw serviceException;
                    } else if (UtilitiesText.isNullOrEmpty(response)) {
                        logResponse("Response is empty");
                        return null;
                    } else {
                        JSONObject object = (JSONObject) parser.parse(response);
                        logResponse(object.toJSONString());

                        Gson gson = createGson();

                        // The whole object is mapped to clazz. With Map.class the custom adapter
                        // yields nested HashMaps and lists with Long or Double numbers.
                        return gson.fromJson(object.toString(), TypeToken.get(clazz).getType());
                    }
                } catch (ParseException e) {
                    throw new ServiceException(e.getMessage(), e);
                }
            }
        };
    }

    private Integer getOraErrorCode(HttpResponse response){
        Header[] oraErrorCode = response.getHeaders("ora_error_code");
        // An absent or repeated header gives -1.
        if(oraErrorCode.length != 1) {
            return -1;
        }
        String errorCode = oraErrorCode[0].getValue();
        try {
            // "20001" gives 20001. A non-numeric value falls to -1 below.
            return Integer.valueOf(errorCode);
        } catch(NumberFormatException e){
            return -1;
        }
    }

    /**
     * Stvara zahtjev bez tijela.
     *
     * @param request zahtjev za serveru
     * @return requet koji je ispunjen podacima
     */
    private HttpRequestBase createBodyLessRequest(HttpRequestBase request) {
        request.setHeader("Accept", "application/json");
        // The Authorization value is the same for every request and does not use the configured
        // username or password. Those travel in the Korisnik and Lozinka headers.
        request.setHeader("Authorization", getAuthHeaderContent());
        request.setHeader("Korisnik", username);
        request.setHeader("Lozinka", password);
        request.setHeader("API_VERSION", API_VERSION);

        // Only method and path are logged; host and query string are left out.
        LOGGER.info("URL [" + request.getMethod() + "]: " + request.getURI().getPath());

        return request;
    }

    /**
     * Stvara zahtjev tijelom.
     *
     * @param request zahtjev za serveru
     * @param jsonObject tijelo zahtjee
     * @return requet koji je ispunjen podacima
     * @throws IOException iznimka koja oznacava greske koje dolaze prilikom izvodenja I/O operacija
     */
    private HttpRequestBase createBodyRequest(HttpEntityEnclosingRequestBase request, JSONAware jsonObject) throws IOException {
        request.setHeader("Accept", "application/json");
        request.setHeader("Authorization", getAuthHeaderContent());
        request.setHeader("Korisnik", username);
        request.setHeader("Lozinka", password);
        request.setHeader("API_VERSION", API_VERSION);

        AbstractHttpEntity entity =
                new ByteArrayEntity((jsonObject.toJSONString()).getBytes(StandardCharsets.UTF_8));

        LOGGER.info("URL [" + request.getMethod() + "]: " + request.getURI().getPath());
        // ByteArrayEntity is repeatable, so reading it for the log does not consume the body that
        // is sent later.
        LOGGER.info("Sent:" + EntityUtils.toString((HttpEntity) entity));

        // The Accept header alone does not describe the body; the entity needs its own content
        // type.
        entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        request.setEntity((HttpEntity) entity);

        return request;
    }

    /**
     * Generira sadrzaj Authorization zaglavlja koristeci Base64 kodiranje.
     *
     * @return autorizacija korisnika
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    private String getAuthHeaderContent() throws ServiceException {
        // Base64 of fixed bytes, independent of instance state.
        byte[] message = ("API_USER:API_PASSWORD").getBytes(StandardCharsets.UTF_8);
        return "Basic " + DatatypeConverter.printBase64Binary(message);
    }

    /**
     * Uzima naziv sheme iz servisa parametara i sprema ga velikim slovima.
     *
     */
    private void setSchema() {
        // Upper-cased so checkSchema can compare without regard to case.
        schema = parametarService.getSchemaName().toUpperCase();
    }

    /**
     * Uzima objekt parametra servisa i dohvaca korisnicko ime koje je spremljeno pod atributom USER koji je enkriptiran.
     * U samoj metodi se atribut decriptira, te se vrsi provjera uspornedbom sheme korisnika sa shemom atributa USER.
     *
     */
    private void setUsername() {

        String codedUsername = parametarService.getString(ParametarKey.USER.name());

        // A missing USER parameter, or a null result from decrypt, leaves username null without an
        // error.
        if(codedUsername == null) return;

        try {
            String fullUsername = MultitenantHashEncrypterDecrypter.decrypt(codedUsername);

            if(fullUsername == null) return;

            // The decrypted value has the form schema#name: "shop#clerk" gives ["shop", "clerk"].
            // "shop#a#b" gives three parts and "shop#" gives one, since split drops trailing empty
            // strings. Both are rejected. "#" has no special meaning as a regex, so it splits
            // literally.
            String[] splited = fullUsername.split(DELIMITER);

            // A mismatch throws out of the constructor, so no client is created.
            if(!checkSchema(splited)){
                throw new ServiceException(BUNDLE.getString("error.neispravnoKorisnickoImeZaMultitenant"));
            } else{
                this.username = splited[1];
            }
        } catch (StringIndexOutOfBoundsException e){
            throw new ServiceException(BUNDLE.getString("error.neispravnoKorisnickoImeZaMultitenant"), e);
        }

    }

    /**
     * Uzima objekt parametra servisa i dohvaca lozinku koja je spremljeno pod atributom PASS koji je enkriptiran.
     * U samoj metodi se atribut decriptira, te se vrsi provjera uspornedbom sheme korisnika sa shemom atributa  PASS.
     *
     */
    private void setPassword() {

        String codedPassword = parametarService.getString(ParametarKey.PASS.name());

        if(codedPassword == null) return;

        try{
            String fullPassword = MultitenantHashEncrypterDecrypter.decrypt(codedPassword);

            if(fullPassword == null) return;

            // Same format and checks as the username: schema#password, exactly one "#".
            String[] splited = fullPassword.split(DELIMITER);

            if(!checkSchema(splited)){
                throw new ServiceException(BUNDLE.getString("error.neispravnalozinkaImeZaMultitenant"));
            } else{
                this.password = splited[1];
            }
        } catch (StringIndexOutOfBoundsException e){
            throw new ServiceException(BUNDLE.getString("error.neispravnalozinkaImeZaMultitenant"), e);
        }
    }


    /**
     * Provjerava ispravnost sheme korisnika.
     *
     * @param splited lista stringova
     * @return boolean podatak koji predstavlja uspjesnost provjere
     */
    private boolean checkSchema(String[] splited){
        // Exactly two parts, and the first must equal the upper-cased schema regardless of case.
        return splited.length == 2 && splited[0].toUpperCase().equals(schema);
    }

    /**
     * Uzima objekt parametra servisa i dohvaca parametar koji govori koliko dugo klijent maksimalno moze cekati da se veza sa serveron uspostavi.
     *
     */
    private void setConnectionTimeout() {
        String connectionTimeout = parametarService.getString(ParametarKey.CONNECTION_TIMEOUT.name());

        if(connectionTimeout != null) {
            // Milliseconds. A non-numeric value throws NumberFormatException out of the
            // constructor.
            this.connectionTimeout = Integer.valueOf(connectionTimeout);
        }
    }

    /**
     * Uzima objekt parametra servisa i dohvaca parametar koji govori koliko dugo socket moze cekati prije nego se dohvati podatak sa servera.
     *
     */
    private void setProcessingTimeout() {
        String processingTimeout = parametarService.getString(ParametarKey.PROCESSING_TIMEOUT.name());

        if(processingTimeout != null){
            this.processingTimeout = Integer.valueOf(processingTimeout);
        }
    }

    /**
     * Uzima objekt parametra servisa i dohvaca url servera sa kojim zelimo uspostaviti vezu.
     *
     */
    private void setUrl(){
        String url = parametarService.getString(ParametarKey.SERVER.name());

        if(url != null){
            // When SERVER is missing, url stays null.
            this.url = url;
        }
    }

    /**
     * Stvara JSON objekt koristeci metode biblioteke Gson.
     *
     * @param body generički parametar
     * @return JSON objekt
     * @throws ParseException iznimka koja oznacava da je doslo do greske kod parsiranja koju baca JSONParser
     */
    private <B> JSONAware createBody(B body) throws ParseException {
        Gson gson = createGson();
        String json = gson.toJson(body);

        return (JSONAware) new JSONParser().parse(json);
    }

    /**
     * Generira url servisa koji zelimo pozvati.
     *
     * @param mainLink osnovna putanja
     * @param path putanja koju koristimo
     * @param params parametri koje zelimo dodati
     * @return url servisa koji zelimo pozvati u stringu
     * @throws ServiceException iznimka ako je doslo do greske kod izvrsavanja zahtjeva
     */
    public String generateUrl (String mainLink, String path, Object... params) {
        String url = mainLink + path;
        // Placeholders are braces around lowercase letters, digits and underscores.
        // "items/{id}/parts/{part_no}" with (7, "B2") gives "items/7/parts/B2". A placeholder with
        // uppercase letters, such as {Id}, stays literal and is not counted.
        String urlFormat = url.replaceAll("\\{[a-z_0-9]*\\}", "%s");
        // Every "%s" is counted, including one already present in mainLink or path. Any other "%"
        // sequence is also read by String.format.
        Integer numberOfParams = StringUtils.countOccurrencesOf(urlFormat, "%s");

        // A count mismatch is logged and thrown. Zero placeholders with zero params formats
        // normally.
        if (numberOfParams.compareTo(params.length) == 0) {
            return String.format(urlFormat, params);
        } else {
            LOGGER.info("Pogre\u0161an broj parametara: " + url + ", broj parametara: " + params.length);
            throw new ServiceException(MultitenantClient.BUNDLE.getString("error.greskaUrlPathuPobresanBrojParametara"));
        }
    }

    /**
     * Adapter koji JSON objekte cita kao mape, nizove kao liste, a brojeve kao Long ili Double.
     *
     */
    class CustomizedObjectTypeAdapter extends TypeAdapter<Object> {

        /**
         * This delegate comes from a plain Gson. Any value this adapter writes (declared type
         * exactly Map) is therefore serialized without the Expose filter and date format set in
         * createGson.
         */
        private final TypeAdapter<Object> delegate = new Gson().getAdapter(Object.class);

        @Override
        public void write(JsonWriter jsonWriter, Object value) throws IOException {
            delegate.write(jsonWriter, value);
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
                        // Keys go into a HashMap, so source order is lost and a repeated key keeps
                        // its last value.
                        map.put(in.nextName(), read(in));
                    }
                    in.endObject();
                    return map;

                case STRING:
                    return in.nextString();

                case NUMBER:
                    /**
                     * Čita brojeve kao string obzirom da ne znamo da li je broj long ili double.
                     * Obzirom GSON promjeni na double po defaultu.
                     */
                    String n = in.nextString();

                    // Numbers are split by the presence of a dot: "42" becomes Long 42 and "4.2"
                    // becomes Double 4.2. A number without a dot must fit in a long, or
                    // Long.parseLong throws NumberFormatException.
                    if (n.indexOf('.') != -1) {
                        return Double.parseDouble(n);
                    }
                    return Long.parseLong(n);

                case BOOLEAN:
                    return in.nextBoolean();

                case NULL:
                    in.nextNull();
                    return null;

                // END_ARRAY, END_OBJECT, NAME and END_DOCUMENT cannot appear where a value is
                // read.
                default:
                    //tip vrijednosti nije definiran.
                    throw new IllegalStateException();
            }
        }
    }

    public <T> Map<String, T> ping(String url) throws ServiceException {
        // The caller supplies the base URL instead of the configured one, but the same headers are
        // sent. url must end with a separator, since "info/ping" is appended directly.
        HttpRequestBase getRequest = createBodyLessRequest(new HttpGet(url + "info/ping"));
        ResponseHandler<Map<String, T>> responseHandler = createResponseHandler(Map.class);
        return executeRequest(getRequest, responseHandler);
    }

    public <T> Map<String, T> ping() throws ServiceException {
        // Pings the configured server URL.
        return provideGetResponse("info/ping");
    }
}
