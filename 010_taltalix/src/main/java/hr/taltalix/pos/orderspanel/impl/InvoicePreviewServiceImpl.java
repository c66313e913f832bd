/*
 * Connects the till to a remote panel service through ordersPanelServiceClient, reading its
 * connection settings from the INVOICE_PREVIEW till parameters. The client is configured lazily,
 * the first time isServiceEnabled finds it uninitialized, so that check belongs before the other
 * calls. Preview, tip and delete requests catch ServiceException and show it in a touchscreen
 * error dialog. The mail send and resend calls and the flexi card check do not catch it. The three
 * collaborators come in through setters and must be set before any call.
 */
package hr.taltalix.pos.orderspanel.impl;

import hr.taltalix.orderspanel.OrdersPanelServiceClient;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.invoice_preview.FlexiCardCheckRequest;
import hr.taltalix.pos.invoice_preview.FlexiCardStatus;
import hr.taltalix.pos.invoice_preview.InvoicePreviewNaplata;
import hr.taltalix.pos.invoice_preview.InvoicePreviewRacun;
import hr.taltalix.pos.invoice_preview.SendMailStatus;
import hr.taltalix.pos.orderspanel.InvoicePreviewService;

import org.eclipse.paho.client.mqttv3.util.Strings;

public class InvoicePreviewServiceImpl implements InvoicePreviewService {

    private OrdersPanelServiceClient ordersPanelServiceClient;

    private ParametriKaseService parametriKaseService;

    private KagApplication application;

    @Override
    public boolean isServiceEnabled() {
        if (!isEnabled()) {
            return false; //ako je servis disabled onda ne mogu dohvatiti URL spoja!
        }
        if (!ordersPanelServiceClient.isInitialized()) {
            init();
        }
        return ordersPanelServiceClient.isInitialized();
    }

    /**
     * A blank server or port throws UserException and leaves the client unconfigured, so the next
     * isServiceEnabled call tries again. The timeout falls back to 3000 and is passed to the
     * client unchanged.
     */
    private void init() {
        String server = parametriKaseService.findByTypeAndKey(ParametarKaseType.INVOICE_PREVIEW, ParametarKaseKeyType.SERVER).getValueOrDefault("");
        String port = parametriKaseService.findByTypeAndKey(ParametarKaseType.INVOICE_PREVIEW, ParametarKaseKeyType.PORT).getValueOrDefault("");
        Integer timeout = parametriKaseService.findByTypeAndKey(ParametarKaseType.INVOICE_PREVIEW, ParametarKaseKeyType.TIMEOUT).getIntegerValueOrDefault(3000);

        // Both the server and the port must be non-empty, and the port is passed on as a string.
        if (!Strings.isEmpty(server) && !Strings.isEmpty(port)) {
            ordersPanelServiceClient.setClientParameters(server, port, timeout);
        } else {
            throw new UserException("Nije upisana adresa Panela");
        }
    }

    @Override
    public boolean isEnabled() {
        return parametriKaseService.isParametarKaseEnabled(ParametarKaseType.INVOICE_PREVIEW);
    }

    @Override
    public void ping() {
    }

    @Override
    public boolean isServiceAvailable() {
        try {
            ordersPanelServiceClient.ping();
            return true;
        } catch (ServiceException e) {
            return false;
        }
    }

    @Override
    public void sendInvocePreview(InvoicePreviewRacun racun) {
        String url = "/api/document/preview";
        try {
            ordersPanelServiceClient.providePostResponse(url, racun);
        } catch (ServiceException e) {
            TouchscreenOptionDialog.showErrorDialog(e);
        }
    }

    @Override
    public void sendInvoicePreviewNapojnica(String shema, Long racunId, InvoicePreviewNaplata napojnica) {
        // For example, shema "abc" and racunId 5 give "/api/document/shema/abc/racun/5/napojnica".
        String url = "/api/document/shema/" + shema + "/racun/" + racunId + "/napojnica";
        try {
            ordersPanelServiceClient.providePostResponse(url, napojnica);
        } catch (ServiceException e) {
            TouchscreenOptionDialog.showErrorDialog(e);
        }
    }

    @Override
    public void sendDeleteInvoicePreview(Long racunId) {
        String url = "/api/document/preview/" + racunId;
        try {
            ordersPanelServiceClient.provideDeleteResponse(url);
        } catch (ServiceException e) {
            TouchscreenOptionDialog.showErrorDialog(e);
        }
    }

    @Override
    public SendMailStatus sendClosedInvoice(InvoicePreviewRacun invoicePreviewRacun) {
        String url = "/api/document/send";
        SendMailStatus status = ordersPanelServiceClient.providePostResponse(url, invoicePreviewRacun, SendMailStatus.class);
        return status;
    }

    @Override
    public SendMailStatus reSendClosedInvoice(InvoicePreviewRacun invoicePreviewRacun) {
        String url = "/api/document/resend";
        SendMailStatus status = ordersPanelServiceClient.providePostResponse(url, invoicePreviewRacun, SendMailStatus.class);
        return status;
    }

    @Override
    public FlexiCardStatus checkFlexiCardStatus(FlexiCardCheckRequest request) {
        if (!isServiceAvailable()) {
            return new FlexiCardStatus(false, false);
        }
        // The schema comes from the application, so setApplication must have been called first.
        String url = "/api/document/shema/" + application.getShema() + "/flexi_status";
        FlexiCardStatus response = ordersPanelServiceClient.providePostResponse(url, request, FlexiCardStatus.class);
        return response;
    }

    public void setParametriKaseService(ParametriKaseService parametriKaseService) {
        this.parametriKaseService = parametriKaseService;
    }

    public void setOrdersPanelServiceClient(OrdersPanelServiceClient ordersPanelServiceClient) {
        this.ordersPanelServiceClient = ordersPanelServiceClient;
    }

    public void setApplication(KagApplication application) {
        this.application = application;
    }

}
