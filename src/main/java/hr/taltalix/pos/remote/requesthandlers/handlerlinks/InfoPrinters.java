/*
 * Answers a GET whose second parameter is "printers" with a JSON array listing the name of each
 * printer from the printer provider bean. The constructor fetches that bean from the Spring
 * context once, then isForMe picks the request and actualProcessRequest builds the list.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.print.PosTPrinterProvider;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * Nadje sve printere na mobilnoj
 *
 *
 */
public class InfoPrinters extends AbstractRequestHandlerChainLink {

	private PosTPrinterProvider printerProvider;

	public InfoPrinters( ApplicationContext ctx) {
		// The provider is looked up by bean name and cast, so the constructor needs a context
		// holding a bean "posTPrinterProvider" of type PosTPrinterProvider.
		this.printerProvider = (PosTPrinterProvider) ctx.getBean("posTPrinterProvider");
	}

	@Override
	protected boolean isForMe(String requestMethod, Map<String, Object> requestBodyJSON) {
		// The size check runs first, so the value under key "2" is only compared once the request
		// has exactly two parameters.
		return getParametersSize(requestBodyJSON)==2 && isRequestMethod(requestMethod, "GET") && requestBodyJSON.get("2").equals("printers");
	}

	@Override
	protected RequestResponse actualProcessRequest(RemoteKonobar konobar, String requestMethod,
			Map<String, Object> requestBodyJSON, String requestBodyInput) {
		try {
		Collection<RacunPrinter> qr = printerProvider.getAllPrinters();

		// Each printer becomes an object with just a "name" key, so two printers give
		// [{"name":…},{"name":…}] and no printers give "[]".
		JSONArray stavkeArray = new JSONArray();
		for (RacunPrinter it : qr) {
			JSONObject line = new JSONObject();
			line.put("name", it.getNaziv());
			stavkeArray.add(line);
		}
		return new DefaultRequestResponse(HttpServletResponse.SC_OK, stavkeArray.toString());
		} catch (ServiceException e) {
			// A ServiceException from the provider is turned into a 400 with a fixed message
			// instead of propagating.
			throw new RequestProcessingException(HttpServletResponse.SC_BAD_REQUEST, "Nije pronađen OJ");
		}
	}
}
