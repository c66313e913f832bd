/*
 * Answers a GET whose two path parameters end in mdp_sync by resending this kasa's pending digital
 * invoices and reporting the outcome. Bills come from RacunService.findNeprebaceneInvoiceRacune
 * for the kasa and go to KagApplication.resendDigitalInvoices under a locally built waiter. The
 * returned status map is sent back as JSON with the kasa's sifra and the application schema. A
 * ServiceException becomes a 400 error with a bundle message.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.annotations.Expose;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Collection;
import java.util.Map;

import org.springframework.context.ApplicationContext;

public class MdpSyncHandler extends AbstractRequestHandlerChainLink {

    /**
     * Both services are fetched from the Spring context once, in the constructor; the kasa stays
     * fixed for the life of the handler.
     */
    private final KagApplication application;
    private final Kasa kasa;
    private final RacunService racunService;


    public MdpSyncHandler(ApplicationContext applicationContext, Kasa kasa) {
        this.application = (KagApplication) applicationContext.getBean("kagApplication");
        this.racunService = (RacunService) applicationContext.getBean("racunService");
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 2
            && isRequestMethod(requestMethod, "GET")
            && parameters.get("2").equals("mdp_sync");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        try {
            // The resend runs under a waiter created here with code 000 and tied to this kasa's
            // id, not under the remote waiter passed in.
            Konobar posKonobar = new Konobar("000", "POS konobar");
            posKonobar.setKasaId(kasa.getId());

            Collection<Racun> neprebaceniInvoiceRacune = racunService.findNeprebaceneInvoiceRacune(kasa);
            Map<Long, String> invoiceStatusMap = application.resendDigitalInvoices(neprebaceniInvoiceRacune, posKonobar);
            MdpSyncDTO response = new MdpSyncDTO(kasa.getSifra(), application.getShema(), invoiceStatusMap);
            return new DefaultRequestResponse(200, serializeObject(response));
        } catch (ServiceException e) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijePronadjenOdgovorNaZahtjev", e);
        }
    }


    static class MdpSyncDTO {
        @Expose
        private String kasa;

        @Expose
        private String shema;

        /**
         * Status text per Long key, exactly as resendDigitalInvoices returned it.
         */
        @Expose
        private Map<Long, String> syncStatus;

        public MdpSyncDTO(String kasa, String shema, Map<Long, String> syncStatus) {
            this.kasa = kasa;
            this.shema = shema;
            this.syncStatus = syncStatus;
        }
    }
}
