package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

public class StornoReceiptTerminalConfirmation extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && parameters.get("1").equals("receipts")
                && parameters.get("3").equals("terminal_confirm");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar,
                                                   String requestMethod,
                                                   Map<String, Object> parameters,
                                                   String requestBodyContent) throws RequestProcessingException {
        return getTerminalConfirmationResponse(remoteKonobar, parameters, requestBodyContent);
    }
}
