/*
 * Checks the report parameters that the declined-slip printer and the error-slip printer fill.
 * odbijeno mocks a terminal with fixed data, varying only its identifier and transaction type. It
 * runs the printer's setTerminalData and returns the parameter map. The first test contrasts a
 * terminal with an empty identifier against one with an identifier. The second builds
 * EftTransactionData and reads SlipErrorPrinter's parameters for a purchase and a storno, then
 * reads its 80-column text when no data is given.
 */
package hr.taltalix.pos.print;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.PrintParametri;
import hr.taltalix.pos.print.eft.EftTransactionData;
import hr.taltalix.pos.print.eft.SlipErrorPrinter;
import java.math.BigDecimal;
import java.util.Map;
import org.junit.Test;

/**
 * Declined and error EFT slips: the report parameters the printers fill from the terminal's
 * answer, for a Worldline terminal and for a bank terminal.
 */
public class EftSlipJobTest {

    /**
     * Amount 1 is 12.50 and amount 2 is 0.00. Which of them appear, and how they are formatted,
     * depends on the identifier branch.
     */
    private static Map<String, Object> odbijeno(String identifier, String transactionType) throws Exception {
        TerminalEft terminal = mock(TerminalEft.class);
        when(terminal.getIdentifier()).thenReturn(identifier);
        when(terminal.getTransactionType()).thenReturn(transactionType);
        when(terminal.getTerminalName()).thenReturn("POS-7");
        when(terminal.getTid()).thenReturn("T100");
        when(terminal.getInvoiceNumber()).thenReturn("000123");
        when(terminal.getTransactionAmount1()).thenReturn(new BigDecimal("12.50"));
        when(terminal.getTransactionAmount2()).thenReturn(new BigDecimal("0.00"));
        // The printer is built through an empty anonymous subclass. Only its parameter map is
        // read; no report is filled from the .jasper path.
        OdbijenoEftSlipPrinter printer = new OdbijenoEftSlipPrinter("reports/OdbijenoEftSlip.jasper") {
        };
        // Written straight into the printer's parameters map before setTerminalData, so the
        // returned map also holds a value the terminal did not supply.
        printer.parameters.put("RacunHeader", "Caffe Bar");
        printer.setTerminalData(terminal);
        return printer.getParameters();
    }

    @Test
    public void declinedSlipShowsTheTerminalAsWorldlineOrBankTerminalsName() throws Exception {
        // With an empty identifier and type "AUTH", the label is "POS ID:" and Tid holds the
        // terminal name. There is no separate terminal id or transaction id, the type shows as
        // "PRODAJA", and the amount is amount 1 in currency format.
        Map<String, Object> worldline = odbijeno("", "AUTH");
        assertEquals("POS ID:", worldline.get("TidLabel"));
        assertEquals("POS-7", worldline.get("Tid"));
        assertNull(worldline.get("EftTerminalId1"));
        assertNull(worldline.get("EftTransId"));
        assertEquals("PRODAJA", worldline.get("TransactionType"));
        assertEquals(TextFormatter.getCurrency(new BigDecimal("12.50")), worldline.get("EftIznos"));

        // With an identifier and type "9", the label is "TID:" and Tid holds the TID. The terminal
        // name moves to EftTerminalId1 and the invoice number to EftTransId. The type shows as
        // "STORNO", and the amount shows both values as "12.50 -> 0.00", unformatted.
        Map<String, Object> banka = odbijeno("PBZ", "9");
        assertEquals("TID:", banka.get("TidLabel"));
        assertEquals("T100", banka.get("Tid"));
        assertEquals("POS-7", banka.get("EftTerminalId1"));
        assertEquals("000123", banka.get("EftTransId"));
        assertEquals("STORNO", banka.get("TransactionType"));
        assertEquals("12.50 -> 0.00", banka.get("EftIznos"));
    }

    @Test
    public void errorSlipCarriesTheTransactionAndItsKind() throws Exception {
        PrintParametri printParametri = mock(PrintParametri.class);
        EftTransactionData data = new EftTransactionData();
        data.setTerminalId("T100");
        data.setPAN("****1234");
        data.setAuthorizedAmount("12.50");
        data.setTransactionId("42");
        // The third argument picks the kind. false yields the purchase label and true the storno
        // label, each read from the "Reports" bundle with a colon appended, so the expectations
        // follow whatever that bundle holds.
        Map<String, Object> kupnja = new SlipErrorPrinter(printParametri, data, false).getParameters();
        assertEquals("T100", kupnja.get("TID"));
        assertEquals("42", kupnja.get("BrojTransakcije"));
        assertEquals(UtilitiesText.getResourceBundleForName("Reports").getString("report.label.kupovina") + ":",
                kupnja.get("TipTransakcije"));
        assertEquals(UtilitiesText.getResourceBundleForName("Reports").getString("report.stornoSmall") + ":",
                new SlipErrorPrinter(printParametri, data, true).getParameters().get("TipTransakcije"));

        // With null transaction data, the whole 80-column text for "EPSON" is only the declined
        // label, centred in 40 characters.
        AbstractPrinter bezPodataka = new SlipErrorPrinter(printParametri, null, false);
        assertEquals(UtilitiesText.getCentered(UtilitiesText.getResourceBundleForName("Reports").getString("report.label.odbijena"), 40),
                bezPodataka.getTextReportModel80("EPSON"));
    }
}
