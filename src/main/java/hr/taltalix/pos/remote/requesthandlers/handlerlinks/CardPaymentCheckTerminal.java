/*
 * Looks up a payment type by the id in the third path part. It answers whether card payments of
 * that type should go through the EFT POS terminal, and names the device when they do.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.eftpos.EftPosConfiguration;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * GET /info/card_payment_terminal/{paymentMethodId}: tells the device whether a card payment with
 * the given payment type goes through an EFT POS terminal of the till, and through which one.
 */
public class CardPaymentCheckTerminal extends AbstractRequestHandlerChainLink {

    private final VrstaNaplateService vrstaNaplateService;

    public CardPaymentCheckTerminal(ApplicationContext applicationContext) {
        this.vrstaNaplateService = (VrstaNaplateService) applicationContext.getBean("vrstaNaplateService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // The link takes only a GET with exactly three parameters; part "1" is not compared here.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "GET")
                && "card_payment_terminal".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        Long idVrsteNaplate = convertParameterToLong(parameters.get("3"));
        VrstaNaplate vrstaNaplate = vrstaNaplateService.findById(idVrsteNaplate);
        // An unknown id ends the request with 400 and a bundle message, rather than an answer
        // saying no terminal is used.
        if (null == vrstaNaplate) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciVrstuNaplate");
        }
        // Both conditions are needed: with EFT POS switched off, even a linked payment type gives
        // useTerminal false.
        boolean koristiTerminal = EftPosConfiguration.isEftPosAktivan()
                && EftPosConfiguration.isVrstaNaplatePovezana(vrstaNaplate);
        JSONObject odgovor = new JSONObject();
        odgovor.put("paymentMethodId", idVrsteNaplate);
        odgovor.put("useTerminal", koristiTerminal);
        // The device is looked up by the payment type's name, not its id. Without a terminal the
        // field is sent as JSON null.
        odgovor.put("terminal", koristiTerminal ? EftPosConfiguration.getUredjajZaVrstuPlacanja(vrstaNaplate.getNaziv()) : null);
        return new DefaultRequestResponse(200, odgovor.toString());
    }
}
