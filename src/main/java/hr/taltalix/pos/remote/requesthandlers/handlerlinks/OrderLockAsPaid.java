/*
 * Handles a remote device's request to lock an order as paid or to unlock it, and to confirm the
 * amount of a bill paid by card. The body's sessionId holds the bill id and an amount in cents as
 * dash-separated parts. acquireResponse loads the Racun and then branches. For an order, it
 * changes the paid lock through a LockAsPaidProcessor, unless the order is already in the
 * requested state. For any other bill, it changes nothing and only checks that the card payments
 * add up to the amount in the session id. Both branches answer through success, which echoes the
 * paid flag with a detail message.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.LockAsPaidProcessor;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

public class OrderLockAsPaid extends OrderRequestHandlerChainLink {

    private final ApplicationContext applicationContext;
    private final NaplataRacunaService naplataRacunaService;

    public OrderLockAsPaid(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
        // Looked up once in the constructor; only the bill branch, through isSameAmount, uses it.
        naplataRacunaService = (NaplataRacunaService) applicationContext.getBean("naplataRacunaService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Claims only POST requests whose path has exactly two parts, orders then lock.
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "POST")
                && parameters.get("1").equals("orders")
                && parameters.get("2").equals("lock");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar,
                                                   String requestMethod,
                                                   Map<String, Object> parameters,
                                                   String requestBodyContent) {
        // The body is parsed and its parameters are read before the try below, so a failure here
        // is not turned into the 400 that the catch produces.
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        String sessionId = getParamAsString(jsonObject, "sessionId", true);
        Boolean paid = getParamAsBoolean(jsonObject, "paid", true);

        try {
            DefaultRequestResponse response = acquireResponse(remoteKonobar, sessionId, paid);
            return response;
        } catch (RequestProcessingException e) {
            throw e;
        } catch (Exception e) {
            throw new RequestProcessingException(400, e.getMessage());
        }
    }

    private DefaultRequestResponse acquireResponse(RemoteKonobar remoteKonobar,
                                                   String sessionId,
                                                   Boolean paid) {
        // Fragment 0 is not used. Fragment 1 is the bill id and fragment 2 the amount in cents;
        // for example, "s-42-1250" gives id 42 and the amount text "1250".
        String[] sessionIdFragments = sessionId.split("-");
        Long orderId = Long.parseLong(sessionIdFragments[1]);
        Racun narudzba = remoteKonobar.getRemoteRacuniController()
                                      .getRacuniController()
                                      .getRacunService()
                                      .findById(orderId);
        // An unknown id ends as a 400 saying the order does not exist.
        if (Objects.isNull(narudzba)) {
            throw new RequestProcessingException(400, "Narudžba ne postoji!");
        }
        // A Racun that is not an order is never locked or unlocked here. The answer depends only
        // on the card total check, and the paid flag is echoed back as sent.
        if (!narudzba.isNarudzba()) {
            return checkTotalThenSuccess(orderId, sessionIdFragments[2], paid);
        }
        return changePaidStatus(remoteKonobar, narudzba, paid);
    }

    private DefaultRequestResponse changePaidStatus(RemoteKonobar remoteKonobar, Racun narudzba, Boolean paid) {
        // A request for the state the order already has is answered as success without running the
        // processor, so a repeated request has no further effect. A null paid would fail on
        // unboxing here and reach the client as a 400 through the generic catch.
        if (paid && narudzba.isPlaceno()) {
            return success(true);
        }
        if (!paid && !narudzba.isPlaceno()) {
            return success(false);
        }
        changeOrderLockStatus(remoteKonobar, narudzba, paid);
        return success(paid);
    }

    private void changeOrderLockStatus(RemoteKonobar remoteKonobar, Racun narudzba, Boolean paid) {
        // The processor is fetched from the Spring context on each call and given the till,
        // waiter, order and flag before finish() is invoked.
        LockAsPaidProcessor lockAsPaidProcessor = (LockAsPaidProcessor) applicationContext.getBean("lockAsPaidProcessor");
        lockAsPaidProcessor.setKasa(remoteKonobar.getKasaController().getKasa());
        lockAsPaidProcessor.setKonobar(remoteKonobar.getKonobar());
        lockAsPaidProcessor.setRacun(narudzba);
        lockAsPaidProcessor.setPaid(paid);
        lockAsPaidProcessor.finish();
    }

    private DefaultRequestResponse checkTotalThenSuccess(Long orderId, String totalInCents, Boolean paidStatus) {
        // A mismatch is reported as a 400 that asks the user to contact support. This includes a
        // bill with no card payment at all.
        if (!isSameAmount(orderId, totalInCents)) {
            throw new RequestProcessingException(400, "Preuzet iznos sa kartice nije jednak naplaćenom iznosu! Molimo kontaktirajte tehničku podršku!");
        }
        return success(paidStatus);
    }

    private boolean isSameAmount(Long idRacuna, String totalCents) {
        List<NaplataDataHolder> naplataHolders = naplataRacunaService.findNaplataDataHoldersByRacunId(idRacuna);
        BigDecimal fullAmount = getFullKarticnaNaplataAmountWithNapojnica(naplataHolders);
        // A null sum means no card payment with a total, which counts as a mismatch rather than as
        // a zero amount.
        if (Objects.isNull(fullAmount)) {
            return false;
        }
        BigDecimal requestedAmount = TextFormatter.currencyInCents2BigDecimal(totalCents);
        // compareTo ignores scale, so 12.5 and 12.50 count as equal, where equals would not.
        return fullAmount.compareTo(requestedAmount) == 0;
    }

    private DefaultRequestResponse success(Boolean paidStatus) {
        // content is the flag as the text true or false, not as a JSON boolean. details says
        // "locked as paid" for true and "unlocked and ready for editing" for false.
        String status = paidStatus ? "true" : "false";
        String detailMessage = paidStatus ? "Narudžba je zaključana kao naplaćena!" : "Narudžba je otključana i spremna za izmjenu!";
        JSONObject message = new JSONObject();
        // identifier repeats the 200 status inside the JSON body.
        message.put("identifier", 200);
        message.put("content", status);
        message.put("details", detailMessage);
        return new DefaultRequestResponse(200, message.toString());
    }

    /**
     * Sum of the bill's card payments, the tip paid by card included; null when the bill has no
     * card payment.
     */
    private BigDecimal getFullKarticnaNaplataAmountWithNapojnica(List<NaplataDataHolder> naplataDataHolders) {
        BigDecimal iznos = null;
        for (NaplataDataHolder naplataDataHolder : naplataDataHolders) {
            NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
            // Only card payments with a non-null total count. For example, card payments of 10.00
            // and 2.50 plus a cash payment of 5.00 give 12.50, while a lone cash payment leaves
            // the result null.
            if (naplataDataHolder.getVrstaNaplate().isKarticnaNaplata() && null != naplataRacuna.getTotal()) {
                iznos = (null == iznos) ? naplataRacuna.getTotal() : iznos.add(naplataRacuna.getTotal());
            }
        }
        return iznos;
    }
}
