/*
 * Base handler that turns Apache HttpCore requests into calls to processRequest and writes the
 * result back as JSON. handleRequest first checks the protocol version header. It then reads the
 * method, the body and the URI as a parameter map, and resolves the caller from the Authorization
 * header through the shared RemoteSecurityController. Normal results get the CORS and version
 * headers in sendResponse. Any exception becomes a JSON error body through sendErrorResponse. The
 * body is read twice, once for logging and once for processing, which is why readBody buffers
 * entities that cannot be re-read.
 */
package hr.taltalix.pos.remote.requesthandlers.basic;

import hr.taltalix.common.application.ApplicationInformations;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.guestordering.SpecialProcessingException;
import hr.taltalix.pos.remote.RemoteSecurityController;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;

/**
 * json-simple's JSONObject is a raw HashMap, so each put on it would otherwise raise an unchecked
 * warning.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractApacheHttpHandler implements HttpRequestHandler, RASRequestProcessor {

    /**
     * Supplies the localized text placed in the "details" field of every error body.
     */
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    private static final Log LOG = LogFactory.getLog(AbstractApacheHttpHandler.class);

    /**
     * Decided per instance in the constructor from isOpera(). It is compared with the client's
     * header in checkPosTProtoVersion and echoed back in sendResponse.
     */
    public final String POST_PROTO_VERSION;
    public static final String PROTO_VERSION_HEADER_NAME = "post-proto-version";
    public static final String POST_VERSION = ApplicationInformations.getBuildlessVersion();
    public static final String POST_VERSION_HEADER_NAME = "post-version";
    public static final String AUTHORIZATION_HEADER_NAME = "Authorization";
    public static final String DEVICE_ID_HEADER_NAME = "android-id";
    public static final String BASIC_HEADER_NAME = "Basic";
    public static final String WWW_AUTHENTICATE_HEADER_NAME = "WWW-Authenticate";
    public static final String WWW_AUTHENTICATE_HEADER_VALUE = "Basic realm = \"iii-pos-post\"";

    private RemoteSecurityController securityController;

    /**
     * securityController must not be null, because it is queried straight away to pick the
     * protocol version.
     */
    protected AbstractApacheHttpHandler(RemoteSecurityController securityController) {
        this.securityController = securityController;
        boolean isOpera = securityController.isOpera();
        POST_PROTO_VERSION = ApplicationInformations.getPosTApi(isOpera);
    }

    /**
     * The version check runs before the body is read or credentials are resolved, so a client on
     * the wrong protocol gets a 400 without any further work.
     */
    void handleRequest(HttpRequest request, HttpResponse response, HttpContext context) {
        try {
            checkPosTProtoVersion(getPostProtoVersionHeader(request));
            String requestMethod = request.getRequestLine().getMethod().toUpperCase(Locale.ROOT);
            // Reads the body first for the log; readBody buffers it, so the second read below
            // returns the same text.
            String logContent = readLogContent(request);
            String bodyContent = readBody(request, "UTF-8");
            Map<String, Object> parms = pathToMap(request.getRequestLine().getUri());
            String basicAuthHeader = getAuthHeader(request);
            // credentials are never written to the log
            String maskedAuthHeader = null == basicAuthHeader ? null : "***";
            if (LOG.isDebugEnabled()) {
                LOG.debug("REQUEST HANDLE: " + requestMethod + " URI: " + request.getRequestLine().getUri() + " Auth:" + maskedAuthHeader + " Body: " + logContent);
            }
            System.out.println("REQUEST HANDLE: " + requestMethod + " URI: " + request.getRequestLine().getUri() + " Auth:" + maskedAuthHeader + " Body: " + logContent);
            // Receives the raw header value, including its scheme prefix, or null when the header
            // is absent.
            RemoteKonobar remoteKonobar = securityController.getRemoteKonobar(basicAuthHeader);
            RequestResponse requestResponse = processRequest(requestMethod, bodyContent, parms, remoteKonobar);
            sendResponse(response, requestResponse);
        } catch (RequestProcessingException pe) {
            // The exception supplies its own status code, for example the 400 thrown by
            // checkPosTProtoVersion.
            sendErrorResponse(response, pe.getHttpStatusCode(), pe.getMessage(), pe);
            pe.printStackTrace();
        } catch (SpecialProcessingException spe) {
            // Mapped to 409; every other exception falls through to 500 with its message as
            // content.
            sendErrorResponse(response, 409, spe.getMessage(), spe);
            spe.printStackTrace();
        } catch (Exception e) {
            sendErrorResponse(response, 500, e.getMessage(), e);
            e.printStackTrace();
        }
    }

    protected String getAuthHeader(HttpRequest request) {
        // osristi header kao base64String zajedno sa keyword "Basic" ispred stringa

        Header header = request.getFirstHeader(AbstractApacheHttpHandler.AUTHORIZATION_HEADER_NAME);
        if (null == header) {
            return null;
        }
        return header.getValue();
    }

    /**
     * A missing header yields null, which never equals POST_PROTO_VERSION, so such requests are
     * rejected with 400.
     */
    protected String getPostProtoVersionHeader(HttpRequest request) {
        Header header = request.getFirstHeader(AbstractApacheHttpHandler.PROTO_VERSION_HEADER_NAME);
        if (null == header) {
            return null;
        }
        return header.getValue();
    }

    protected String getAndroidIdHeader(HttpRequest request) {

        Header header = request.getFirstHeader(AbstractApacheHttpHandler.DEVICE_ID_HEADER_NAME);
        if (null == header) {
            return null;
        }
        return header.getValue();
    }

    void sendErrorResponse(HttpResponse response, int statusCode, String contentMessage) {
        sendErrorResponse(response, statusCode, contentMessage, null);
    }

    /**
     * Writes a body such as {"identifier":409,"content":msg,"details":bundle text}; content is
     * null when the exception had no message. Unlike sendResponse, no version or CORS headers are
     * added.
     */
    void sendErrorResponse(HttpResponse response, int statusCode, String contentMessage, Exception e) {
        System.out.println("Returning ERROR: " + statusCode + " " + contentMessage);
        // The stack trace is logged only when an exception is given; the three-argument overload
        // passes null and logs nothing.
        if (null != e) {
            LOG.error("Returning ERROR: " + statusCode + " " + contentMessage + System.lineSeparator() + getStackTrace(e));
        }
        final JSONObject errorObj = new JSONObject();
        errorObj.put("identifier", statusCode);
        errorObj.put("content", contentMessage);
        errorObj.put("details", BUNDLE.getString("message.nemaDetalja"));

        response.setStatusCode(statusCode);
        StringEntity entity = new StringEntity(errorObj.toString(), ContentType.create("application/json", "UTF-8"));
        response.setEntity(entity);
    }

    /**
     * Falls back to the bundle's no-details text when e is null; within this class it is only
     * called with a non-null exception.
     */
    private String getStackTrace(Exception e) {
        if (null == e) {
            return BUNDLE.getString("message.nemaDetalja");
        }

        return ExceptionUtils.getStackTrace(e);
    }

    /**
     * Sets content type to application/json
     *
     * @param response response object
     * @param requestRsponse response content
     */
    protected void sendResponse(HttpResponse response, RequestResponse requestRsponse) {

        System.out.println("RESPONSE: " + requestRsponse.getStatusCode() + " " + requestRsponse.getBody());
        response.setStatusCode(requestRsponse.getStatusCode());
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Content-Type", "application/json");
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE");
        response.setHeader("Access-Control-Allow-Headers", "Content-Type");
        // Lets the client compare both its protocol version and the application version with the
        // server's.
        response.setHeader(AbstractApacheHttpHandler.PROTO_VERSION_HEADER_NAME, POST_PROTO_VERSION);
        response.setHeader(AbstractApacheHttpHandler.POST_VERSION_HEADER_NAME, POST_VERSION);
        StringEntity entity = new StringEntity(requestRsponse.getBody(), ContentType.create("application/json", "UTF-8"));
        response.setEntity(entity);
    }

    /**
     * Requests without an entity, such as a GET, yield an empty string.
     */
    public String readBody(HttpRequest httpRequest, String encoding) throws IOException {

        if (httpRequest instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) httpRequest).getEntity();
            // buffered once, so the body can be read both for the log and for processing
            if (null != entity && !entity.isRepeatable()) {
                // Replacing the request's entity with the buffered copy is what lets later reads
                // of the same request see the body again.
                entity = new BufferedHttpEntity(entity);
                ((HttpEntityEnclosingRequest) httpRequest).setEntity(entity);
            }
            return EntityUtils.toString(entity, encoding);
        } else {
            return "";
        }
    }

    /**
     * Separate hook so that subclasses can change what reaches the log; by default it logs the
     * full body.
     */
    protected String readLogContent(HttpRequest httpRequest) throws IOException {
        return readBody(httpRequest, "UTF-8");
    }

    /**
     * Splits on '&' and '='. For example "a=1&b" gives {a=1, b=""}, and "k=x=y" keeps only k=x.
     * Null gives an empty map, while "" gives one entry with an empty key and value.
     */
    public static Map<String, Object> queryToMap(String query) {
        Map<String, Object> result = new HashMap<>();
        if (null == query) {
            return result;
        }
        for (String param : query.split("&")) {
            String pair[] = param.split("=");
            if (pair.length > 1) {
                result.put(pair[0], pair[1]);
            } else {
                result.put(pair[0], "");
            }
        }
        return result;
    }

    /**
     * Returns map of path and query parts. Path parts are keyed by their
     * position (1, 2, ...), query parameters by their name.
     * Example: /print_racun?printerId=6798&username=jdoe is converted to a map
     * containing 3 entries: 1=print_racun, printerId=6798, username=jdoe
     *
     * @param requestPath request URI
     * @return map of path parts and query parameters
     */
    public static Map<String, Object> pathToMap(String requestPath) {
        // requestPath must not be null. Empty segments are skipped, so "/a//b" numbers a as "1"
        // and b as "2"; keys are strings, and any text after a second '?' is ignored.
        Map<String, Object> result = new HashMap<>();

        String[] pathParts = requestPath.split("\\?");
        String pathPart = pathParts[0];
        int i = 1;
        for (String param : pathPart.split("/")) {
            if (!param.equals("")) {
                result.put(String.valueOf(i), param);
                i++;
            }
        }
        if (pathParts.length == 1) {
            return result;
        }

        String queryPart = pathParts[1];
        for (String s : queryPart.split("&")) {
            String param[] = s.split("=");
            if (param.length == 1) {
                result.put(param[0], "");
            } else {
                // A repeated query name overwrites the earlier value, and so does a name equal to
                // a path position such as "1".
                result.put(param[0], param[1]);
            }
        }

        return result;
    }

    /**
     * Requires an exact string match; a null header puts "null" into the message for the client's
     * version.
     */
    public void checkPosTProtoVersion(String postProtoVersionHeaderValue) {
        if (!POST_PROTO_VERSION.equals(postProtoVersionHeaderValue)) {
            throw new RequestProcessingException(400, "POS: Neispravna verzija REST protokola (verzija klijenta je " + postProtoVersionHeaderValue + ", a servera " + POST_PROTO_VERSION + ")");
        }
    }

    public RemoteSecurityController getSecurityController() {
        return securityController;
    }

}
