/*
 * Sends a closed invoice as an e-mail preview through InvoicePreviewService, using the configured
 * RacunPrinter for tax data and invoice content. doProcessorStuff first sets up the printer and
 * requests a missing HR QR image, then checks that the service is enabled and available. It builds
 * the preview DTO and sends or resends it. Only when the mail went out and no print has to follow
 * does it mark the invoice printed once and store a digital print record. Failures after the
 * availability check are logged and leave racunPrinterFinished false instead of being thrown.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.IspisRacuna;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.fiskalizacija.FiskalniRacun;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.fiskalizacija.IIIFiskalException;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.fiskalizacija.si.factory.FiskalniRacunSIFactory;
import hr.taltalix.pos.invoice_preview.InvoicePreviewDTOFactory;
import hr.taltalix.pos.invoice_preview.InvoicePreviewRacun;
import hr.taltalix.pos.invoice_preview.SendMailStatus;
import hr.taltalix.pos.model.PrintRacunProcessor;
import hr.taltalix.pos.model.PureRacunData;
import hr.taltalix.pos.orderspanel.InvoicePreviewService;
import hr.taltalix.pos.print.RacunPorezDataSource;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.jasperreports.engine.JRException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InvoicePreviewProcessorImpl extends PrintRacunProcessorImpl implements PrintRacunProcessor {
	private static final Log LOGGER = LogFactory.getLog(InvoicePreviewProcessorImpl.class);
	private RacunService racunService;
	private RacunPrinter racunPrinter;
	private InvoicePreviewService invoicePreviewService;
	private IIIFiskalClient fiskalClient;
	private boolean isPotpisRequired;
	/**
	 * True only after a successful send that needs no later print; callers read it through
	 * isRacunPrinterFinished.
	 */
	private boolean racunPrinterFinished;
	private KagApplication application;
	private CjenikService cjenikService;
	/**
	 * Null until a send happens; getSendMailStatus replaces null with a status of (false, false).
	 */
	private SendMailStatus sendMailStatus;
	protected boolean hasToBePrintAfterInvoicePreview;
	
	/**
	 * Empty override, so no finish preconditions are checked before sending.
	 */
	@Override
	protected void checkFinish() throws ProcessorException {}
	
	@Override
	public void doProcessorStuff() throws ProcessorException {
		// Outside the try block, so a ProcessorException from the QR request stops the processor
		// instead of being logged.
		createRacunPrinter(racun, kasa);

		LOGGER.info(racun.getId() + " provjera servisa prije slanja invoice preview-a");
		// With the service off or unreachable, the method returns without touching
		// racunPrinterFinished or sendMailStatus.
		if (!canConnect()) {
			LOGGER.info(racun.getId() + " servis nije dostupan");
			return;
		}

		try {
			RacunPorezDataSource obracunPorezaDataSource = racunPrinter.getPorezDataSource(racun);
			InvoicePreviewRacun invoicePreviewRacun = prepareInvoiceForMail(obracunPorezaDataSource);

			LOGGER.info(racun.getId() + " priprema za slanje invoice preview-a");
			sendMailStatus = sendInvoiceViaMail(invoicePreviewRacun);
			LOGGER.info(racun.getId() + " invoice preview-a poslan");

			// With hasToBePrintAfterInvoicePreview false and the mail sent, this gives true; when
			// a print must follow, it is false whatever the mail result.
			racunPrinterFinished = !hasToBePrintAfterInvoicePreview && sendMailStatus.isInvoiceSentToMail();

			// Both following steps read racunPrinterFinished, so they must run after it is set.
			saveBrojIspisaRacuna();
			
			spremanjePrintParametra(racunPrinter.getParameters());
			
		} catch (Exception e) {
			racunPrinterFinished = false;
			LOGGER.error(racun.getId() + " GREŠKA - invoice preview nije poslan -> ", e);
		}
	}
	
	@Override
	protected void spremanjePrintParametra(Map<String, Object> parameters) {
		if (this.racunPrinterFinished) {
			RacunPrinter.PRINT_MODE printMode = RacunPrinter.PRINT_MODE.DIGITAL;
			byte[] slika = getSlika(printMode, parameters);
			String parametersJSON = createParametersJSON(parameters);

			IspisRacuna ispisRacuna = new IspisRacuna(racun.getId(), printMode.toString(), UtilitiesText.isNullOrEmpty(parametersJSON) ? null : parametersJSON, slika);
			this.ispisRacunaService.save(ispisRacuna);
		}
	}

	/**
	 * The service must be both enabled and available; the enabled check runs first.
	 */
	private boolean canConnect() {
		if (!this.invoicePreviewService.isServiceEnabled())
			return false;

		if (!this.invoicePreviewService.isServiceAvailable())
			return false;

		return true;
	}

	private InvoicePreviewRacun prepareInvoiceForMail(RacunPorezDataSource obracunPorezaDataSource) {
		InvoicePreviewDTOFactory factory = InvoicePreviewDTOFactory.getINSTANCE();

		PureRacunData racunTemplate = createRacunTemplate();
		List<NaplataRacuna> sveNaplateRacuna = racunTemplate.getSveNaplateRacuna();
		String shema = this.application.getShema();
		String mailTemplate = this.application.getKasaController().getInvoicePreviewRacunMailTemplate();
		// The price list code goes into the preview with the invoice.
		Cjenik cjenik = this.cjenikService.findById(racun.getCjenikId());

		InvoicePreviewRacun invoicePreviewRacun = factory.buildInvoicePreviewRacun(racunTemplate, obracunPorezaDataSource, racun, sveNaplateRacuna, kasa, this.isPotpisRequired, shema, mailTemplate, cjenik.getSifra());

		return invoicePreviewRacun;
	}

	private SendMailStatus sendInvoiceViaMail(InvoicePreviewRacun invoicePreviewRacun) {
		LOGGER.info(racun.getId() + " sendInvoiceViaMail [resend - " + resend + "]");
		// resend comes from the superclass and selects the service's resend call over the first
		// send.
		if (this.resend)
			return this.invoicePreviewService.reSendClosedInvoice(invoicePreviewRacun);

		return this.invoicePreviewService.sendClosedInvoice(invoicePreviewRacun);
	}

	private PureRacunData createRacunTemplate() {
		try {
			// JRException is wrapped in ProcessorException, which the catch in doProcessorStuff
			// logs.
			return this.racunPrinter.getPureRacunData();
		} catch (JRException e) {
			throw new ProcessorException(e);
		}
	}

	/**
	 * The QR request runs before the printer gets the invoice, so the printer sees any newly
	 * created QR image.
	 */
	private RacunPrinter createRacunPrinter(Racun racun, Kasa kasa) {
		createQRIfNeeded();
		this.racunPrinter.setRacun(racun);
		this.racunPrinter.setKasa(kasa);
		this.racunPrinter.setPotpisRequired(this.isPotpisRequired);
		return this.racunPrinter;
	}
	
	/**
	 * Requests a QR only outside fiscalization, on a register with fiscalization applied, not on
	 * an SI system, not for an accompanying document, and only when the invoice has none. The
	 * image is set on the in-memory invoice and not saved here.
	 */
	private void createQRIfNeeded() {
		
		if (this.application.isAtFiskalizacija())
			return;
		
		if (!kasa.isFiskalizacijaPrimjenjena())
			return;
		
		if (OznakaFiskalnogSustava.SI.name().equals(kasa.getOznakaFiskalnogSustava()))
			return;
		
		if (racun.isPrateciDokument())
			return;
		
		if (racun.getQrImage() == null) {
			try {
				FiskalniRacun fiskalniRacun = FiskalniRacunSIFactory.getFactory().buildPretectedIdRequest(null, racun, kasa, null, null, null, racun.getDatumVrijeme());
				IIIFiskalResponse response = this.fiskalClient.posaljiFiskalniRacun(fiskalniRacun);
				racun.setQrImage(Base64.decodeBase64(response.getQrCode()));
			} catch (IIIFiskalException e) {
				throw new ProcessorException(e.getMessage());
			}
		}
	}

	private void saveBrojIspisaRacuna() {
		// The print count is set to 1 and saved only for a finished preview with no later print.
		if (!this.racunPrinterFinished || this.hasToBePrintAfterInvoicePreview)
			return;

		racun.setBrojIspisa(1);
		this.racunService.save(racun);
	}

	public void setRacunPrinter(RacunPrinter racunPrinter) {
		this.racunPrinter = racunPrinter;
	}

	public RacunService getRacunService() {
		return racunService;
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	public void setFiskalClient(IIIFiskalClient fiskalClient) {
		this.fiskalClient = fiskalClient;
	}

	public void setInvoicePreviewService(InvoicePreviewService invoicePreviewService) {
		this.invoicePreviewService = invoicePreviewService;
	}

	public void setPotpisRequired(boolean isPotpisRequired) {
		this.isPotpisRequired = isPotpisRequired;
	}
	
	/**
	 * Setter for the print-after-preview flag, despite its query-like name.
	 */
	public void hasToBePrintAfterInvoicePreview(boolean hasToBePrintAfterInvoicePreview) {
		this.hasToBePrintAfterInvoicePreview = hasToBePrintAfterInvoicePreview;
	}

	public boolean isRacunPrinterFinished() {
		return this.racunPrinterFinished;
	}

	public SendMailStatus getSendMailStatus() {
		// Never returns null, so callers can test the status without a null check.
		return Objects.isNull(this.sendMailStatus) ? new SendMailStatus(false, false) : this.sendMailStatus;
	}

	public void setApplication(KagApplication application) {
		this.application = application;
	}

	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}
}
