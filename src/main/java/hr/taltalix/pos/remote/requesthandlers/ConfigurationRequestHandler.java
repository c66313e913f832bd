/*
 * Returns to a logged-in device its till's settings and the till parameters of type DALJINSKO as
 * one JSON object. The till is taken from the waiter's KasaController when it has one, else from
 * the constructor. createKasaInfo builds the shared till fields and is also used by
 * ApiFreeRequestHandler.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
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
 * GET /configuration: postavke kase za prijavljeni uredjaj (sifra, naziv, datum rada, valute,
 * Opera) i parametri daljinskog narucivanja (DALJINSKO).
 */
public class ConfigurationRequestHandler extends HttpAnyRequestHandler {

	/**
	 * Looked up once in the constructor as the "parametriKaseService" bean. A missing bean fails
	 * there, not on a request.
	 */
	private final ParametriKaseService parametriKaseService;
	private final Kasa kasa;

	public ConfigurationRequestHandler(RemoteSecurityController securityController, ApplicationContext applicationContext, Kasa kasa) {
		super(securityController);
		this.parametriKaseService = (ParametriKaseService) applicationContext.getBean("parametriKaseService");
		this.kasa = kasa;
	}

	@Override
	@SuppressWarnings("unchecked")
	public RequestResponse processRequest(String method, String payload, Map<String, Object> urlParams, RemoteKonobar remoteKonobar)
			throws RequestProcessingException {
		// Login is checked before the method, so a device that is not logged in gets 401 even for
		// a non-GET request.
		if (!remoteKonobar.isLoggedIn()) {
			throw new RequestProcessingException(401, "Konobar nije prijavljen");
		}
		if (!"GET".equals(method)) {
			throw new RequestProcessingException(405, "Postavke se samo citaju (GET)");
		}
		Kasa trenutna = remoteKonobar.getKasaController().getKasa();
		// When the controller has no till, the constructor's till is used both here and for the
		// parameter lookup below.
		JSONObject result = createKasaInfo(null != trenutna ? trenutna : kasa, getSecurityController().isOpera());
		JSONObject parametri = new JSONObject();
		for (ParametarKase parametar : parametriKaseService.findAllByKasa(null != trenutna ? trenutna : kasa)) {
			if (ParametarKaseType.DALJINSKO.equals(parametar.getTip())) {
				// Keys become strings via String.valueOf, and values are the text values. If two
				// parameters share a key, the later one overwrites the earlier.
				parametri.put(String.valueOf(parametar.getKey()), parametar.getTextValue());
			}
		}
		result.put("remoteParameters", parametri);
		return new DefaultRequestResponse(200, result.toString());
	}

	/**
	 * The till must not be null, since every field is read from it. Building a new object each
	 * time lets callers add their own keys.
	 */
	@SuppressWarnings("unchecked")
	static JSONObject createKasaInfo(Kasa kasa, boolean opera) {
		JSONObject result = new JSONObject();
		result.put("cashRegisterCode", kasa.getSifra());
		result.put("cashRegisterName", kasa.getNaziv());
		// A till without a working date reports JSON null instead of a formatted date.
		result.put("workingDate", null == kasa.getDatum() ? null : UtilitiesDate.format(kasa.getDatum(), UtilitiesDate.DEFAULT_DATE_FORMAT));
		result.put("currency", kasa.getDomacaValuta());
		result.put("foreignCurrency", kasa.getValuta());
		result.put("opera", opera);
		return result;
	}
}
