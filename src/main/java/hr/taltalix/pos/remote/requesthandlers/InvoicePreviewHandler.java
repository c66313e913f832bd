/*
 * Routes remote requests to a single MdpSyncHandler link. getAuthHeader returns a fixed value
 * instead of reading the request, and checkPosTProtoVersion does nothing, so the protocol-version
 * header has no effect here. The link is built in the constructor from the Kasa the KasaController
 * returns at that moment, and keeps that object.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.remote.RemoteSecurityController;
import hr.taltalix.pos.remote.requesthandlers.basic.HttpAnyRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.MdpSyncHandler;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.RequestHandlerChainLink;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.apache.http.HttpRequest;
import org.springframework.context.ApplicationContext;

public class InvoicePreviewHandler extends HttpAnyRequestHandler {

    private RequestHandlerChainLink nextLink;

    public InvoicePreviewHandler(RemoteSecurityController securityController, ApplicationContext applicationContext, KasaController kasaController) {
        super(securityController);
        Kasa kasa = kasaController.getKasa();
        // createLinks runs inside the constructor after super(securityController), so nextLink is
        // set before any call to processRequest.
        createLinks(applicationContext, kasa);
    }

    private void createLinks(ApplicationContext applicationContext, Kasa kasa) {
        nextLink = new MdpSyncHandler(applicationContext, kasa);
    }

    @Override
    protected String getAuthHeader(HttpRequest request) {
        return "ASYNC_REQUEST_MD5"; // fixed value instead of the request's auth header
    }

    @Override
    public void checkPosTProtoVersion(String postProtoVersionHeaderValue) {
        // protocol version is not checked for this handler
    }

    @Override
    public RequestResponse processRequest(String requestMethod, String requestBodyContent, Map<String, Object> parameters, RemoteKonobar executeAs) throws RequestProcessingException {
        // Every request goes to nextLink; this handler consults no other link.
        return nextLink.processRequest(executeAs, requestMethod, parameters, requestBodyContent);
    }
}
