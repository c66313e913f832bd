/*
 * Handles a POST that prints a declined-card-payment slip; a request matches when there are
 * exactly two path parameters and the second is print_error_slip. The JSON body supplies request,
 * data, serviceType and errorMessage. data is first tried as a Worldline terminal response, and
 * that outcome decides how the other two fields are read and whether the terminal record is built
 * as Worldline or Monri. A printer is then chosen, the ODBIJENO_SLIP function runs through the
 * remote waiter with these arguments, and a 200 response describing the printer is returned.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.eftpos.worldline.WpiResponse;
import hr.taltalix.pos.model.functionarguments.IspisEftSlipaFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.IspisEftSlipaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.funkcije.print.PostOdbijenoEftSlipPrinter;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

public class CardPaymentDeclined extends OrderRequestHandlerChainLink {
    
    /**
     * Fetched once in the constructor from the bean postErrorSlipPrinter and reconfigured on every
     * belt-printer request, so the same instance serves each of them.
     */
    private final PostOdbijenoEftSlipPrinter postSlipPrinter;

    public CardPaymentDeclined(ApplicationContext applicationContext) {
        postSlipPrinter = (PostOdbijenoEftSlipPrinter) applicationContext.getBean("postErrorSlipPrinter");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 2
            && isRequestMethod(requestMethod, "POST")
            && parameters.get("2").equals("print_error_slip");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        String request = getParamAsString(jsonObject, "request", false);

        String data = getParamAsString(jsonObject, "data", true);
        WpiResponse response = TerminalEft.getWorldlineTerminalData(data);
        // The third argument is true only when data parsed as a Worldline response, so serviceType
        // and errorMessage are read with a different flag for Monri data.
        String serviceType = getParamAsString(jsonObject, "serviceType", Objects.nonNull(response));
        String errorMessage = getParamAsString(jsonObject, "errorMessage", Objects.nonNull(response));

        TerminalEft eftTerminalData = getTerminalEft(response, data, serviceType, errorMessage);
        RacunPrinter printer = createPrinter(racunPrinter, eftTerminalData);
        IspisEftSlipaFunkcijaArguments functionArguments = IspisEftSlipaFunkcijaArgumentsBuilder.getInstance()
                .withDataBasedOnRequest(request)
                .withData(eftTerminalData)
                .withRacunPrinter(printer)
                .createArguments();
        remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.ODBIJENO_SLIP, functionArguments);
        JSONObject message = createRacunResponseJSON(printer, false);

        return new DefaultRequestResponse(200, message.toString());
    }

    private RacunPrinter createPrinter(RacunPrinter racunPrinter, TerminalEft terminalData) {
        // A belt printer is not used directly: the slip printer takes over with the belt printer's
        // kasa and the new terminal data, and its buffer is cleared before it is handed to the
        // function.
        if (isPrinterBeltPrinter(racunPrinter)) {
            postSlipPrinter.setKasa(racunPrinter.getKasa());
            postSlipPrinter.setTerminalData(terminalData);
            postSlipPrinter.clearBuffer();
            return postSlipPrinter;
        }
        racunPrinter.setKasa(racunPrinter.getKasa());
        racunPrinter.setTerminalData(terminalData);
        return racunPrinter;
    }

    private TerminalEft getTerminalEft(WpiResponse response, String terminalData, String serviceType, String errorMessage) {
        // A null parse result sends the raw data string to the Monri builder; serviceType and
        // errorMessage are used only on the Worldline path.
        if (Objects.nonNull(response)) {
            return TerminalEft.getWorldline(response, terminalData, serviceType, errorMessage);
        }
        TerminalEft terminal = TerminalEft.getMonri(terminalData);
        return terminal;
    }
}
