/*
 * Drives the terminal confirmation function against mocks for a closed bill, id 5, that came from
 * a payment-type change producing a storno bill and a new bill. Order in the returned list
 * matters: the first bill is printed as the storno, and the second gets the confirmation detail on
 * its first payment and is printed. The print processor reports unfinished once and then finished,
 * and the overridden no-signature prompt returns 2 without showing anything, so the new bill is
 * printed twice, the second time without signature.
 */
package hr.taltalix.pos.model;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import java.util.List;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;

/** Terminal confirmation of a closed card bill, alone or after a change of payment type. */
public class TerminalConfirmationJobTest {

    @Test
    public void paymentTypeChangePrintsTheStornoAndConfirmsOnlyTheNewBillRetryingWithoutSignature() throws Exception {
        Racun storno = mock(Racun.class), novi = mock(Racun.class);
        // Id 9 keeps the new bill distinct from the closed one, id 5.
        when(novi.getId()).thenReturn(9L);
        NaplataRacuna prvaNaplata = new NaplataRacuna();
        RacunService racunService = mock(RacunService.class);
        NaplataRacunaService naplataService = mock(NaplataRacunaService.class);
        // The change is looked up by the closed bill's id, 5, which controller.getRacun returns
        // below.
        when(racunService.findRacuniIncludedInPromjenaVP(5L)).thenReturn(List.of(storno, novi));
        when(naplataService.findFirstNaplataRacuna(novi)).thenReturn(prvaNaplata);
        SaveDetaljNaplateProcessor saveDetalj = mock(SaveDetaljNaplateProcessor.class);
        PrintRacunProcessor printStorno = mock(PrintRacunProcessor.class);
        PrintanjeRacunaProcessor printanje = mock(PrintanjeRacunaProcessor.class);
        // False then true: the first print attempt reports unfinished, which leads to the retry,
        // and the second reports finished, which ends it.
        when(printanje.isPrintFinished()).thenReturn(false, true);
        TerminalRacunConfirmationFunkcija funkcija = new TerminalRacunConfirmationFunkcija("TERMINAL", mock(ParametriKaseService.class)) {
            // Replaces the interactive choice so the test runs without a dialog.
            @Override
            protected int resolveNoPotpisFound() {
                return 2;
            }
        };
        funkcija.setRacunService(racunService);
        funkcija.setNaplataRacunaService(naplataService);
        funkcija.setSaveDetaljNaplateProcessor(saveDetalj);
        funkcija.setPrintRacunProcessor(printStorno);
        funkcija.setPrintanjeRacunaProcessor(printanje);
        // Deep stubs let execute follow chained calls on the controller without stubbing each one.
        RacuniController controller = mock(RacuniController.class, RETURNS_DEEP_STUBS);
        Racun zatvoreni = mock(Racun.class);
        when(zatvoreni.getId()).thenReturn(5L);
        when(controller.getRacun()).thenReturn(zatvoreni);
        funkcija.execute(controller);
        verify(printStorno).setRacun(storno);
        verify(printStorno).finish();
        ArgumentCaptor<DetaljNaplate> detalj = ArgumentCaptor.forClass(DetaljNaplate.class);
        verify(saveDetalj).setDetaljNaplate(detalj.capture());
        // The detail marks the new bill's first payment as confirmed on the terminal, with the
        // value true.
        assertEquals(DetaljiNaplateEnum.TERMINAL_CONFIRMATION.getName(), detalj.getValue().getNaziv());
        assertEquals("true", detalj.getValue().getVrijednost());
        assertSame(prvaNaplata, detalj.getValue().getNaplataRacuna());
        // Printed once per attempt, so twice.
        verify(printanje, times(2)).setRacun(novi);
        // The first attempt asks for a signature, and the retry goes without one.
        InOrder order = inOrder(printanje);
        order.verify(printanje).forcePrintWithoutSignature(false);
        order.verify(printanje).forcePrintWithoutSignature(true);
    }
}
