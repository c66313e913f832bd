/*
 * Pays a whole open order in one step. The order from the path must not be reversed. A fresh
 * payment is built from it and handed, together with the selected printer and the order's price
 * list, to the BRZA_NAPLATA remote function. After the function runs, the closed bill with its
 * payment is reloaded and turned into the receipt answer, which includes the QR code and tip
 * flags. The request body is ignored.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.functionarguments.builders.impl.NaplataFunkcijaArgumentsBuilder;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

/**
 * POST /orders/{id}/quick_payments: quick payment, the whole order is paid at once with the till's
 * default payment type, without a body.
 */
public class OrdersBrzaNaplataPayment extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && "quick_payments".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        // The mode is set before the order is looked up.
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        Cjenik cjenik = findCjenik(remoteKonobar, narudzba.getCjenikId());
        KasaController kasaController = remoteKonobar.getKasaController();
        // The printer is read once and used both for the payment and for the answer, so both refer
        // to the same printer.
        RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();
        try {
            // The quick payment function itself takes the till's default payment type and checks
            // that the order's price list allows it.
            remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.BRZA_NAPLATA, NaplataFunkcijaArgumentsBuilder.getInstance()
                    .withRacunPrinter(racunPrinter)
                    .withCjenik(cjenik)
                    .withRacun(narudzba)
                    .withNaplataRacuna(createNaplataRacuna(narudzba))
                    .createArguments());
        } catch (RequestProcessingException e) {
            // Errors are mapped in three steps: errors already shaped for the response pass
            // unchanged, user errors get the payment error text, and any other runtime error keeps
            // its own message; all of them end as 400.
            throw e;
        } catch (UserException e) {
            throw new RequestProcessingException(400, constructNaplataExceptionMessage(e), e);
        } catch (RuntimeException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // The bill is read back by the order id; if no closed bill with a payment is found, the
        // request fails even though the function raised no error.
        RacunSNaplatom racunNaplata = remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().findZatvoreniSNaplatomByRacunId(idNarudzbe);
        if (null == racunNaplata) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePronaciNarNakonIzvrsavanja");
        }
        // Unlike the cash payment, no tip fiscalization flag is passed.
        return new DefaultRequestResponse(200, createRacunResponseJSON(racunPrinter, hasQrCode(kasaController.getKasa()),
                canAddNapojnica(racunNaplata, kasaController)).toString());
    }
}
