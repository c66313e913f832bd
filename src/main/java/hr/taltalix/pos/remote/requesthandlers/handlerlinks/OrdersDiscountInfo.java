/*
 * Works out what an order would cost with a trial discount, without storing anything. The request
 * is a POST matching three path parameters with "discount_info" in slot 3. The discount in the
 * body is applied to the loaded order, and its totals are then read back. Afterwards the
 * controller reloads the order so the trial discount does not stay in memory.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.calc.RacunIznosCalculator;
import hr.taltalix.pos.calc.RacunPopustCalculator;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.Map;

import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * POST /orders/{id}/discount_info: computes what the order would cost with the discount in the
 * body ("discountValue", "discountMode", "discountType"), without saving anything. The device
 * shows the result before the payment.
 */
public class OrdersDiscountInfo extends OrderRequestHandlerChainLink {

    /**
     * Takes the amount and discount calculator beans from the context once, when the handler is
     * built, instead of on each request.
     */
    public OrdersDiscountInfo(ApplicationContext applicationContext) {
        this.racunIznosCalculator = (RacunIznosCalculator) applicationContext.getBean("racunIznosCalculator");
        this.racunPopustCalculator = (RacunPopustCalculator) applicationContext.getBean("racunPopustCalculator");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && "discount_info".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        // The total is read before the discount is applied, because addPopustToNarudzba changes
        // this same order object. For a 100.00 order, totalWithoutDiscount therefore stays 100.00
        // while total shows the discounted amount.
        BigDecimal totalBezPopusta = narudzba.getTotal();
        JsonObject discountObject = gson.fromJson(requestBodyContent, JsonObject.class);
        try {
            // Only the loaded copy of the order is changed; it is never saved here.
            addPopustToNarudzba(discountObject, remoteKonobar, narudzba);
        } catch (IllegalArgumentException e) {
            // A discount the order cannot take, reported as an IllegalArgumentException, becomes a
            // 400 answer.
            throw new RequestProcessingException(400, BUNDLE, "message.remote.neispravanPopust", e);
        }
        JSONObject odgovor = new JSONObject();
        odgovor.put("id", narudzba.getId());
        odgovor.put("totalWithoutDiscount", totalBezPopusta);
        odgovor.put("total", narudzba.getTotal());
        odgovor.put("discountAmount", narudzba.getUkupanIznosPopust());
        odgovor.put("discountRate", narudzba.getUkupnaStopaPopusta());
        // The type is sent as text, or as null when the order has no discount type.
        odgovor.put("discountType", null == narudzba.getPopustTip() ? null : narudzba.getPopustTip().toString());
        // The controller holds the order again as stored, without the trial discount.
        remoteKonobar.getRemoteRacuniController().getRacuniController().refreshRacun();
        return new DefaultRequestResponse(200, odgovor.toString());
    }
}
