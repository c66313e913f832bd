/*
 * Drives MdpSyncHandler with a real KagApplication whose beans come from a mocked Spring context,
 * and checks that each unsent invoice is pushed through the preview processor with its outcome
 * reported under its id. setUp hands the same context to both the application and the handler, so
 * every bean lookup returns the test's mocks. One test makes the first resend fail and the second
 * succeed. The other checks that a failed invoice lookup gives 400, that a wrong path or method
 * gives 405, and that none of them touch the processor.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.model.PrintRacunProcessor;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * GET /{x}/mdp_sync resends the till's not yet transferred digital invoices through
 * KagApplication.resendDigitalInvoices and the invoice preview processor, one at a time.
 */
public class MdpSyncHandlerJobTest {

    /**
     * The same till instance is set on the application and passed to the handler, so stubs keyed
     * on it, such as the invoice lookup, match.
     */
    private Kasa kasa;
    private RacunService racunService;
    /**
     * One mock processor serves every invoice, so the verifications count calls across both
     * invoices.
     */
    private PrintRacunProcessor previewProcessor;
    private RacunPrinter previewPrinter;
    private MdpSyncHandler handler;

    @Before
    public void setUp() {
        ParametarService parametri = mock(ParametarService.class);
        when(parametri.isRemote()).thenReturn(false);
        when(parametri.isOfflineSchema()).thenReturn(false);
        when(parametri.getConnectionType()).thenReturn(ConnectionType.NOVA_VEZA);
        // The schema name comes back in the response body under "shema".
        when(parametri.getSchemaName()).thenReturn("POS_TEST");
        // A real application rather than a mock, so its own resend code runs against the mocked
        // beans.
        KagApplication application = new KagApplication(mock(KasaService.class), parametri);

        kasa = mock(Kasa.class);
        when(kasa.getId()).thenReturn(7L);
        // This code, not the id 7, is what the response reports under "kasa".
        when(kasa.getSifra()).thenReturn("K7");
        application.setKasa(kasa);

        racunService = mock(RacunService.class);
        previewProcessor = mock(PrintRacunProcessor.class);
        previewPrinter = mock(RacunPrinter.class);
        ApplicationContext context = mock(ApplicationContext.class);
        // Beans are fetched by name; a name left unstubbed would make the mock return null.
        when(context.getBean("kagApplication")).thenReturn(application);
        when(context.getBean("racunService")).thenReturn(racunService);
        when(context.getBean("invoicePreviewProcessor")).thenReturn(previewProcessor);
        when(context.getBean("invoicePreviewPrinter")).thenReturn(previewPrinter);
        // The application gets the same context, so it and the handler share the racunService,
        // processor and printer mocks.
        application.setApplicationContext(context);

        handler = new MdpSyncHandler(context, kasa);
    }

    /**
     * Keys the segments "1", "2", ... in order, so path("x", "mdp_sync") gives {1=x, 2=mdp_sync}.
     */
    private static Map<String, Object> path(String... parts) {
        Map<String, Object> parameters = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            parameters.put(String.valueOf(i + 1), parts[i]);
        }
        return parameters;
    }

    /**
     * Only the id is stubbed, since the response reports each invoice by its id.
     */
    private static Racun racun(long id) {
        Racun racun = mock(Racun.class);
        when(racun.getId()).thenReturn(id);
        return racun;
    }

    @Test
    public void mdpSyncResendsEachInvoiceAndReportsItsStatus() {
        Racun prvi = racun(11L);
        Racun drugi = racun(12L);
        when(racunService.findNeprebaceneInvoiceRacune(kasa)).thenReturn(Arrays.asList(prvi, drugi));
        // The list order ties the stubbed calls to invoices: finish() for 11 throws, and finish()
        // for 12 returns normally.
        doThrow(new ProcessorException("document server unreachable"))
                .doNothing().when(previewProcessor).finish();
        // First call fails, second goes through: the failure must not stop the rest.

        RequestResponse response = handler.processRequest(null, "GET", path("x", "mdp_sync"), null);

        assertEquals(200, response.getStatusCode());
        String body = response.getBody();
        assertTrue(body, body.contains("\"kasa\":\"K7\""));
        assertTrue(body, body.contains("\"shema\":\"POS_TEST\""));
        // A failed invoice maps its id to the exception's message; a successful one maps to OK.
        assertTrue(body, body.contains("\"11\":\"document server unreachable\""));
        assertTrue(body, body.contains("\"12\":\"OK\""));
        verify(previewProcessor).setRacun(prvi);
        verify(previewProcessor).setRacun(drugi);
        // times(2) shows the settings are applied to the processor again for each invoice.
        verify(previewProcessor, times(2)).setResend(true);
        verify(previewProcessor, times(2)).setBrojKopija(1);
        verify(previewProcessor, times(2)).setRacunPrinter(previewPrinter);
        verify(previewProcessor, times(2)).setKasa(kasa);
    }

    @Test
    public void failedLookupAndForeignRequestsAreRefused() {
        // A ServiceException from the lookup is turned into a RequestProcessingException with
        // status 400.
        when(racunService.findNeprebaceneInvoiceRacune(kasa)).thenThrow(new ServiceException("db down"));
        try {
            handler.processRequest(null, "GET", path("x", "mdp_sync"), null);
            fail("lookup failure must be reported");
        } catch (RequestProcessingException e) {
            assertEquals(400, e.getHttpStatusCode());
        }
        // An extra third segment or a different second segment is refused with 405, the same code
        // as a wrong method.
        for (Map<String, Object> parameters : Arrays.asList(path("x", "mdp_sync", "y"), path("x", "sync"))) {
            try {
                handler.processRequest(null, "GET", parameters, null);
                fail("not an mdp_sync request: " + parameters);
            } catch (RequestProcessingException e) {
                assertEquals(405, e.getHttpStatusCode());
            }
        }
        try {
            handler.processRequest(null, "POST", path("x", "mdp_sync"), null);
            fail("mdp_sync answers GET only");
        } catch (RequestProcessingException e) {
            assertEquals(405, e.getHttpStatusCode());
        }
        // None of the refused requests reach the processor.
        verify(previewProcessor, never()).finish();
        verify(previewProcessor, never()).setRacun(any());
    }
}
