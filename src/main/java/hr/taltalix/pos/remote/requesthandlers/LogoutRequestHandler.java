/*
 * Logs out the waiter who sends the request, using the security controller held by the base
 * handler, and answers with a small JSON status object. Any request method is accepted; only the
 * login state is checked.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.pos.remote.RemoteSecurityController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.HttpAnyRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONObject;

/**
 * /auth/logout: odjava konobara koji salje zahtjev; neprijavljeni dobiva 401.
 */
public class LogoutRequestHandler extends HttpAnyRequestHandler {

	public LogoutRequestHandler(RemoteSecurityController securityController) {
		super(securityController);
	}

	@Override
	@SuppressWarnings("unchecked")
	public RequestResponse processRequest(String method, String payload, Map<String, Object> urlParams, RemoteKonobar remoteKonobar)
			throws RequestProcessingException {
		// This is checked first so the security controller is never asked to log out a waiter who
		// has no session, and the client gets 401 instead.
		if (!remoteKonobar.isLoggedIn()) {
			throw new RequestProcessingException(401, "Konobar nije prijavljen");
		}
		getSecurityController().logout(remoteKonobar);
		JSONObject result = new JSONObject();
		result.put("status", "ok");
		return new DefaultRequestResponse(200, result.toString());
	}
}
