package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

/**
 * One link of a request handler's chain of responsibility: it answers the request or passes it on
 * to the next link.
 */
public interface RequestHandlerChainLink {

	RequestResponse processRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters,
			String requestBodyContent) throws RequestProcessingException;

	/**
	 * Sets the link after this one and returns that link, so calls chain along the chain.
	 */
	RequestHandlerChainLink addNextChainLink(RequestHandlerChainLink nextChainLink);
}
