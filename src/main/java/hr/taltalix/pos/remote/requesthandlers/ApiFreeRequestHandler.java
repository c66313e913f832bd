/*
 * Answers a GET with the till's connection data: the code, name, working date and currencies of
 * the till given to the constructor, the Opera flag, and the protocol, application and database
 * versions. Neither login nor a protocol version check is needed, and any other method gets 405.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.common.application.ApplicationInformations;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.remote.RemoteSecurityController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.HttpAnyRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * GET /info/configuration/...: podaci za spajanje uredjaja, bez prijave i bez provjere verzije
 * protokola (uredjaj ih cita da bi saznao verziju): kasa, verzija REST protokola i aplikacije.
 */
public class ApiFreeRequestHandler extends HttpAnyRequestHandler {

	/**
	 * The constructor's till is always reported here, whoever the requesting device is.
	 */
	private final Kasa kasa;

	public ApiFreeRequestHandler(RemoteSecurityController securityController, ApplicationContext applicationContext, Kasa kasa) {
		super(securityController);
		this.kasa = kasa;
	}

	@Override
	public void checkPosTProtoVersion(String postProtoVersionHeaderValue) {
		// podaci za spajanje dostupni su svakoj verziji klijenta
	}

	@Override
	@SuppressWarnings("unchecked")
	public RequestResponse processRequest(String method, String payload, Map<String, Object> urlParams, RemoteKonobar remoteKonobar)
			throws RequestProcessingException {
		// remoteKonobar is never read, so a device that is not logged in gets the same answer.
		if (!"GET".equals(method)) {
			throw new RequestProcessingException(405, "Podaci za spajanje se samo citaju (GET)");
		}
		JSONObject result = ConfigurationRequestHandler.createKasaInfo(kasa, getSecurityController().isOpera());
		// Added on top of the fields from createKasaInfo, so this response has three keys more
		// than the shared till info.
		result.put("protocolVersion", POST_PROTO_VERSION);
		result.put("applicationVersion", POST_VERSION);
		result.put("databaseVersion", ApplicationInformations.getDbaseVersion());
		return new DefaultRequestResponse(200, result.toString());
	}
}
