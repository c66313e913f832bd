/*
 * Answers a two-parameter GET whose second parameter is a receipt id with that receipt as JSON,
 * including its first payment and its line items. The id is parsed, the receipt is loaded through
 * the waiter's remote receipts controller, and receipts that are missing, orders or cancelled are
 * rejected with 400. The payment comes from the injected payment service and the lines from the
 * receipts controller, each serialized in turn into one response object.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * receipts/:id : returns receipt
 * 
 *
 */
public class ReceiptsGetById extends AbstractRequestHandlerChainLink {

	private NaplataRacunaService napaltaRacunService;

	public ReceiptsGetById(ApplicationContext ctx) {
		this.napaltaRacunService = (NaplataRacunaService) ctx.getBean("naplataRacunaService");
	}

	@Override
	protected boolean isForMe(String requestMethod, Map<String, Object> requestBodyJSON) {
		// The value under key "2" is not checked here, so any two-parameter GET matches, and a
		// non-numeric value is rejected later in actualProcessRequest.
		return getParametersSize(requestBodyJSON) == 2 && isRequestMethod(requestMethod, "GET");
	}

	@Override
	protected RequestResponse actualProcessRequest(RemoteKonobar konobar, String requestMethod,
			Map<String, Object> requestBodyJSON, String requestBodyInput)
			throws RequestProcessingException {

		Long idRacuna = null;
		try {
			// The parameter is cast to String and parsed, so "12" gives 12L, while "abc" raises
			// NumberFormatException and becomes a 400 whose message quotes the raw value.
			idRacuna = Long.valueOf((String) requestBodyJSON.get("2"));
		} catch (NumberFormatException e) {
			throw new RequestProcessingException(HttpServletResponse.SC_BAD_REQUEST,
					"Nije moguće pretvoriti " + (String) requestBodyJSON.get("2") + " u broj");
		}

		Racun racun = konobar.getRemoteRacuniController().getRacuniController().getRacunService()
				.findById(idRacuna);

		// Missing receipts, orders (isNarudzba) and cancelled receipts (isStorniran) all get the
		// same 400 response.
		if (racun == null || racun.isNarudzba() || racun.isStorniran()) {
			throw new RequestProcessingException(
					HttpServletResponse.SC_BAD_REQUEST, "Nije odabran niti jedan račun!");
		}
		JSONObject o = new JSONObject();
		o.put("id", racun.getId());
		o.put("identifier", racun.getRedniBrojRacuna());

		o.put("total", racun.getTotal());
		// Receipt-level tax totals are always sent as zero; the per-line tax amounts appear in
		// lineItems.
		o.put("totalPdv", BigDecimal.ZERO);
		o.put("totalPpot", BigDecimal.ZERO);

		final NaplataRacuna napR = napaltaRacunService.findFirstNaplataRacuna(racun);
		JSONObject paym = new JSONObject();
		// Only the payment method code and name are filled; the other payment fields are sent as
		// empty strings.
		paym.put("id", "");
		paym.put("identifier", napR.getSredstvoPlacanjaSifra());
		paym.put("name", napR.getSredstvoPlacanjaNaziv());
		paym.put("fiscalIdentifier", "");
		paym.put("fiscalName", "");
		paym.put("fiscalizationRequired", "");
		paym.put("paymentType", "");
		// The payment is stored as its serialized JSON string, so clients receive a string value
		// under "payment", unlike "lineItems", which is a nested array.
		o.put("payment", paym.toString());

        JSONArray stavkeArray = createStavkeArray(
        		konobar.getRemoteRacuniController().getRacuniController().getStavkeRacuna(racun), racun.getCjenikId());
        o.put("lineItems", stavkeArray);

		return new DefaultRequestResponse(HttpServletResponse.SC_OK, o.toString());
	}

	/**
	 * Builds one JSON object per Stavka in iteration order, copying the receipt's price list id
	 * into every line as "priceMenuId"; an empty collection yields an empty array.
	 */
	@SuppressWarnings("unchecked")
	protected JSONArray createStavkeArray(Collection<Stavka> linije, Long cjenikId) {

		JSONArray stavkeArray = new JSONArray();
		for (Stavka it : linije) {
			JSONObject line = new JSONObject();
			line.put("name", it.getNaziv());
			line.put("identifier", it.getId());
			line.put("quantity", it.getKolicina());
			line.put("costCenterId", it.getMjestoTroskaGasId());
			line.put("priceMenuId", cjenikId);
			line.put("price", it.getJedinicnaCijena());
			line.put("ratePdv", it.getStopaPdv());
			line.put("ratePpot", it.getStopaPpot());
			line.put("total", it.getIznos());
			line.put("totalPdv", it.getIznosPdv());
			line.put("totalPpot", it.getIznosPpot());
			line.put("ordinalNumber", it.getRedniBroj());
			stavkeArray.add(line);
		}
		return stavkeArray;
	}
}
