/*
 * Lets a logged-in waiter list the till's report types and print one of them remotely. The types
 * are gathered on every call from all IzvjestajListener beans in the application context, so the
 * list and the check before printing both reflect the beans present at that moment. Printing
 * builds two date arguments, from and to, in that order, and passes them to the till controller
 * together with the waiter and the type name.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.print.reports.events.Argument;
import hr.taltalix.pos.print.reports.events.IzvjestajListener;
import hr.taltalix.pos.remote.RemoteSecurityController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.HttpAnyRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * Izvjestaji kase s udaljenog uredjaja: GET /reports daje tipove izvjestaja (IzvjestajListener
 * beanovi), POST /reports/{tip} ispisuje izvjestaj za razdoblje iz parametara upita "from" i "to"
 * (datumi u formatu datuma aplikacije; bez njih datum rada kase).
 */
public class ReportsRequestHandler extends HttpAnyRequestHandler {

	private final ApplicationContext applicationContext;
	private final Kasa kasa;

	public ReportsRequestHandler(RemoteSecurityController securityController, ApplicationContext applicationContext, Kasa kasa) {
		super(securityController);
		this.applicationContext = applicationContext;
		this.kasa = kasa;
	}

	@Override
	@SuppressWarnings("unchecked")
	public RequestResponse processRequest(String method, String payload, Map<String, Object> urlParams, RemoteKonobar remoteKonobar)
			throws RequestProcessingException {
		if (!remoteKonobar.isLoggedIn()) {
			throw new RequestProcessingException(401, "Konobar nije prijavljen");
		}
		if ("GET".equals(method) && null == urlParams.get("2")) {
			JSONArray result = new JSONArray();
			// A TreeSet sorts the names and drops duplicates, so two listeners with the same type
			// appear once.
			for (String tip : new TreeSet<String>(getTipovi())) {
				result.add(tip);
			}
			return new DefaultRequestResponse(200, result.toString());
		}
		if ("POST".equals(method) && null != urlParams.get("2")) {
			String tip = urlParams.get("2").toString();
			// A type that no listener returns is rejected with 404 before anything is printed.
			if (!getTipovi().contains(tip)) {
				throw new RequestProcessingException(404, "Nepoznat izvjestaj: " + tip);
			}
			List<Argument> argumenti = new ArrayList<Argument>();
			argumenti.add(createArgument(urlParams.get("from")));
			argumenti.add(createArgument(urlParams.get("to")));
			remoteKonobar.getKasaController().ispisIzvjestaja(remoteKonobar.getKonobar(), tip, argumenti);
			JSONObject result = new JSONObject();
			result.put("status", "ok");
			return new DefaultRequestResponse(200, result.toString());
		}
		// This is reached for GET with a type, for POST without one, and for every other method.
		throw new RequestProcessingException(405, "Nepoznat zahtjev za izvjestaj");
	}

	private List<String> getTipovi() {
		List<String> tipovi = new ArrayList<String>();
		for (IzvjestajListener listener : applicationContext.getBeansOfType(IzvjestajListener.class).values()) {
			tipovi.add(listener.getType());
		}
		return tipovi;
	}

	/**
	 * Turns one query value into a report argument; null or an empty string means the till's
	 * working date. Example: when only "from" is given, the two arguments are that date and the
	 * till's date. A value that UtilitiesDate cannot parse ends the request with 400 instead of
	 * falling back to the till's date.
	 */
	private Argument createArgument(Object datum) {
		Date vrijednost = kasa.getDatum();
		if (null != datum && !datum.toString().isEmpty()) {
			try {
				vrijednost = UtilitiesDate.getDate(datum.toString());
			} catch (ParseException e) {
				throw new RequestProcessingException(400, "Neispravan datum: " + datum, e);
			}
		}
		return new Argument(null, vrijednost);
	}
}
