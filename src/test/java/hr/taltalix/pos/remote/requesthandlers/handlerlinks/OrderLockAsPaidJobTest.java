/*
 * Calls OrderLockAsPaid and OrderCheckPaid directly, with path parameters and a JSON body, against
 * mocks for the payment service, the lock processor and the waiter's invoice lookup. An open order
 * is locked through the processor. A closed bill is instead checked against the total of its card
 * payments, and a mismatch is refused with 400 by the lock handler, while the check handler
 * answers false.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import hr.taltalix.pos.data.*;
import hr.taltalix.pos.model.LockAsPaidProcessor;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import java.math.BigDecimal;
import java.util.*;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/** Web/terminal payment sessions "x-{orderId}-{cents}" lock an order as paid or check it. */
public class OrderLockAsPaidJobTest {

    private final ApplicationContext context = mock(ApplicationContext.class);
    private final NaplataRacunaService naplate = mock(NaplataRacunaService.class);
    private final LockAsPaidProcessor processor = mock(LockAsPaidProcessor.class);
    /**
     * Deep stubs let the chain of controller getters be stubbed in one statement, ending in the
     * invoice with id 42.
     */
    private final RemoteKonobar konobar = mock(RemoteKonobar.class, RETURNS_DEEP_STUBS);
    private final Racun racun = mock(Racun.class);
    { when(context.getBean("naplataRacunaService")).thenReturn(naplate);
      when(context.getBean("lockAsPaidProcessor")).thenReturn(processor);
      when(konobar.getRemoteRacuniController().getRacuniController().getRacunService().findById(42L)).thenReturn(racun); }

    /**
     * Sends POST /orders/lock with paid true for the given session and returns the response body.
     */
    private String lock(String session) {
        Map<String, Object> p = new HashMap<>(); p.put("1", "orders"); p.put("2", "lock");
        return new OrderLockAsPaid(context).processRequest(konobar, "POST", p,
                "{\"sessionId\":\"" + session + "\",\"paid\":true}").getBody();
    }

    private static NaplataDataHolder naplata(boolean kartica, String iznos) {
        NaplataDataHolder h = mock(NaplataDataHolder.class, RETURNS_DEEP_STUBS);
        when(h.getVrstaNaplate().isKarticnaNaplata()).thenReturn(kartica);
        when(h.getNaplataRacuna().getTotal()).thenReturn(new BigDecimal(iznos));
        return h;
    }

    @Test
    public void openOrderIsLockedAsPaidThroughTheProcessor() {
        // isNarudzba true marks an open order, the case that goes through the processor.
        when(racun.isNarudzba()).thenReturn(true);
        assertTrue(lock("x-42-1250").contains("\"content\":\"true\""));
        verify(processor).setRacun(racun);
        verify(processor).setPaid(true);
        verify(processor).finish();
    }

    @Test
    public void closedBillCountsOnlyCardPaymentsAgainstTheSessionAmount() {
        // The card payments sum to 10.00 + 2.50 = 12.50, which matches 1250 cents. The 5.00
        // non-card payment is left out, so a session for 1750 (17.50) does not match and is
        // refused.
        List<NaplataDataHolder> holders = Arrays.asList(naplata(true, "10.00"), naplata(true, "2.50"), naplata(false, "5.00"));
        when(naplate.findNaplataDataHoldersByRacunId(42L)).thenReturn(holders);
        assertTrue(lock("x-42-1250").contains("\"content\":\"true\""));
        try { lock("x-42-1750"); fail("amount differs from the card payments"); }
        catch (RequestProcessingException e) { assertEquals(400, e.getHttpStatusCode()); }
        // Neither closed-bill request locks the order through the processor.
        verify(processor, never()).finish();
        Map<String, Object> p = new HashMap<>(); p.put("1", "orders"); p.put("2", "x-42-1750"); p.put("3", "paid");
        // The check compares the amounts the same way, but reports a mismatch as false instead of
        // throwing.
        assertTrue(new OrderCheckPaid(context).processRequest(konobar, "GET", p, null).getBody().contains("\"content\":\"false\""));
        p.put("2", "x-42-1250");
        assertTrue(new OrderCheckPaid(context).processRequest(konobar, "GET", p, null).getBody().contains("\"content\":\"true\""));
    }
}
