/*
 * Logs a device in from a JSON body and returns the waiter's id and name. The Authorization value
 * for the same username and password goes into the response, and sendResponse puts it into the
 * header. Parse errors and missing fields give 400 before any login is tried. Errors from login
 * pass through unchanged.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.remote.RemoteSecurityController;
import hr.taltalix.pos.remote.requesthandlers.basic.BasicAuthFactory;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.HttpAnyRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * POST /auth/login s tijelom {"username": sifra kase, "password": lozinka konobara}. Uspjesna
 * prijava vraca podatke konobara i Authorization zaglavlje kojim uredjaj salje daljnje zahtjeve.
 * Neispravno tijelo daje 400, kriva sifra kase 400, kriva lozinka 401.
 */
public class LoginRequestHandler extends HttpAnyRequestHandler {

	/**
	 * Builds the Authorization value returned to the device after a successful login.
	 */
	private final BasicAuthFactory authFactory;

	public LoginRequestHandler(RemoteSecurityController securityController, BasicAuthFactory authFactory) {
		super(securityController);
		this.authFactory = authFactory;
	}

	@Override
	@SuppressWarnings("unchecked")
	public RequestResponse processRequest(String method, String payload, Map<String, Object> urlParams, RemoteKonobar remoteKonobar)
			throws RequestProcessingException {
		if (!"POST".equals(method)) {
			throw new RequestProcessingException(405, "Prijava je moguca samo POST zahtjevom");
		}
		JSONObject body;
		try {
			// Valid JSON that is not an object, such as an array or a number, is rejected with the
			// same 400 as unparsable text.
			Object parsed = new JSONParser().parse(payload);
			if (!(parsed instanceof JSONObject)) {
				throw new RequestProcessingException(400, "Neispravan zahtjev za prijavu");
			}
			body = (JSONObject) parsed;
		} catch (ParseException e) {
			throw new RequestProcessingException(400, "Neispravan zahtjev za prijavu", e);
		}
		Object username = body.get("username");
		Object password = body.get("password");
		// Any non-null value is accepted, and the value is then turned into text with toString, so
		// a numeric password 1234 is sent as "1234".
		if (null == username || null == password) {
			throw new RequestProcessingException(400, "Zahtjev za prijavu mora sadrzavati username i password");
		}
		// Reached only if no exception was thrown, so prijavljeni holds a waiter and getKonobar is
		// safe to read below.
		RemoteKonobar prijavljeni = getSecurityController().login(username.toString(), password.toString());
		Konobar konobar = prijavljeni.getKonobar();
		JSONObject result = new JSONObject();
		result.put("id", konobar.getId());
		result.put("name", konobar.getName());
		// The header is built from the same strings that were passed to login.
		return new DefaultRequestResponse(200, result.toString(), authFactory.createAuthHeader(username.toString(), password.toString()));
	}

	@Override
	protected void sendResponse(HttpResponse response, RequestResponse requestResponse) {
		super.sendResponse(response, requestResponse);
		// The header is set only when the response carries an Authorization value, as a successful
		// login does.
		if (null != requestResponse.getBasicAuthHeader()) {
			response.setHeader(AUTHORIZATION_HEADER_NAME, requestResponse.getBasicAuthHeader());
		}
	}
}
