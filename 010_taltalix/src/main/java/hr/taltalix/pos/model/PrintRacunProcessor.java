/*
 * Declares the settings for a bill print run on top of RacunProcessor: copy count, printer,
 * signature, duplicate, preview and resend flags. It also declares queries for whether the printer
 * has finished and for the bill's preview data.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.invoice_preview.InvoicePreviewRacun;
import hr.taltalix.pos.print.RacunPrinter;

public interface PrintRacunProcessor extends RacunProcessor {

    void setBrojKopija(int brojKopija);

    void setRacunPrinter(RacunPrinter racunPrinter);

    void setPotpisRequired(boolean potpisRequired);

    void setIsDuplikat(boolean isDuplikat);

    void hasToBeSendToInvoicePreview(boolean hasToBeSendToInvoicePreview);

    void forcePrintWithoutSignature(boolean forcePrintWithoutSignature);

    boolean isRacunPrinterFinished();

    void setResend(boolean resend);

    InvoicePreviewRacun getPureRacunData();
}
