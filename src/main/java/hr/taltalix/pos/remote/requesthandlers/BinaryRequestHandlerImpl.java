/*
 * Serves binary transfers such as the list of available versions, version downloads, log uploads
 * and device activation. Each request goes through a chain of handler links, starting at
 * PostAvailablePostVersions. Unlike the base class, it accepts any protocol version, logs only the
 * request body's size and writes the response body as raw bytes.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.remote.RemoteSecurityController;
import hr.taltalix.pos.remote.requesthandlers.basic.HttpAnyRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.AppActivation;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.PostAvailablePostVersions;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.PostDownloadPostVersion;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.PostUploadLogs;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.springframework.context.ApplicationContext;

public class BinaryRequestHandlerImpl extends HttpAnyRequestHandler {
	
	/**
	 * Head of the chain; processRequest always enters here, and later links are reachable only
	 * through it.
	 */
	private PostAvailablePostVersions firstLink;
	
	public BinaryRequestHandlerImpl(RemoteSecurityController securityController, 
			final ApplicationContext applicationContext, final Kasa kasa) {
		super(securityController);
		createLinks(applicationContext, kasa);
	}
	
	/**
	 * Requests enter at PostAvailablePostVersions; links are appended in this order, so
	 * PostDownloadPostVersion comes before PostUploadLogs. The device, not yet licensed and so
	 * without a waiter's login, asks here for its activation (GET /config/{deviceId}/activate).
	 */
	private void createLinks(final ApplicationContext applicationContext, final Kasa kasa){
		firstLink = new PostAvailablePostVersions(applicationContext, kasa);
		firstLink.addNextChainLink(new PostDownloadPostVersion(applicationContext, kasa))	
		.addNextChainLink(new PostUploadLogs(applicationContext, kasa))
		.addNextChainLink(new AppActivation(applicationContext));
	}
	
	@Override
	public RequestResponse processRequest(String requestMethod,
			String requestBodyContent, Map<String, Object> parameters,
			RemoteKonobar remoteKonobar) throws RequestProcessingException {
		// Argument order differs from this method's own signature: the waiter comes first and the
		// body last.
		return firstLink.processRequest(remoteKonobar, requestMethod, parameters, requestBodyContent);
	}

	/**
	 * The body is binary, so decoding it as UTF-8 for the log would give noise; only its length is
	 * logged, which handleRequest's buffering makes available.
	 */
	@Override
	protected String readLogContent(HttpRequest httpRequest) 
			throws IOException {
        if (httpRequest instanceof HttpEntityEnclosingRequest) {
            HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) httpRequest;
            HttpEntity entity = entityRequest.getEntity();
            return "[Binary Data: " + entity.getContentLength() + " bytes]";
        }
        return "";
	}
	
	/**
	 * Overriding with an empty body lets clients of any protocol version, or with no version
	 * header, reach these links.
	 */
	@Override
	public void checkPosTProtoVersion(String postProtoVersionHeaderValue){
		// dopusta sve verzije
	}
	
	/**
	 * Writes getBodyBytes rather than the text body, which for a BinaryRequestResponse is only a
	 * size summary used in the console line. It sets no CORS or protocol-version headers and uses
	 * a fixed Content-Type in place of the response's own.
	 */
	@Override
	protected void sendResponse(HttpResponse response, RequestResponse requestRsponse) {
		System.out.println("RESPONSE: " + requestRsponse.getStatusCode() + " "+requestRsponse.getBody());
		response.setStatusCode(requestRsponse.getStatusCode());
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Content-Type", "application/json");
		response.setHeader(POST_VERSION_HEADER_NAME, POST_VERSION);
		ByteArrayEntity entity = new ByteArrayEntity(requestRsponse.getBodyBytes());
		response.setEntity(entity);
	}

}
