package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

/**
 * GET /info/ping: tells the device that the till's remote server is up. It answers also when the
 * waiter has not logged in, so it reads nothing of the till.
 */
public class InfoPing extends AbstractRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "GET")
                && "ping".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        return new DefaultRequestResponse(200, createResponseMessageJson(200, "pong").toString());
    }
}
