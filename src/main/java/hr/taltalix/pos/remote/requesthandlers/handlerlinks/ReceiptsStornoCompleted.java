/*
 * Answers a device that polls whether a card refund of a bill has completed. The session id in
 * path part 2 gives the bill id and an amount in cents. The answer is true only when all of the
 * following hold: the bill exists, is paid, is marked storniran, and its card payments' absolute
 * totals add up to that amount. Both outcomes are sent as an HTTP 200, with content true or false.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;
import org.springframework.context.ApplicationContext;

public class ReceiptsStornoCompleted extends OrderRequestHandlerChainLink {

    private final NaplataRacunaService naplataRacunaService;

    public ReceiptsStornoCompleted(ApplicationContext applicationContext) {
        naplataRacunaService = (NaplataRacunaService) applicationContext.getBean("naplataRacunaService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches any GET with three path parts ending in remove_completed; parts 1 and 2 are not
        // checked here.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "GET")
                && parameters.get("3").equals("remove_completed");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar,
                                                   String requestMethod,
                                                   Map<String, Object> parameters,
                                                   String requestBodyContent) {
        String sessionId = parameters.get("2").toString();
        // Uses the same layout as the lock handler: fragment 1 is the bill id and fragment 2 the
        // amount in cents, as in "s-42-1250".
        String[] sessionIdFragments = sessionId.split("-");

        Long idRacuna = Long.parseLong(sessionIdFragments[1]);
        Racun racun = remoteKonobar.getRemoteRacuniController()
                                   .getRacuniController()
                                   .getRacunService()
                                   .findById(idRacuna);

        BigDecimal requestedAmount = TextFormatter.currencyInCents2BigDecimal(sessionIdFragments[2]);
        // The && chain short-circuits, so a missing, unpaid or non-storno bill never reaches the
        // payment lookup.
        boolean status = Objects.nonNull(racun) && racun.isPlaceno() && racun.isStorniran() && isSameAmount(idRacuna, requestedAmount);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("identifier", 200);
        jsonObject.put("content", String.valueOf(status));
        // A false answer carries empty details.
        jsonObject.put("details", status ? "Račun je storniran!" : "");

        return new DefaultRequestResponse(200, jsonObject.toString());
    }

    private boolean isSameAmount(Long idRacuna, BigDecimal requestedAmount) {
        List<NaplataDataHolder> naplataDataHolders = naplataRacunaService.findNaplataDataHoldersByRacunId(idRacuna);
        // A bill with no payments at all counts as not completed.
        if (Objects.isNull(naplataDataHolders) || naplataDataHolders.isEmpty()) {
            return false;
        }

        // abs lets refund totals count by their size, so card totals of -10.00 and -2.50 sum to
        // 12.50. With no card payment, the sum is zero.
        BigDecimal totalKarticnaNaplataAmount = naplataDataHolders
                .stream()
                .filter(holder -> holder.getVrstaNaplate().isKarticnaNaplata())
                .map(holder -> holder.getNaplataRacuna().getTotal().abs())
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // compareTo ignores scale, so amounts that differ only in trailing zeros still match.
        return totalKarticnaNaplataAmount.compareTo(requestedAmount) == 0;
    }

}
