/*
 * Declares the panel operations for showing a bill preview, sending a napojnica entry for a bill,
 * deleting a preview, sending or resending closed bills and checking a card status. The enablement
 * and availability checks come from the parent interface.
 */
package hr.taltalix.pos.orderspanel;

import hr.taltalix.pos.invoice_preview.FlexiCardCheckRequest;
import hr.taltalix.pos.invoice_preview.FlexiCardStatus;
import hr.taltalix.pos.invoice_preview.InvoicePreviewNaplata;
import hr.taltalix.pos.invoice_preview.InvoicePreviewRacun;
import hr.taltalix.pos.invoice_preview.SendMailStatus;

/**
 * Pregled racuna na panelu i slanje zakljucenih racuna (e-mail / digitalni racun).
 */
public interface InvoicePreviewService extends OrdersPanelService {

	void sendInvocePreview(InvoicePreviewRacun invoicePreviewRacun);

	void sendInvoicePreviewNapojnica(String shema, Long racunId, InvoicePreviewNaplata napojnica);

	void sendDeleteInvoicePreview(Long racunId);

	/**
	 * Sending and resending report their outcome as SendMailStatus, while the preview calls return
	 * nothing.
	 */
	SendMailStatus sendClosedInvoice(InvoicePreviewRacun invoicePreviewRacun);

	SendMailStatus reSendClosedInvoice(InvoicePreviewRacun invoicePreviewRacun);

	FlexiCardStatus checkFlexiCardStatus(FlexiCardCheckRequest request);
}
