/*
 * Tests InvoicePreviewServiceImpl against a DokumentServer on the loopback address. Every service
 * is built from a mocked ParametriKaseService, so its host, port and timeout come only from the
 * values given in service(int). service() starts the server on the fixed port before building the
 * client, and @After stops it after each test. The tests cover sending a closed bill once, the
 * card check both with and without the server, and the timeout case against a socket that accepts
 * the request but never replies.
 */
package hr.taltalix.pos.orderspanel.impl;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import hr.taltalix.orderspanel.OrdersPanelServiceClient;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.invoice_preview.*;
import hr.taltalix.standin.DokumentServer;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

/**
 * The invoice preview / document server client, against the document server stand-in on
 * 127.0.0.1 named by the till's INVOICE_PREVIEW SERVER/PORT/TIMEOUT parameters.
 */
public class InvoicePreviewServiceJobTest {

    /**
     * Fixed port shared by the tests that start the DokumentServer. The silent-server test takes a
     * free port instead.
     */
    private static final int PORT = 16104;
    private final DokumentServer server = new DokumentServer();
    /**
     * JUnit builds a fresh test object for each test method, so each test gets its own bill. Id 57
     * and schema pos1 make up the "pos1/57" in the already-sent message.
     */
    private final InvoicePreviewRacun racun = new InvoicePreviewRacun().setIdRacuna(57L).setShema("pos1").setTotalIznos(new BigDecimal("12.50"));

    @After
    public void stopServer() {
        // Runs after every test, also after a failed assertion, so the server started by service()
        // does not outlive its test.
        server.stop();
    }

    private InvoicePreviewServiceImpl service() throws Exception {
        // The server must be listening before the service is built, because service(int) already
        // asserts isServiceEnabled.
        server.start(PORT);
        return service(PORT);
    }

    private InvoicePreviewServiceImpl service(int port) throws Exception {
        // Only the INVOICE_PREVIEW switch and its three keys are stubbed. Any other parameter
        // lookup returns Mockito's default of null or false.
        ParametriKaseService parametri = mock(ParametriKaseService.class);
        when(parametri.isParametarKaseEnabled(ParametarKaseType.INVOICE_PREVIEW)).thenReturn(true);
        // Values are paired with keys by index, so values[1] is the PORT entry and "3000" is the
        // TIMEOUT entry.
        String[] values = {"127.0.0.1", String.valueOf(port), "3000"};
        ParametarKaseKeyType[] keys = {ParametarKaseKeyType.SERVER, ParametarKaseKeyType.PORT, ParametarKaseKeyType.TIMEOUT};
        for (int i = 0; i < keys.length; i++) {
            when(parametri.findByTypeAndKey(ParametarKaseType.INVOICE_PREVIEW, keys[i]))
                    .thenReturn(new ParametarKase(1L, ParametarKaseType.INVOICE_PREVIEW, keys[i], values[i]));
        }
        KagApplication application = mock(KagApplication.class);
        // Same schema as the bill, so the service and the bill agree on "pos1".
        when(application.getShema()).thenReturn("pos1");
        InvoicePreviewServiceImpl service = new InvoicePreviewServiceImpl();
        service.setParametriKaseService(parametri);
        // A real OrdersPanelServiceClient, not a mock, so each call actually travels over the
        // socket to the given port.
        service.setOrdersPanelServiceClient(new OrdersPanelServiceClient());
        service.setApplication(application);
        assertTrue(service.isServiceEnabled());
        return service;
    }

    @Test
    public void closedBillIsMailedOnceThenOnlyResent() throws Exception {
        InvoicePreviewServiceImpl service = service();
        assertTrue(service.isServiceAvailable());
        // The first send of bill 57 is expected both to reach mail and to report mail as enabled.
        SendMailStatus status = service.sendClosedInvoice(racun.setTemplate("racun-mail"));
        assertTrue(status.isInvoiceSentToMail());
        assertTrue(status.isMailEnabled());

        // A second plain send of the same bill must throw a ServiceException. reSendClosedInvoice
        // is then the call that is expected to succeed.
        ServiceException e = assertThrows(ServiceException.class, () -> service.sendClosedInvoice(racun));
        assertEquals("Račun pos1/57 je već poslan", e.getCustomServiceMessage());
        assertTrue(service.reSendClosedInvoice(racun).isInvoiceSentToMail());
    }

    @Test
    public void flexiCardIsValidByItsCheckDigit() throws Exception {
        InvoicePreviewServiceImpl service = service();
        FlexiCardStatus status = service.checkFlexiCardStatus(new FlexiCardCheckRequest("4111111111111111"));
        assertTrue(status.isValid() && status.isActive());
        // This number differs from the valid one only in its last digit, so the check digit no
        // longer matches.
        assertFalse(service.checkFlexiCardStatus(new FlexiCardCheckRequest("4111111111111112")).isValid());
        // Stopping the server in the middle of the test makes the next check find nothing
        // listening on the port.
        server.stop();
        // an unreachable panel answers "not valid" instead of failing
        assertFalse(service.checkFlexiCardStatus(new FlexiCardCheckRequest("4111111111111111")).isValid());
    }

    /**
     * The 30000 ms limit turns a client that waits forever into a failed test instead of a stalled
     * build.
     */
    @Test(timeout = 30000)
    public void serverThatTakesTheRequestButNeverAnswersIsUnavailableAfterTheTimeout() throws Exception {
        // the connection is accepted (backlog) and the request sent, but no answer ever comes
        try (ServerSocket tihiServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Port 0 picks any free port, and backlog 1 lets the connection complete without
            // accept() ever being called.
            InvoicePreviewServiceImpl service = service(tihiServer.getLocalPort());
            // Expected false only once the configured TIMEOUT of "3000" runs out with no reply.
            assertFalse(service.isServiceAvailable());
        }
    }
}
