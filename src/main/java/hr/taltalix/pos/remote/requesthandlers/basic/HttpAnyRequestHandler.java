package hr.taltalix.pos.remote.requesthandlers.basic;

import hr.taltalix.pos.remote.RemoteSecurityController;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * Handler registered for a URI pattern that accepts every request method (GET, POST, PUT,
 * DELETE...): the method is passed on to processRequest, where the handler links decide.
 */
public abstract class HttpAnyRequestHandler extends AbstractApacheHttpHandler {

	protected HttpAnyRequestHandler(RemoteSecurityController securityController) {
		super(securityController);
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context) {
		handleRequest(request, response, context);
	}
}
