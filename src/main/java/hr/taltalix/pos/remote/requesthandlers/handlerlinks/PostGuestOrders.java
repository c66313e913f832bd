/*
 * Lets a waiter take over an order placed by a guest. The guest order id comes from path segment
 * 3, and an optional guest count comes from the body. A takeover processor bean is configured with
 * the till, the waiter, the bills controller's current and default price lists, and fixed flags,
 * and is then run. The resulting bill is returned as JSON after the controller context is
 * refreshed.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.guestordering.PreuzimanjeNarudzbeGostaProcessor;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * POST /orders/guest_orders/{guestOrderId}: the waiter takes over a guest's order; it becomes an
 * open order of the waiter, which is returned. The body may hold "numberOfGuests".
 */
public class PostGuestOrders extends OrderRequestHandlerChainLink {

    private final ApplicationContext applicationContext;

    public PostGuestOrders(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches three segments with guest_orders as the second. The guest order id is the third
        // segment.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && "guest_orders".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbeGosta = convertParameterToLong(parameters.get("3"));
        Long brojGostiju = null;
        // The body is optional. A null, empty or blank body skips JSON parsing and leaves the
        // guest count unset.
        if (null != requestBodyContent && !requestBodyContent.trim().isEmpty()) {
            JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
            brojGostiju = getParamAsLong(jsonObject, "numberOfGuests", false);
        }
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        PreuzimanjeNarudzbeGostaProcessor processor = (PreuzimanjeNarudzbeGostaProcessor) applicationContext.getBean("preuzimanjeNarudzbeGostaProcessor");
        Racun racun;
        try {
            processor.setKasa(racuniController.getKasa());
            processor.setKonobar(remoteKonobar.getKonobar());
            processor.setOrderId(idNarudzbeGosta);
            // An unset guest count defaults to 1. A given value is passed on as is, so 0 is not
            // rejected here.
            processor.setBrojGostiju(null == brojGostiju ? 1 : brojGostiju.intValue());
            processor.setTrenutniCjenik(racuniController.getCjenik());
            processor.setDefaultCjenik(racuniController.getDefaultCjenik());
            // These three flags are fixed for this request path and are not taken from the
            // request.
            processor.setKoristiZadaniCjenikPSO(false);
            processor.setIgnorePriceDifference(true);
            processor.setPrihvatCijenaIzPSONarudzbi(true);
            processor.finish();
            racun = processor.getRacun();
        } catch (RuntimeException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // A processor that finishes without producing a bill is still an error, reported as a 400.
        if (null == racun) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePronaciNarNakonIzvrsavanja");
        }
        // The refresh happens only once a bill was produced, and before the reply is built from
        // that bill's id.
        racuniController.refreshContext();
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(racun.getId(), remoteKonobar).toString());
    }
}
