/*
 * Extends RacunProcessor with setters for the pre-invoice print run: printer and printer name,
 * number of copies, a second printer, signature and duplicate flags, invoice preview and resend.
 * isRacunPrinterFinished and getPureRacunData expose printer state and invoice data to the caller.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.invoice_preview.InvoicePreviewRacun;
import hr.taltalix.pos.print.RacunPrinter;

/**
 * Ispis (i fiskalizacija) predracuna za racun kase. Postavke ispisa zadaju se prije finish.
 */
public interface IspisPredracunaProcessor extends RacunProcessor {

	void setRacunPrinter(RacunPrinter racunPrinter);

	void setPrinterName(String printerName);

	void setBrojKopija(int brojKopija);

	void setPostRacunPrinter(RacunPrinter postRacunPrinter);

	void setPotpisRequired(boolean isPotpisRequired);

	void setIsDuplikat(boolean isDuplikat);

	void hasToBeSendToInvoicePreview(boolean hasToBeSendToInvoicePreview);

	void forcePrintWithoutSignature(boolean forcePrintWithoutSignature);

	boolean isRacunPrinterFinished();

	InvoicePreviewRacun getPureRacunData();

	void setResend(boolean resend);
}
