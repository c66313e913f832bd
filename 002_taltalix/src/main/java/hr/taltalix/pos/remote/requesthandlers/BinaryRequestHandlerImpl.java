/*
 * Handles remote HTTP requests with binary bodies by passing them down a fixed chain of three
 * links and writing the result back as raw bytes. createLinks builds the chain with
 * PostAvailablePostVersions first, then PostDownloadPostVersion, then PostUploadLogs.
 * processRequest hands every request to the first link, so routing between the three rests on the
 * links themselves. The log line shows the body's length instead of its content.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.remote.RemoteSecurityController;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.PostAvailablePostVersions;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.PostDownloadPostVersion;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.PostUploadLogs;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.springframework.context.ApplicationContext;

public class BinaryRequestHandlerImpl extends ApiFreeRequestHandler {

    /**
     * Head of the chain; the two later links are held only through the addNextChainLink calls made
     * on it.
     */
    private PostAvailablePostVersions firstLink;

    public BinaryRequestHandlerImpl(RemoteSecurityController securityController, ApplicationContext applicationContext, Kasa kasa) {
        super(securityController, applicationContext, kasa);
    }

    @Override
    protected void createLinks(ApplicationContext applicationContext, Kasa kasa) {
        firstLink = new PostAvailablePostVersions(applicationContext, kasa);
        firstLink
                .addNextChainLink(new PostDownloadPostVersion(applicationContext, kasa))
                .addNextChainLink(new PostUploadLogs(applicationContext, kasa));
    }

    @Override
    protected String getLogContent(String requestMethod, String uri, String basicAuthHeader, String logContent) {
        // The body is replaced by the character count of its string form, e.g. a 2048-character
        // body logs as [Binary Data: 2048 bytes].
        String log = "[Binary Data: " + logContent.length() + " bytes]";
        return "REQUEST HANDLE: " + requestMethod + " URI: " + uri + " Auth:" + basicAuthHeader + " Body: " + log;
    }

    @Override
    public RequestResponse processRequest(String requestMethod, String requestBodyContent, Map<String, Object> parameters, RemoteKonobar executeAs) throws RequestProcessingException {
        return firstLink.processRequest(executeAs, requestMethod, parameters, requestBodyContent);
    }

    @Override
    protected void sendResponse(HttpResponse response, RequestResponse requestRsponse) {
        System.out.println("RESPONSE: " + requestRsponse.getStatusCode() + " " + requestRsponse.getBody());
        response.setStatusCode(requestRsponse.getStatusCode());
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Content-Type", "application/json");
        // post-version carries the inherited POST_VERSION constant on every response from this
        // handler.
        response.setHeader("post-version", POST_VERSION);
        // The entity is built from getBodyBytes, not from the string body printed above, so the
        // payload reaches the client as the exact bytes the link produced.
        ByteArrayEntity entity = new ByteArrayEntity(requestRsponse.getBodyBytes());
        response.setEntity(entity);
    }
}
