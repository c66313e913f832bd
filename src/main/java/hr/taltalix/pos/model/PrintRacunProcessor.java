/*
 * Declares a receipt processor for printing. Callers set copy count, printer, signature handling,
 * duplicate marking, invoice-preview sending and terminal data through the setters, then read
 * printer completion, the previewed receipt data and the mail send status.
 */
package hr.taltalix.pos.model;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.invoice_preview.InvoicePreviewRacun;
import hr.taltalix.pos.invoice_preview.SendMailStatus;
import hr.taltalix.pos.print.RacunPrinter;

public interface PrintRacunProcessor extends RacunProcessor {

    void setBrojKopija(int brojKopija);

    void setRacunPrinter(RacunPrinter racunPrinter);

    void setPotpisRequired(boolean potpisRequired);

    void setIsDuplikat(boolean isDuplikat);

    void hasToBeSendToInvoicePreview(boolean hasToSendToInvoicePreview);

    void hasToBePrintAfterInvoicePreview(boolean hasToPrintAfterInvoicePreview);

    void forcePrintWithoutSignature(boolean shouldPrintWithoutSignature);

    boolean isRacunPrinterFinished();

    void setResend(boolean resend);

    InvoicePreviewRacun getPureRacunData();

    SendMailStatus getSendMailStatus();

    void setWaitForPotpisRequired(boolean waitForPotpisRequired);

    void setTerminalData(TerminalEft terminalData);

}
