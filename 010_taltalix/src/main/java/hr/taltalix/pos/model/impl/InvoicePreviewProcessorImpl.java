/*
 * Sends a closed racun to a customer by e-mail as an invoice preview and records whether it was
 * delivered. doProcessorStuff first loads the racun, kasa and signature flag into the shared
 * racunPrinter, asking the fiscal client for a QR code when createQRIfNeeded calls for one. It
 * then stops if the preview service is disabled or unreachable. Otherwise it takes the tax data
 * source and pure racun data from that printer, builds an InvoicePreviewRacun with the cjenik code
 * and the kasa controller's mail template, and sends or resends it. Only a successful send saves
 * the racun with a print count.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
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

import net.sf.jasperreports.engine.JRException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InvoicePreviewProcessorImpl extends
		PrintRacunProcessorImpl implements PrintRacunProcessor {
	private static final Log LOGGER = LogFactory
			.getLog(InvoicePreviewProcessorImpl.class);
	private RacunService racunService;
	private RacunPrinter racunPrinter;
	private InvoicePreviewService invoicePreviewService;
	private IIIFiskalClient fiskalClient;
	private boolean isPotpisRequired;
	private boolean racunPrinterFinished;
	private KagApplication application;
	private CjenikService cjenikService;

	@Override
	protected void checkFinish() throws ProcessorException {

	}

	/**
	 * The printer is set up before the connection check and outside the try, so a failed QR lookup
	 * throws a ProcessorException to the caller even when mail is disabled.
	 */
	@Override
	public void doProcessorStuff() throws ProcessorException {
		// set up the printer (creating the QR code if needed)
		createRacunPrinter(racun, kasa);
		// check if connection is enabled
		// && check if connection is available
		if (!canConnect()) {
			// Returning here leaves racunPrinterFinished at whatever value it already held, false
			// on a new instance, and saves nothing.
			return;
		}
		try {
			// Get jasper report calculated tax datasource
			RacunPorezDataSource obracunPorezaDataSource = racunPrinter.getPorezDataSource(racun);
			// prepare invoce for mail
			InvoicePreviewRacun invoicePreviewRacun = prepareInvoiceForMail(obracunPorezaDataSource);
			// send bill via email
			SendMailStatus sendMailStatus = sendInvoiceViaMail(invoicePreviewRacun);
			// The flag must be set before saveBrojIspisaRacuna, because that method reads it to
			// decide whether to save.
			racunPrinterFinished = sendMailStatus.isInvoiceSentToMail();
			// save number of prints into DB
			saveBrojIspisaRacuna();
		} catch (Exception e) {
			// exception is not critical and will not block processor from
			// continuing
			racunPrinterFinished = false;
			// Every exception thrown inside the try is logged here instead of propagating, and the
			// flag is reset so isRacunPrinterFinished reports false.
			if (LOGGER.isFatalEnabled()) {
				LOGGER.fatal(BUNDLE.getString("error.greskaKodSlanjaEmaila"),
						e);
			}
		}

	}

	/**
	 * Returns true only when the preview service is both enabled and available; availability is
	 * not queried when the service is disabled.
	 */
	private boolean canConnect() {
		if (!invoicePreviewService.isServiceEnabled()) {
			return false;
		}
		if (!invoicePreviewService.isServiceAvailable()) {
			return false;
		}
		return true;
	}

	private InvoicePreviewRacun prepareInvoiceForMail(RacunPorezDataSource obracunPorezaDataSource) {
		InvoicePreviewDTOFactory factory = InvoicePreviewDTOFactory.getINSTANCE();
		PureRacunData racunTemplate = createRacunTemplate();
		List<NaplataRacuna> sveNaplateRacuna = racunTemplate.getSveNaplateRacuna();
		String shema = application.getShema();
		String mailTemplate = application.getKasaController().getInvoicePreviewRacunMailTemplate();
		// The cjenik is looked up by the racun's cjenikId; if findById returns null, the getSifra
		// call throws and doProcessorStuff logs it as a failed send.
		Cjenik cjenik = (Cjenik) cjenikService.findById(racun.getCjenikId());
		InvoicePreviewRacun invoicePreviewRacun = factory.buildInvoicePreviewRacun(
				racunTemplate, obracunPorezaDataSource, racun, sveNaplateRacuna,
				kasa, isPotpisRequired, shema, mailTemplate, cjenik.getSifra());
		return invoicePreviewRacun;
	}

	private SendMailStatus sendInvoiceViaMail(InvoicePreviewRacun invoicePreviewRacun) {
		// The inherited resend flag chooses between resending and a first send; either status then
		// decides racunPrinterFinished.
		if (resend) {
			return invoicePreviewService.reSendClosedInvoice(invoicePreviewRacun);
		} else {
			return invoicePreviewService.sendClosedInvoice(invoicePreviewRacun);
		}
	}

	/**
	 * Returns the pure racun data prepared by the racun printer.
	 * 
	 * @return PureRacunData
	 */
	private PureRacunData createRacunTemplate() {
		try {
			return racunPrinter.getPureRacunData();
		} catch (JRException e) {
			throw new ProcessorException(e);
		}
	}

	private RacunPrinter createRacunPrinter(Racun racun, Kasa kasa) {
		createQRIfNeeded();
		racunPrinter.setRacun(racun);
		racunPrinter.setKasa(kasa);
		racunPrinter.setPotpisRequired(isPotpisRequired);
		return racunPrinter;
	}

	/**
	 * A QR code is requested only when no early return applies: application.isAtFiskalizacija() is
	 * false, fiskalizacija is applied on the kasa, the kasa's system is not SI, the racun is not
	 * an accompanying document, and it has no QR image yet.
	 */
	private void createQRIfNeeded() {
		if (application.isAtFiskalizacija()) {
			return;
		}
		if (!kasa.isFiskalizacijaPrimjenjena()) {
			return;
		}
		if (OznakaFiskalnogSustava.SI.name().equals(
				kasa.getOznakaFiskalnogSustava())) {
			return;
		}
		if (racun.isPrateciDokument()) {
			return;
		}
		if (racun.getQrImage() == null) {
			try {
				// The request has only the racun, the kasa and the racun's date and time filled
				// in. The decoded QR bytes are set on the racun but reach the database only if
				// saveBrojIspisaRacuna later saves it.
				FiskalniRacun fiskalniRacun = FiskalniRacunSIFactory
						.getFactory().buildPretectedIdRequest(null, racun,
								kasa, null, null, null, racun.getDatumVrijeme());
				IIIFiskalResponse response = fiskalClient
						.posaljiFiskalniRacun(fiskalniRacun);
				racun.setQrImage(Base64.decodeBase64(response.getQrCode()));
			} catch (IIIFiskalException e) {
				throw new ProcessorException(e.getMessage());
			}
		}
	}

	/**
	 * Save broj Ispisa of the racun if racun is printed.
	 */
	private void saveBrojIspisaRacuna() {
		if (!racunPrinterFinished) {
			return;
		}
		// The count is set to 1 rather than incremented, so a resent invoice still records a
		// single print.
		racun.setBrojIspisa(1);
		racunService.save(racun);
	}

	@Override
	public void setRacunPrinter(RacunPrinter racunPrinter) {
		this.racunPrinter = racunPrinter;

	}

	/**
	 * @return RacunService
	 */
	@Override
	public RacunService getRacunService() {
		return racunService;
	}

	/**
	 * @param racunService
	 *            RacunService
	 */
	@Override
	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	@Override
	public void setFiskalClient(IIIFiskalClient fiskalClient) {
		this.fiskalClient = fiskalClient;
	}

	public void setInvoicePreviewService(
			InvoicePreviewService invoicePreviewService) {
		this.invoicePreviewService = invoicePreviewService;
	}

	@Override
	public void setPotpisRequired(boolean isPotpisRequired) {
		this.isPotpisRequired = isPotpisRequired;
	}

	@Override
	public boolean isRacunPrinterFinished() {
		return racunPrinterFinished;
	}

	@Override
	public void setApplication(KagApplication application) {
		this.application = application;
	}


	@Override
	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}
}
