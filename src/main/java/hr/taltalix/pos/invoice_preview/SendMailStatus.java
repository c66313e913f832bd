package hr.taltalix.pos.invoice_preview;

import com.google.gson.annotations.Expose;

/**
 * Answer of the invoice preview panel to sending a closed bill by mail (read with Gson): whether
 * mail sending is enabled for the bill's guest and whether the bill went out.
 */
public class SendMailStatus {

	@Expose private boolean invoiceSentToMail;
	@Expose private boolean mailEnabled;

	public SendMailStatus() {
	}

	public SendMailStatus(boolean invoiceSentToMail, boolean mailEnabled) {
		this.invoiceSentToMail = invoiceSentToMail;
		this.mailEnabled = mailEnabled;
	}

	public boolean isInvoiceSentToMail() {
		return invoiceSentToMail;
	}

	public boolean isMailEnabled() {
		return mailEnabled;
	}
}
