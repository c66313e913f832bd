package hr.taltalix.pos.orderspanel.impl;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import hr.taltalix.orderspanel.OrdersPanelServiceClient;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.invoice_preview.*;
import hr.taltalix.pos.pms.LocalHttpPeer;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;

/**
 * J76: the invoice preview / document server client, against a document server double on
 * 127.0.0.1 named by the till's INVOICE_PREVIEW SERVER/PORT/TIMEOUT parameters.
 */
public class InvoicePreviewServiceJobTest {

    private LocalHttpPeer server;
    private final InvoicePreviewRacun racun = new InvoicePreviewRacun().setIdRacuna(57L).setShema("pos1").setTotalIznos(new BigDecimal("12.50"));

    @After
    public void stopServer() {
        if (server != null) server.close();
    }

    private InvoicePreviewServiceImpl service(int port) {
        ParametriKaseService parametri = mock(ParametriKaseService.class);
        when(parametri.isParametarKaseEnabled(ParametarKaseType.INVOICE_PREVIEW)).thenReturn(true);
        String[] values = {"127.0.0.1", String.valueOf(port), "3000"};
        ParametarKaseKeyType[] keys = {ParametarKaseKeyType.SERVER, ParametarKaseKeyType.PORT, ParametarKaseKeyType.TIMEOUT};
        for (int i = 0; i < keys.length; i++) {
            when(parametri.findByTypeAndKey(ParametarKaseType.INVOICE_PREVIEW, keys[i]))
                    .thenReturn(new ParametarKase(1L, ParametarKaseType.INVOICE_PREVIEW, keys[i], values[i]));
        }
        KagApplication application = mock(KagApplication.class);
        when(application.getShema()).thenReturn("pos1");
        InvoicePreviewServiceImpl service = new InvoicePreviewServiceImpl();
        service.setParametriKaseService(parametri);
        service.setOrdersPanelServiceClient(new OrdersPanelServiceClient());
        service.setApplication(application);
        assertTrue(service.isServiceEnabled());
        return service;
    }

    private InvoicePreviewServiceImpl service(int status, String answer) throws Exception {
        server = new LocalHttpPeer(r -> new LocalHttpPeer.Answer(status, r.uri().equals("/info/ping") ? "{\"ping\":\"ok\"}" : answer));
        return service(server.getPort());
    }

    @Test
    public void closedBillIsSentToTheDocumentServerForMailing() throws Exception {
        SendMailStatus status = service(200, "{\"invoiceSentToMail\":true,\"mailEnabled\":true}").sendClosedInvoice(racun);
        LocalHttpPeer.Request request = server.requests.get(0);
        assertEquals("POST /api/document/send", request.method() + " " + request.uri());
        assertTrue(request.headers().get("Authorization").startsWith("Basic "));
        LocalHttpPeer.assertContains(request.body(), "\"idRacuna\":57", "\"shema\":\"pos1\"", "\"totalIznos\":12.5");
        assertTrue(status.isInvoiceSentToMail());
        assertTrue(status.isMailEnabled());
    }

    @Test
    public void flexiCardIsCheckedUnderTheTillsSchemaAfterAPing() throws Exception {
        FlexiCardStatus status = service(200, "{\"valid\":true,\"active\":true}").checkFlexiCardStatus(new FlexiCardCheckRequest("4711"));
        assertEquals("/info/ping", server.requests.get(0).uri());
        assertEquals("/api/document/shema/pos1/flexi_status", server.requests.get(1).uri());
        LocalHttpPeer.assertContains(server.requests.get(1).body(), "\"cardNumber\":\"4711\"");
        assertTrue(status.isValid() && status.isActive());
    }
}
