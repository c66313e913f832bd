/*
 * Handles the request to print a slip for a declined card payment. isForMe accepts a POST whose
 * parameter map has size 2 with "print_error_slip" at position 2. The handler parses the JSON body
 * and builds TerminalEft data from its "data" field. It then configures one of two shared slip
 * printers based on the caller's selected printer and runs the ODBIJENO_SLIP function through the
 * RemoteKonobar. The response is a 200 built by createRacunResponseJSON for the chosen printer.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.eftpos.worldline.WpiPurchaseResponse;
import hr.taltalix.pos.model.functionarguments.IspisEftSlipaFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.IspisEftSlipaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.print.OdbijenoEftSlipPrinter;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.funkcije.print.PostOdbijenoEftSlipPrinter;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;
import java.util.Objects;

import org.apache.http.HttpStatus;
import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * URL chain: .../print_error_slip POST: Obavijest klijenta o odbijenom
 * plaćanju karticom
 */
public class CardPaymentDeclined extends OrderRequestHandlerChainLink {

    /**
     * Fetched once from the Spring context and kept for this handler's lifetime; createPrinter
     * overwrites their settings on each request.
     */
    private final OdbijenoEftSlipPrinter slipPrinter;
    private final PostOdbijenoEftSlipPrinter postSlipPrinter;

    public CardPaymentDeclined(ApplicationContext applicationContext) {
        this.slipPrinter = (OdbijenoEftSlipPrinter) applicationContext.getBean("errorSlipPrinter");
        this.postSlipPrinter = (PostOdbijenoEftSlipPrinter) applicationContext.getBean("postErrorSlipPrinter");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Short-circuit order matters: parameters.get("2") is only dereferenced after the size and
        // method checks pass.
        return getParametersSize(parameters) == 2 && isRequestMethod(requestMethod, "POST")
                && parameters.get("2").equals("print_error_slip");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        String request = getParamAsString(jsonObject, "request", false);
        String data = getParamAsString(jsonObject, "data", true);

        // A non-null result selects the first terminal format; null sends getTerminalEft to the
        // other parser.
        WpiPurchaseResponse response = TerminalEft.getWorldlineTerminalData(data);
        TerminalEft eftTerminalData = getTerminalEft(response, data);

        RacunPrinter printer = createPrinter(racunPrinter, eftTerminalData);
        IspisEftSlipaFunkcijaArguments functionArguments = IspisEftSlipaFunkcijaArgumentsBuilder.getInstance()
                .withDataBasedOnRequest(request)
                .withData(eftTerminalData)
                .withRacunPrinter(printer)
                .createArguments();

        // The printer chosen above travels inside functionArguments, so the function prints
        // through that configured instance.
        remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.ODBIJENO_SLIP, functionArguments);

        JSONObject message = createRacunResponseJSON(printer, false);

        return new DefaultRequestResponse(HttpStatus.SC_OK, message.toString());
    }

    /**
     * For a non-belt printer the shared post printer's buffer is cleared so that no earlier
     * request's output remains. The belt slip printer is only reconfigured. Only the till (kasa)
     * is copied from the caller's selected printer.
     */
    private RacunPrinter createPrinter(RacunPrinter racunPrinter, TerminalEft terminalData) {
        if (!isPrinterBeltPrinter(racunPrinter)) {
            postSlipPrinter.setKasa(racunPrinter.getKasa());
            postSlipPrinter.setTerminalData(terminalData);
            postSlipPrinter.clearBuffer();
            return postSlipPrinter;
        }
        slipPrinter.setKasa(racunPrinter.getKasa());
        slipPrinter.setTerminalData(terminalData);
        return slipPrinter;
    }

    /**
     * Falls back to the second parser whenever the first parse returned null, using the same raw
     * data string.
     */
    private TerminalEft getTerminalEft(WpiPurchaseResponse response, String terminalData) {
        if (Objects.nonNull(response)) {
            return TerminalEft.getWorldline(response, terminalData);
        }
        TerminalEft terminal = TerminalEft.getMonri(terminalData);
        return terminal;
    }

}
