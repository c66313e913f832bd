/*
 * Base class for this POS's HTTP endpoints on Apache HttpCore. handleRequest checks the client's
 * protocol-version header, buffers and reads the body, turns the URI into a parameter map and
 * resolves the caller from the Authorization header through the RemoteSecurityController. It then
 * hands all of this to processRequest. The RequestResponse that comes back is written by
 * sendResponse with cache, CORS and version headers, and any exception becomes a JSON error body
 * through sendErrorResponse. Subclasses change the flow by overriding checkPosTProtoVersion,
 * readLogContent and sendResponse.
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;

public abstract class AbstractApacheHttpHandler implements HttpRequestHandler,
		RASRequestProcessor {

	/**
	 * Supplies the localized text that fills the "details" field of every error body built by
	 * sendErrorResponse.
	 */
	private final ResourceBundle BUNDLE = UtilitiesText
			.getResourceBundleForName("CommonsBundle");
	private static final Log LOG = LogFactory
			.getLog(AbstractApacheHttpHandler.class);

	/**
	 * Per instance rather than static, because the value depends on the security controller's
	 * isOpera flag read in the constructor; every response advertises it and, unless
	 * checkPosTProtoVersion is overridden, every request header must equal it.
	 */
	public final String POST_PROTO_VERSION;
	public static final String PROTO_VERSION_HEADER_NAME = "post-proto-version";
	public static final String POST_VERSION = ApplicationInformations
			.getBuildlessVersion();
	public static final String POST_VERSION_HEADER_NAME = "post-version";
	public static final String AUTHORIZATION_HEADER_NAME = "Authorization";
	public static final String DEVICE_ID_HEADER_NAME = "android-id";
	
	public static final String BASIC_HEADER_NAME = "Basic";
	public static final String WWW_AUTHENTICATE_HEADER_NAME = "WWW-Authenticate";
	public static final String WWW_AUTHENTICATE_HEADER_VALUE = "Basic realm = \"iii-pos-post\"";
	
	private RemoteSecurityController securityController;

	/**
	 * securityController must not be null, since isOpera is called on it at once to pick the
	 * protocol version.
	 */
	protected AbstractApacheHttpHandler(RemoteSecurityController securityController) {
		super();
		this.securityController = securityController;
		boolean isOpera = securityController.isOpera();
		this.POST_PROTO_VERSION = ApplicationInformations.getPosTApi(isOpera);
	}

	void handleRequest(HttpRequest request, HttpResponse response,
			HttpContext context) {
		try {

			// The version check runs first, so a client with the wrong protocol version gets a 400
			// before its body is read or its credentials are looked up.
			checkPosTProtoVersion(getPostProtoVersionHeader(request));

			String requestMethod = request.getRequestLine().getMethod()
					.toUpperCase(Locale.ROOT);
			// Wrapping the entity in a BufferedHttpEntity makes the body repeatable:
			// readLogContent and readBody each consume it, and a streamed entity could be read
			// only once. Requests without an entity are left untouched.
			if (request instanceof HttpEntityEnclosingRequest
					&& null != ((HttpEntityEnclosingRequest) request).getEntity()) {
				HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
				enclosingRequest.setEntity(new BufferedHttpEntity(enclosingRequest.getEntity()));
			}
			String logContent = readLogContent(request);
			String bodyContent = readBody(request, "UTF-8");

			// The full request URI, query string included, is parsed, so path segments and query
			// parameters land in one map.
			Map<String, Object> parms = pathToMap(request.getRequestLine()
					.getUri());

			String basicAuthHeader = getAuthHeader(request);
			// credentials are never written to the log, only whether they were sent
			String authLogValue = null == basicAuthHeader ? null : "***";
			if (LOG.isDebugEnabled()) {
				LOG.debug("REQUEST HANDLE: " + requestMethod + " URI: "
						+ request.getRequestLine().getUri() + " Auth:"
						+ authLogValue + " Body: " + logContent);
			}
			System.out.println("REQUEST HANDLE: " + requestMethod + " URI: "
					+ request.getRequestLine().getUri() + " Auth:"
					+ authLogValue + " Body: " + logContent);

			// The raw header value is passed as it is, including null when the client sent no
			// Authorization header.
			RemoteKonobar remoteKonobar = securityController
					.getRemoteKonobar(basicAuthHeader);

			RequestResponse requestResponse = processRequest(requestMethod,
					bodyContent, parms, remoteKonobar);
			sendResponse(response, requestResponse);

		} catch (RequestProcessingException pe) {
			// Exceptions map to statuses: RequestProcessingException carries its own code,
			// SpecialProcessingException becomes 409 Conflict and anything else becomes 500. In
			// each case the client receives the JSON error body.
			sendErrorResponse(response, pe.getHttpStatusCode(), pe.getMessage(), pe);
			pe.printStackTrace();
		} catch (SpecialProcessingException spe) {
			sendErrorResponse(response, HttpStatus.SC_CONFLICT, spe.getMessage(), spe);
			spe.printStackTrace();
		} catch (Exception e) {
			sendErrorResponse(response, HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getMessage(), e);
			e.printStackTrace();
		}
	}

	/**
	 * getFirstHeader means that only the first of repeated headers counts; each of these three
	 * getters returns null when its header is missing.
	 */
	protected String getAuthHeader(HttpRequest request) {
		Header header = request.getFirstHeader(AUTHORIZATION_HEADER_NAME);
		if (null == header) {
			return null;
		}
		return header.getValue();
	}
	
	protected String getPostProtoVersionHeader(HttpRequest request) {
		Header header = request.getFirstHeader(PROTO_VERSION_HEADER_NAME);
		if (null == header) {
			return null;
		}
		return header.getValue();
	}
	
	protected String getAndroidIdHeader(HttpRequest request) {
		Header header = request.getFirstHeader(DEVICE_ID_HEADER_NAME);
		if (null == header) {
			return null;
		}
		return header.getValue();
	}

	/**
	 * With no exception given, the error only goes to the console and nothing reaches the error
	 * log.
	 */
	void sendErrorResponse(HttpResponse response, int statusCode,
			String contentMessage) {
		sendErrorResponse(response, statusCode, contentMessage, null);
	}

	/**
	 * For status 400 and message m, the body is {"identifier":400,"content":m,"details":<bundle
	 * text>}; a null exception message leaves "content" null.
	 */
	@SuppressWarnings("unchecked")
	void sendErrorResponse(HttpResponse response, int statusCode,
			String contentMessage, Exception e) {
		System.out.println("Returning ERROR: " + statusCode + " " + contentMessage);
		if (null != e) {
			LOG.error(contentMessage, e);
		}
		JSONObject errorObj = new JSONObject();
		errorObj.put("identifier", statusCode);
		errorObj.put("content", contentMessage);
		errorObj.put("details", BUNDLE.getString("message.nemaDetalja"));
		response.setStatusCode(statusCode);
		StringEntity entity = new StringEntity(errorObj.toString(), ContentType
				.create("application/json", "UTF-8"));
		response.setEntity(entity);
	}
	
	/**
	 * Applies the status and content type chosen by the RequestResponse, adds no-cache, permissive
	 * CORS and both version headers, and sends the text body encoded as UTF-8.
	 */
	protected void sendResponse(HttpResponse response,
			RequestResponse requestRsponse) {
		System.out.println("RESPONSE: " + requestRsponse.getStatusCode() + " "
				+ requestRsponse.getBody());
		response.setStatusCode(requestRsponse.getStatusCode());
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Content-Type", requestRsponse.getContentType());
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setHeader("Access-Control-Allow-Methods",
				"GET, POST, PUT, DELETE");
		response.setHeader("Access-Control-Allow-Headers", "Content-Type");
		response.setHeader(PROTO_VERSION_HEADER_NAME, POST_PROTO_VERSION);
		response.setHeader(POST_VERSION_HEADER_NAME, POST_VERSION);
		StringEntity entity = new StringEntity(requestRsponse.getBody(),
				ContentType.create("application/json", "UTF-8"));
		response.setEntity(entity);
	}

    /**
     * Requests that cannot carry an entity, such as GET, yield an empty string instead of a body.
     */
    public String readBody(HttpRequest httpRequest, String encoding) throws IOException 
    {
        if (httpRequest instanceof HttpEntityEnclosingRequest) {
            HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) httpRequest;
            HttpEntity entity = entityRequest.getEntity();
            return EntityUtils.toString(entity, encoding);
        }
        return "";
    }
    
    /**
     * By default the log shows the full body as text; subclasses whose bodies are not text
     * override this.
     */
    protected String readLogContent(HttpRequest httpRequest) 
    		throws IOException {
        return readBody(httpRequest, "UTF-8");
    }

	/**
	 * Each pair is split on "=". For "a=1&b&a=2", "b" maps to "" and the later "a" wins with "2";
	 * for "c=1=2" only "1" is kept. A null query gives an empty map.
	 */
	public static Map<String, Object> queryToMap(String query) {
		Map<String, Object> result = new HashMap<String, Object>();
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

	// Path segments are stored under keys "1", "2", ...; query parameters under their own names.
	public static Map<String, Object> pathToMap(String requestPath) {
		Map<String, Object> result = new HashMap<String, Object>();
		// For "/config/abc/activate?x=1&y" the result is
		// {"1":"config","2":"abc","3":"activate","x":"1","y":""}. Empty segments from the leading
		// slash or "//" are skipped, so numbering has no gaps. Query pairs are written last, so a
		// parameter named "2" replaces the second segment.
		String pathParts[] = requestPath.split("\\?");
		String uri = pathParts[0];
		int i = 1;
		for (String param : uri.split("/")) {
			if (!param.equals("")) {
				result.put(String.valueOf(i), param);
				i++;
			}
		}
		if (pathParts.length == 1) {
			return result;
		}
		for (String s : pathParts[1].split("&")) {
			String param[] = s.split("=");
			if (param.length == 1) {
				result.put(param[0], "");
			} else {
				result.put(param[0], param[1]);
			}
		}
		return result;
	}

	/**
	 * A request without the header passes null, which equals no version string, so it is rejected
	 * with 400 and a message naming both versions.
	 */
	public void checkPosTProtoVersion(String postProtoVersionHeaderValue) {
       if (!POST_PROTO_VERSION.equals(postProtoVersionHeaderValue)) {
            throw new RequestProcessingException(HttpStatus.SC_BAD_REQUEST, 
            		"POS: Neispravna verzija REST protokola (verzija klijenta je " + postProtoVersionHeaderValue 
            		+ ", a servera " + POST_PROTO_VERSION + ")");
        }
	}

	public RemoteSecurityController getSecurityController() {
		return securityController;
	}
}
