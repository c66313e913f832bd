/*
 * Handles the request to print the pro-forma bill of an open order for a remote waiter. The
 * constructor takes the till-parameter service from the Spring context once. Each request checks
 * the till, then the order, then fills a pro-forma print processor looked up from the context and
 * runs it with finish(). Any runtime failure of the print turns into a 400, and on success the
 * response JSON is built from the printer that was used.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.IspisPredracunaProcessor;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * POST /orders/{id}/pre_payment: prints the pro-forma bill (predračun) of an open order on the
 * waiter's printer. Tills without work with pro-forma bills, and Austrian tills, refuse it.
 */
public class OrdersPrePayment extends OrderRequestHandlerChainLink {

    /**
     * Kept so that a print processor can be looked up for each request.
     */
    private final ApplicationContext applicationContext;
    private final ParametriKaseService parametriKaseService;

    public OrdersPrePayment(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
        this.parametriKaseService = (ParametriKaseService) applicationContext.getBean("parametriKaseService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches three path segments with "pre_payment" third and method POST, as in POST
        // /orders/15/pre_payment, where segment "2" carries the order id 15.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && "pre_payment".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        // Called before the order lookup, as each handler here that looks up an order does.
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        KasaController kasaController = remoteKonobar.getKasaController();
        Kasa kasa = kasaController.getKasa();
        // The till check comes before the order id is read, so a refused till answers 400 whatever
        // order id was sent.
        if (kasa.isAT() || !parametriKaseService.isParametarKaseEnabled(ParametarKaseType.RAD_S_PREDRACUNOM)) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.predracunNijeDozvoljen");
        }
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        // Only an order that is not cancelled gets a pro-forma bill; a cancelled order, or
        // anything that is not an order, yields 400.
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();
        // The processor is filled through setters and only acts when finish() is called.
        IspisPredracunaProcessor processor = (IspisPredracunaProcessor) applicationContext.getBean("ispisPredracunaProcessor");
        try {
            processor.setKasa(kasa);
            processor.setKonobar(remoteKonobar.getKonobar());
            processor.setRacun(narudzba);
            processor.setRacunPrinter(racunPrinter);
            // Prints on the first name the printer lists; an empty list throws inside the try and
            // becomes a 400 like any other runtime failure.
            processor.setPrinterName(racunPrinter.getPrinterNames()[0]);
            processor.setBrojKopija(1);
            processor.finish();
        } catch (RuntimeException e) {
            // Wraps every runtime failure of the print into a 400 that carries the exception's
            // message.
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // Reloads the controller's current bill after printing, so later reads of it are fresh.
        remoteKonobar.getRemoteRacuniController().getRacuniController().refreshRacun();
        // The JSON describes the print on the printer used, with the till's QR-code flag passed
        // in.
        return new DefaultRequestResponse(200, createRacunResponseJSON(racunPrinter, hasQrCode(kasa)).toString());
    }
}
