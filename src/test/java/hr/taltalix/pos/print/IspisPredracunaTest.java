/*
 * Runs the pro-forma print processor against the fixture's calculated bill and the fixture's
 * printer, whose print() captures text instead of spooling it. setUp wires every collaborator,
 * using mocks except the fixture's services and printer. The first test asks for one copy and
 * expects two printed texts. It also expects number "15", a print count of 2, two saves of the
 * bill and a single PREDRACUN log entry for 2 copies noted "Duplikat". The second test gives the
 * bill an earlier number, ZKI and print count, and expects a ProcessorException with nothing
 * printed or logged.
 */
package hr.taltalix.pos.print;

import static hr.taltalix.pos.print.RacunPrinterIspisTest.sadrziRedak;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.LogPrint;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.data.persistence.PosLogPrintService;
import hr.taltalix.pos.model.IspisPredracunaProcessorImpl;
import hr.taltalix.pos.orderspanel.InvoicePreviewService;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

/** Predracun kroz IspisPredracunaProcessorImpl (bean ispisPredracunaProcessor) na printer racuna. */
public class IspisPredracunaTest {

    /**
     * JUnit creates a new test instance per method, so each test gets a fresh fixture and an empty
     * `ispisano`.
     */
    private final IspisRacunaFixture f = new IspisRacunaFixture();
    private final PosLogPrintService posLogPrintService = mock(PosLogPrintService.class);
    private IspisPredracunaProcessorImpl processor;

    @Before
    public void setUp() {
        // The waiter's till id 1 matches the fixture's till and bill.
        Konobar konobar = new Konobar("3", "Ana");
        konobar.setKasaId(1L);
        processor = new IspisPredracunaProcessorImpl();
        processor.setApplication(mock(KagApplication.class));
        processor.setInvoicePreviewService(mock(InvoicePreviewService.class));
        processor.setPosLogPrintService(posLogPrintService);
        processor.setRacunService(f.racunService);
        processor.setStavkaService(f.stavkaService);
        // This printer appends each print() to f.ispisano, which the assertions read back.
        processor.setRacunPrinter(f.printer());
        processor.setPrinterName("POS80");
        processor.setKasa(f.kasa);
        processor.setKonobar(konobar);
        processor.setRacun(f.racun);
    }

    @Test
    public void predracunSKopijomIspisujeDvaPutaIBiljeziDuplikat() {
        // One copy yields two printed texts in the assertions: the copy count is on top of the
        // first print.
        processor.setBrojKopija(1);
        processor.finish();

        assertEquals(2, f.ispisano.size());
        sadrziRedak(f.ispisano.get(0), "Pivo *");
        sadrziRedak(f.ispisano.get(0), "Total EUR +12,65");
        // "15" is the same value as the ordinal numbers the fixture gives bill 7 (7 + 8).
        assertEquals("15", f.racun.getPredracunRBR());
        assertEquals(Integer.valueOf(2), f.racun.getBrojIspisaPredracuna());
        // The same bill object is saved twice during this one finish().
        verify(f.racunService, times(2)).save(f.racun);
        ArgumentCaptor<LogPrint> log = ArgumentCaptor.forClass(LogPrint.class);
        verify(posLogPrintService).save(log.capture());
        assertEquals(LogType.PREDRACUN, log.getValue().getTip());
        assertEquals(Integer.valueOf(2), log.getValue().getBrPrimjeraka());
        // The single log entry covers both prints, counting 2 copies.
        assertEquals("Duplikat", log.getValue().getNapomena());
    }

    @Test
    public void ponovniIspisPredracunaSDrugimBrojemNijeDozvoljen() {
        // The preset number 14 differs from the 15 seen when the bill is printed fresh. Together
        // with a ZKI and one earlier print, finish() must refuse.
        f.racun.setPredracunRBR("14");
        f.racun.setPredracunZKI("zki");
        f.racun.setPredracunBrojIspisa(1);
        try {
            processor.finish();
            fail("ispis predracuna s promijenjenim brojem mora biti odbijen");
        } catch (ProcessorException e) {
            // If finish() returned normally, fail() would throw an AssertionError, which this
            // catch does not handle, so the test would fail.
            assertTrue(f.ispisano.isEmpty());
            verify(posLogPrintService, never()).save(any(LogPrint.class));
        }
    }
}
