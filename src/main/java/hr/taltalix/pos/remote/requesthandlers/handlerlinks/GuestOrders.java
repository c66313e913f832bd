/*
 * Lists guest orders for the requesting waiter's till on the till's working date as a JSON array.
 * Each order becomes one object with its identifiers, location, total, payment and price list
 * values. The till is read from the waiter's till controller on each request rather than stored at
 * construction. The order service is the bean named narudzbeGostaDataService.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.NarudzbeGostaService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * GET /orders/guest_orders: the guests' own orders (ordered by the guests through the guest
 * ordering service) of the till's working day that have not been taken over yet.
 */
public class GuestOrders extends OrderRequestHandlerChainLink {

    private final NarudzbeGostaService narudzbeGostaService;

    public GuestOrders(ApplicationContext applicationContext) {
        this.narudzbeGostaService = (NarudzbeGostaService) applicationContext.getBean("narudzbeGostaDataService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // The link takes only a GET with exactly two parameters and "guest_orders" as the second
        // path part.
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "GET")
                && "guest_orders".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        Kasa kasa = remoteKonobar.getKasaController().getKasa();
        JSONArray narudzbe = new JSONArray();
        // The query is keyed by the till's gasId and working date. With no orders, the answer is
        // an empty array.
        for (NarudzbaGosta narudzba : narudzbeGostaService.findAllNarudzbeGosta(kasa.getGasId(), kasa.getDatum())) {
            JSONObject narudzbaObj = new JSONObject();
            // The order's gasId is sent as "id", and its rbr is sent as "identifier".
            narudzbaObj.put("id", narudzba.getGasId());
            narudzbaObj.put("identifier", narudzba.getRbr());
            narudzbaObj.put("table", narudzba.getStol());
            narudzbaObj.put("roomNumber", narudzba.getBrojSobe());
            narudzbaObj.put("location", narudzba.getNazivLokacije());
            narudzbaObj.put("total", narudzba.getTotal());
            narudzbaObj.put("comment", narudzba.getKomentar());
            narudzbaObj.put("deliveryTime", narudzba.getVrijemeDostave());
            // paid, paymentMethod and priceList are passed through exactly as the order holds
            // them.
            narudzbaObj.put("paid", narudzba.isOznakaPlaceno());
            narudzbaObj.put("paymentMethod", narudzba.getSifraVrstePlacanja());
            narudzbaObj.put("priceList", narudzba.getSifraCjenika());
            narudzbe.add(narudzbaObj);
        }
        return new DefaultRequestResponse(200, narudzbe.toString());
    }
}
