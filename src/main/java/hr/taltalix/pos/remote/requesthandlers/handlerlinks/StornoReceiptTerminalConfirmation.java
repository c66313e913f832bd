/*
 * Confirms, on a remote device's request, that a bill's terminal refund is done. It runs the
 * terminal confirmation remote function for the bill named in the path, then reads the closed bill
 * back. It answers with the receipt JSON built for the waiter's selected printer. A failure of the
 * function and a bill that cannot be found afterwards both become 400 errors.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.functionarguments.builders.impl.TerminalRacunConfirmationFunkcijaArgumentsBuilder;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

public class StornoReceiptTerminalConfirmation extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Claims POST requests with three path parts, the first being receipts and the third
        // terminal_confirm, with the bill id in between.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && parameters.get("1").equals("receipts")
                && parameters.get("3").equals("terminal_confirm");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar,
                                                   String requestMethod,
                                                   Map<String, Object> parameters,
                                                   String requestBodyContent) throws RequestProcessingException {
        return getTerminalConfirmationResponse(remoteKonobar, parameters, requestBodyContent);
    }

    /**
     * The device confirms the card refund the terminal answered with CONFIRM: the confirmation
     * function finishes the bill given by path parameter 2 and prints it on the waiter's printer,
     * as ReciptTerminalConfirmation does for a payment. The body carries nothing this needs.
     */
    private RequestResponse getTerminalConfirmationResponse(RemoteKonobar remoteKonobar,
                                                            Map<String, Object> parameters,
                                                            String requestBodyContent) throws RequestProcessingException {
        // Runs first, before the bill lookup and the function call that follow it.
        setZatvoreniVlastitiRacuniMode(remoteKonobar);
        Long idRacuna = convertParameterToLong(parameters.get("2"));
        Racun racun = findRacun(remoteKonobar, idRacuna);
        // The same printer object goes to the function and later to createRacunResponseJSON, so
        // the response describes the printer the receipt was sent to.
        RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();
        try {
            remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.TERMINAL_RACUN_CONFIRMATION,
                    TerminalRacunConfirmationFunkcijaArgumentsBuilder.getInstance()
                            .withRacun(racun)
                            .withRacunPrinter(racunPrinter)
                            .createArguments());
        } catch (UserException e) {
            // A UserException from the function becomes a 400 with its message, keeping the
            // original as the cause.
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // The bill is read again after the function so the response reflects the state the
        // function left. A missing closed bill is reported with the bundle's error message.
        RacunSNaplatom racunNaplata = remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().findZatvoreniSNaplatomByRacunId(idRacuna);
        if (null == racunNaplata) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePronaciRcNakonIzvrsavanja");
        }
        KasaController kasaController = remoteKonobar.getKasaController();
        // hasQrCode reads the till, and canAddNapojnica uses the re-read bill in its two-argument
        // form.
        return new DefaultRequestResponse(200, createRacunResponseJSON(racunPrinter, hasQrCode(kasaController.getKasa()),
                canAddNapojnica(racunNaplata, kasaController)).toString());
    }
}
