/*
 * Tells a remote client whether an order counts as paid by card for a given amount. The matching
 * GET has three path parameters, orders and paid around a session id. The second and third
 * dash-separated pieces of that id give the order id and the amount. The bill's card payments are
 * summed and compared with that amount, and the answer returns as a 200 JSON message with
 * identifier, content true or false, and details.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

public class OrderCheckPaid extends OrderRequestHandlerChainLink {

    private final NaplataRacunaService naplataRacunaService;

    public OrderCheckPaid(ApplicationContext applicationContext) {
        naplataRacunaService = (NaplataRacunaService) applicationContext.getBean("naplataRacunaService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 3
            && isRequestMethod(requestMethod, "GET")
            && parameters.get("1").equals("orders")
            && parameters.get("3").equals("paid");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        String sessionId = parameters.get("2").toString();
        // Example: session id s-42-1250 gives order id 42 and the text 1250 for
        // currencyInCents2BigDecimal; fewer than three pieces or a non-numeric id throws before
        // any lookup.
        String[] sessionIdFragments = sessionId.split("-");
        Long idNarudzbe = Long.parseLong(sessionIdFragments[1]);
        BigDecimal requestedAmount = TextFormatter.currencyInCents2BigDecimal(sessionIdFragments[2]);
        boolean naplacenoStatus = isPosNaplaceno(idNarudzbe, requestedAmount);
        String status = String.valueOf(naplacenoStatus);
        JSONObject message = new JSONObject();
        message.put("identifier", 200);
        message.put("content", status);

        // details carries the fixed message only when paid, otherwise an empty string.
        message.put("details", naplacenoStatus ? "Narudžba je zaključana kao naplaćena!" : "");
        return new DefaultRequestResponse(200, message.toString());
    }

    private boolean isPosNaplaceno(Long idNarudzbe, BigDecimal requestedAmount) {
        List<NaplataDataHolder> naplataDataHolders = naplataRacunaService.findNaplataDataHoldersByRacunId(idNarudzbe);
        BigDecimal fullAmount = getFullKarticnaNaplataAmountWithNapojnica(naplataDataHolders);
        // A bill with no card payment at all is not paid, whatever amount was requested.
        if (Objects.isNull(fullAmount)) {
            return false;
        }
        // compareTo ignores scale, so a card total of 12.5 matches a requested 12.50, which equals
        // would reject.
        return fullAmount.compareTo(requestedAmount) == 0;
    }

    /**
     * Sum of the bill's card payments, the tip paid by card included; null when the bill has no
     * card payment.
     */
    private BigDecimal getFullKarticnaNaplataAmountWithNapojnica(List<NaplataDataHolder> naplataDataHolders) {
        // Example: card payments of 10.00 and 2.50 plus a cash payment give 12.50; card rows with
        // a null total are skipped.
        BigDecimal iznos = null;
        for (NaplataDataHolder naplataDataHolder : naplataDataHolders) {
            NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
            if (naplataDataHolder.getVrstaNaplate().isKarticnaNaplata() && null != naplataRacuna.getTotal()) {
                iznos = (null == iznos) ? naplataRacuna.getTotal() : iznos.add(naplataRacuna.getTotal());
            }
        }
        return iznos;
    }
}
