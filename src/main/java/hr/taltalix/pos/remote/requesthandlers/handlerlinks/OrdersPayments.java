/*
 * Lists the payment types a waiter device may use for one order. After switching to the waiter's
 * own open orders, the order is resolved, checked to be a non-voided order, and its price list is
 * loaded. The inherited getAvailableVrsteNaplate then builds the PaymentDTO list from the order,
 * the price list, the application and the payment and guest ordering services, and that list is
 * serialized as the response.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.PaymentDTO;

import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * GET /orders/{id}/payments: the payment types the order can be paid with, sorted as on the till,
 * including the payment plugins.
 */
public class OrdersPayments extends OrderRequestHandlerChainLink {

    /**
     * Taken by bean name from the Spring context once, in the constructor, and passed on to
     * getAvailableVrsteNaplate for each request.
     */
    private final KagApplication application;
    private final NaplataRacunaService naplataRacunaService;
    private final PosGuestOrderingService guestOrderingService;

    public OrdersPayments(ApplicationContext applicationContext) {
        this.application = (KagApplication) applicationContext.getBean("kagApplication");
        this.naplataRacunaService = (NaplataRacunaService) applicationContext.getBean("naplataRacunaService");
        this.guestOrderingService = (PosGuestOrderingService) applicationContext.getBean("posGuestOrderingService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches GET /orders/{id}/payments; the order id is the second segment.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "GET")
                && "payments".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        // Entries that are not orders, and voided orders, get a 400 instead of a list.
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        // The price list comes from the order itself, not from the query or the till's default.
        Cjenik cjenik = findCjenik(remoteKonobar, narudzba.getCjenikId());
        List<PaymentDTO> vrsteNaplate = getAvailableVrsteNaplate(narudzba, cjenik, remoteKonobar, application,
                naplataRacunaService, guestOrderingService, true);
        return new DefaultRequestResponse(200, serializeObject(vrsteNaplate));
    }
}
