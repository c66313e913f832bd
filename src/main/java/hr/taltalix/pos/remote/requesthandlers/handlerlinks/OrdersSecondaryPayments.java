/*
 * Lists the payment types that can serve as a second payment on an open order. The candidate types
 * come from the order's price list. A type is kept only when it can be combined and passes
 * isGotovinaIliKartica, and the kept types are converted to payment DTOs for the order and
 * serialized.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.PaymentDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * GET /orders/{id}/secondary_payments: the payment types of the order's price list that can be
 * combined with a main payment. Only cash and card types qualify, since only their details can be
 * collected for a second payment.
 */
public class OrdersSecondaryPayments extends OrderRequestHandlerChainLink {

    public OrdersSecondaryPayments(ApplicationContext applicationContext) {
        // all data comes from the till's controllers
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches three segments with "secondary_payments" third and method GET.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "GET")
                && "secondary_payments".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        // The price list is taken from the order's own cjenikId, so the offered types follow the
        // order.
        Cjenik cjenik = findCjenik(remoteKonobar, narudzba.getCjenikId());
        List<VrstaNaplate> kombinirane = new ArrayList<VrstaNaplate>();
        for (VrstaNaplate vrstaNaplate : remoteKonobar.getKasaController().getCjeniciVrstaNaplate(cjenik)) {
            // Both conditions must hold, and the types keep the order in which the controller
            // returns them.
            if (vrstaNaplate.canBeCombined() && isGotovinaIliKartica(vrstaNaplate)) {
                kombinirane.add(vrstaNaplate);
            }
        }
        List<PaymentDTO> payments = convertVPToPaymentDTO(kombinirane, narudzba);
        return new DefaultRequestResponse(200, serializeObject(payments));
    }

    private boolean isGotovinaIliKartica(VrstaNaplate vrstaNaplate) {
        // A code starting with "#" excludes the type before its plugin type is even read.
        if (vrstaNaplate.getSifra().startsWith("#")) {
            return false;
        }
        int pluginTip = vrstaNaplate.getPluginTip();
        // Only plugin types -1, 0 and 5 pass; a type with plugin type 3, for example, is left out.
        return pluginTip == -1 || pluginTip == 0 || pluginTip == 5;
    }
}
