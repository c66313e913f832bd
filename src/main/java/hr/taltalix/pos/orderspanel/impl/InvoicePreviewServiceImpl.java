/*
 * Talks to an external panel over HTTP through OrdersPanelServiceClient, posting invoice previews,
 * tips, closed invoices and card checks to fixed paths. Connection settings come lazily from
 * INVOICE_PREVIEW cash-register parameters: isServiceEnabled checks the enable flag, then
 * configures the client from SERVER, PORT and TIMEOUT if it is not yet initialized. The three
 * collaborators arrive through setters and must be set before any call. Error handling differs by
 * call: preview and delete failures open an error dialog, tip failures are only logged, and the
 * mail and card calls let exceptions through.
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.paho.client.mqttv3.util.Strings;

/**
 * Klasa za komunikaciju na panel preko INVOICE PREVIEW usluge
 */
public class InvoicePreviewServiceImpl implements InvoicePreviewService {

    private OrdersPanelServiceClient ordersPanelServiceClient;
    private ParametriKaseService parametriKaseService;
    private KagApplication application;

    private static final Log LOGGER = LogFactory.getLog(InvoicePreviewServiceImpl.class);



    /**
     * Returns false without touching the client when the feature is disabled. Otherwise it
     * configures the client once if needed and reports whether the client is initialized
     * afterwards; a UserException from init passes out of this method.
     */
    @Override
    public boolean isServiceEnabled() {
        if (!isEnabled()) {
            return false;
        }
        if (!ordersPanelServiceClient.isInitialized()) {
            init();
        }
        return ordersPanelServiceClient.isInitialized();
    }

    private void init() {
        // Server and port default to empty and the timeout to 3000. An empty server or port throws
        // before setClientParameters is called, so the client is left unconfigured.
        String server = parametriKaseService.findByTypeAndKey(ParametarKaseType.INVOICE_PREVIEW, ParametarKaseKeyType.SERVER).getValueOrDefault("");
        String port = parametriKaseService.findByTypeAndKey(ParametarKaseType.INVOICE_PREVIEW, ParametarKaseKeyType.PORT).getValueOrDefault("");
        Integer timeout = parametriKaseService.findByTypeAndKey(ParametarKaseType.INVOICE_PREVIEW, ParametarKaseKeyType.TIMEOUT).getIntegerValueOrDefault(3000);
        if (Strings.isEmpty(server) || Strings.isEmpty(port)) {
            throw new UserException("Nije upisana adresa Panela");
        }
        ordersPanelServiceClient.setClientParameters(server, port, timeout);
    }

    @Override
    public boolean isEnabled() {
        return parametriKaseService.isParametarKaseEnabled(ParametarKaseType.INVOICE_PREVIEW);
    }

    @Override
    public void ping() {
    }

    /**
     * A successful ping counts as available; a ServiceException is logged and gives false, while
     * other exception types are not caught here.
     */
    @Override
    public boolean isServiceAvailable() {
        try {
           ordersPanelServiceClient.ping();
           return true;
        } catch (ServiceException e) {
            LOGGER.error("PING serviceAvailable failed --- " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    public void sendInvocePreview(InvoicePreviewRacun panelOrderDTO) {
        final String url = "/api/document/preview";
        try {
            ordersPanelServiceClient.providePostResponse(url, panelOrderDTO);
        } catch (ServiceException e) {
            TouchscreenOptionDialog.showErrorDialog(e);
        }
    }

    @Override
    public void sendInvoicePreviewNapojnica(String shema, Long racunId, InvoicePreviewNaplata napojnica) {
        // shema and racunId are placed into the path as given, so a null becomes the text "null".
        // Failures are only logged at warn level, and the caller gets no signal.
        String url = "/api/document/shema/"+shema+"/racun/"+racunId+"/napojnica";
        try {
        	ordersPanelServiceClient.providePostResponse(url, napojnica);
        } catch (ServiceException e) {
            if (LOGGER.isWarnEnabled()) LOGGER.warn(e.getMessage(), e);
        }
    }

    @Override
    public void sendDeleteInvoicePreview(Long racunId) {
        // Removes the preview for this racunId; failures are shown in an error dialog.
        final String url = "/api/document/preview/" + racunId;
        try {
            ordersPanelServiceClient.provideDeleteResponse(url);
        } catch (ServiceException e) {
            TouchscreenOptionDialog.showErrorDialog(e);
        }
    }

    @Override
    public SendMailStatus sendClosedInvoice(InvoicePreviewRacun invoicePreviewRacun) {
        final String url = "/api/document/send";
        // There is no catch, so a ServiceException from the client reaches the caller. The
        // response body is mapped to SendMailStatus.
        SendMailStatus status = ordersPanelServiceClient.providePostResponse(url, invoicePreviewRacun, SendMailStatus.class);
        return status;
    }

	@Override
	public SendMailStatus reSendClosedInvoice(InvoicePreviewRacun invoicePreviewRacun) {
        // Works like sendClosedInvoice but posts to the resend path.
        final String url = "/api/document/resend";
        SendMailStatus status = ordersPanelServiceClient.providePostResponse(url, invoicePreviewRacun, SendMailStatus.class);
        return status;
	}

    @Override
    public FlexiCardStatus checkFlexiCardStatus(FlexiCardCheckRequest request) {
        // Pings first and returns FlexiCardStatus(false, false) when the panel is unreachable,
        // instead of failing. The schema in the path comes from the application object.
        if (!isServiceAvailable()) {
            return new FlexiCardStatus(false, false);
        }
        String url = "/api/document/shema/" + application.getShema() + "/flexi_status";
        FlexiCardStatus response = ordersPanelServiceClient.providePostResponse(url, request, FlexiCardStatus.class);
        return response;
    }

    /**
     * Setters for the collaborators; none is checked for null.
     */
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
