/*
 * Issues a pre-invoice (predracun) for the current racun, either by printing it or by sending it
 * to an invoice preview service. checkFinish validates the inputs, and then doProcessorStuff runs.
 * It works out the pre-invoice number and refuses a disallowed reprint. On first issue it stores
 * the number and fiscalizes through a processor bean taken from the Spring context. In print mode
 * it prints brojKopija + 1 copies, saving the racun after each, and then records a LogPrint entry.
 * The racun, kasa and konobar come from the superclass, and the setters inject the collaborators
 * beforehand.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.PaycardService;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.LogPrint;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.persistence.PosLogPrintService;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.invoice_preview.InvoicePreviewDTOFactory;
import hr.taltalix.pos.invoice_preview.InvoicePreviewRacun;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;
import hr.taltalix.pos.orderspanel.InvoicePreviewService;
import hr.taltalix.pos.print.RacunPrinter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class IspisPredracunaProcessorImpl extends AbstractRacunProcessor implements IspisPredracunaProcessor, ApplicationContextAware {

	private static final String SPACER = "-";

	private RacunPrinter racunPrinter;

	/**
	 * Printer specificno za ispis racuna na specifican printer
	 */
	private RacunPrinter postRacunPrinter;
	
	/**
	 * Selects the printer: "Belt printer" or an empty name uses postRacunPrinter, and any other
	 * name is routed through racunPrinter; it is dereferenced on every print, so it must be set
	 * first.
	 */
	private String printerName;
		
	private RacunService racunService;
	
	private PaycardService paycardService;
	
	/**
	 * Extra copies beyond the first: the print loop runs brojKopija + 1 times, so 0 prints once
	 * and 2 prints three times.
	 */
	private int brojKopija;
	
	private StavkaService stavkaService;
	
	private InvoicePreviewService invoicePreviewService;
	
	private boolean isPotpisRequired;
	
	private PosLogPrintService posLogPrintService;
	
	private ApplicationContext applicationContext;
	
	/**
	 * Used both to skip fiscalization when isAtFiskalizacija is true and to supply the schema name
	 * for preview data.
	 */
	private KagApplication application;
	
	

	public IspisPredracunaProcessorImpl() {
		super();
	}
	

	@Override
	protected void checkFinish() throws ProcessorException {
		// Superclass checks run first, then this class additionally requires a selected racun and
		// a kasa that allows input.
		super.checkFinish();
		if (null == racun) {
			throw new ProcessorException(BUNDLE, "error.racun.nijeOdabranNiJedan");
		}
		
		if (!kasa.isDozvoljenUnos()) {
			throw new ProcessorException(BUNDLE, "error.kasa.nijeDozvoljenUnos");
		}
	}


	@Override
	protected void doProcessorStuff() throws ProcessorException {

		// The number depends on whether fiscalization applies and on the device and premises
		// labels, so it is recomputed on each run and compared against the stored one.
		String redniBrojPredracuna = racun.getRedniBrojPredracunaZaIspis(
				kasa.isFiskalizacijaPrimjenjena(),
				kasa.getOznakaNaplatnogUredjaja(),
				kasa.getOznakaPoslovnogProstora());

		if (isZabranjenIspisPredracuna(racun, redniBrojPredracuna)) {
			throw new ProcessorException(BUNDLE,
					"error.racun.nijeDozvoljenPonovniIspisPredracuna");
		}	
		// Only a racun with no earlier pre-invoice prints gets the new number and fiscalization; a
		// failed fiscalization throws here, before anything is printed or saved.
		if(!isDuplikatPredracuna(racun)){
			racun.setPredracunRBR(redniBrojPredracuna);
			fiskaliziraj(racun, konobar, kasa);
		}
		// Preview mode counts one issue regardless of brojKopija, saves once and returns without
		// writing a LogPrint entry.
		if (invoicePreviewService.isEnabled()) {
			racun.incrementPredracunBrojIspisa();
			sendToInvoicePreview(racun, kasa);
			racunService.save(racun);
			return;
		}
		
		/*
		 * podrazumijeva se jedan + kopija1..n
		 */
		for (int i = 0; i <= brojKopija; i++) {
			racun.incrementPredracunBrojIspisa();
			printanje();
		}
		
		// The log entry is marked as original only when getBrojIspisaPredracuna is at most 1 after
		// the loop; otherwise it is marked as a duplicate.
		String napomena = BUNDLE.getString("message.original");
		if (racun.getBrojIspisaPredracuna() > 1) {
			napomena = BUNDLE.getString("message.duplikat");
		}
		LogPrint logPrint = new LogPrint(kasa.getId(),
				racun.getId(),
				racun.getRedniBrojNarudzbe(),
				LogType.PREDRACUN,
				racun.getBrojIspisaPredracuna(),
				konobar.getKonobarPodaci(),
				kasa.getDatum(),
				new Date(),
				racun.getDatumVrijeme(),
				napomena
			);
		// Written only after every copy printed; an exception in any print skips the log entry,
		// though copies already printed were saved.
		posLogPrintService.save(logPrint);
	}
	
	
	private boolean isDuplikatPredracuna(Racun racun) {
		
		// Any earlier pre-invoice print counts as a duplicate, which blocks renumbering and
		// refiscalization.
		if (racun.getBrojIspisaPredracuna() > 0) {	//vec je izdan predracun
			return true;
		}
		
		return false;
	}

	
	private void fiskaliziraj(Racun racun, Konobar konobar, Kasa kasa) {
		
		// Fiscalization is skipped when the application flag is set, when the kasa does not apply
		// fiscalization, or when this is a reprint.
		if(application.isAtFiskalizacija())	return;
		
		if (!kasa.isFiskalizacijaPrimjenjena()) return;
		
		if (isDuplikatPredracuna(racun)) return;
		
		try {
			// pauza od 500 millisekundi prije fiskalizacije
			Thread.sleep(500);
		} catch (InterruptedException e){
			// An interrupted wait aborts the whole pre-invoice with a ProcessorException rather
			// than continuing unfiscalized.
			throw new ProcessorException(BUNDLE, "error.fiskal.threadError", e);
		}
		IIIFiskalResponse fiskalResponse = fiskalizirajRacun(racun, kasa, konobar);
		// An error response stops processing and reports the error code and message; the local
		// error string adds nothing to it.
		if(fiskalResponse.isErrorResponse()){
			String error = "";
			throw new ProcessorException("\n" + fiskalResponse.getSifraGreske()+" "+fiskalResponse.getPoruka()+" "+error);
		}
	}

	private IIIFiskalResponse fiskalizirajRacun(Racun racun, Kasa kasa, Konobar konobar) throws ProcessorException {
		
		// Looked up by bean name on every call, then given kasa, konobar and racun before finish()
		// runs and the response is read back.
		IIIFiskalizacijaRacunaProcessor fiskalizacijaRacunaProcessor = (IIIFiskalizacijaRacunaProcessor) applicationContext.getBean("iiiFiskalizacijaPredracunaProcessor");
		fiskalizacijaRacunaProcessor.setKasa(kasa);
		fiskalizacijaRacunaProcessor.setKonobar(konobar);
		fiskalizacijaRacunaProcessor.setRacun(racun);
		fiskalizacijaRacunaProcessor.finish();
		
		return fiskalizacijaRacunaProcessor.getOdgovor();
	}

	
	/**
	 * doPrint returns without printing in preview mode, but the save still happens.
	 */
	private void printanje() {
		doPrint();
		
		/*
		 * kod predracuna se racun sprema nakon svakog ispisa
		 */
		racunService.save(racun);
	}

	private boolean isZabranjenIspisPredracuna(Racun racun, String redniBrojPredracuna) {
		
		// Rules in order: a racun that is not a pre-invoice is always allowed; a negative print
		// count is forbidden; otherwise reprint is allowed only when the freshly computed number
		// matches the stored one, ignoring case.
		if (!racun.isPredracun()) {
			return false;
		}
		
		if (racun.getPredracunBrojIspisa() < 0) {
			return true;
		}
		
		if (redniBrojPredracuna.compareToIgnoreCase(racun.getPredracunRBR()) == 0) {
			return false;
		}

		return true;
	}

			
	/**
	 * vraca printer za ispis racuna ovisno o odabranom imenu printera<br>
	 * ako odabrano ime nije printer za ispis racuna na specificni printer
	 * vraca obican printer preko printServera
	 * 
	 * @param printerName
	 * @return Racunprinter 
	 */
	private RacunPrinter getRacunPrinter(String printerName) {
		// The belt printer path clears its buffer before reuse; any other name redirects the
		// shared racunPrinter to that printer.
		if (printerName.equalsIgnoreCase("Belt printer") || printerName.isEmpty()) {
			return getPostRacunPrinter(postRacunPrinter);
		} else {
			return getPosRacunPrinter(racunPrinter, printerName);
		}
	}

	private RacunPrinter getPostRacunPrinter(RacunPrinter postRacunPrinter) {
		postRacunPrinter.clearBuffer();
		return postRacunPrinter;
	}


	private RacunPrinter getPosRacunPrinter(RacunPrinter racunPrinter, String printerName) {
		racunPrinter.setPrinterNames(new String[]{printerName});
		return racunPrinter;
	}


	private void doPrint() throws PrinterException {
		try {
			// ako je isPreviewEnebled() onda ne smi nista printat, nista!
			if (invoicePreviewService.isEnabled()) {
				return;
			}
			RacunPrinter concreteRacunPrinter = getRacunPrinter(printerName);
			concreteRacunPrinter.setRacun(racun);
			concreteRacunPrinter.setKasa(kasa);
			concreteRacunPrinter.setPotpisRequired(isPotpisRequired);
			concreteRacunPrinter.print();
		} catch (PrinterException exception) {
			// Printer failures are wrapped so callers only deal with ProcessorException.
			throw new ProcessorException(exception);
		}
	}

	private void sendToInvoicePreview(Racun racun, Kasa kasa) {
		// The preview payload uses only valid items, the linked paycard if any, the total without
		// prepaid, and the application schema.
		List<Stavka> validneStavke = stavkaService.findValidneStavke(racun);
		PayCard paycard = getPaycard(racun, kasa);
		BigDecimal iznosBezPrepaida = racun.getTotalBezPrepaida();
		
		String shema = application.getShema();
		
		InvoicePreviewDTOFactory factory = InvoicePreviewDTOFactory.getINSTANCE();
		InvoicePreviewRacun invoicePreviewRacun = factory.buildInvoicePreviewPredracun(racun, kasa, validneStavke, paycard, iznosBezPrepaida, shema);
				
		//To je suvisno zato sto smo isEnable prije
		invoicePreviewService.isServiceEnabled();
		invoicePreviewService.sendInvocePreview(invoicePreviewRacun);
	}
	
	private PayCard getPaycard(Racun racun, Kasa kasa) {
		final String npCardNumber = racun.getNacinPotrosnjeCard();
		final String prepaidNumber = racun.getPrepaidCard();
		// A consumption-method card takes priority over a prepaid card; with neither present the
		// preview gets a null paycard.
		if(!UtilitiesText.isNullOrEmpty(npCardNumber)) {
			//koristi se uplatna kartica
			return fetchPaycardData(npCardNumber, kasa);
		}
		if(!UtilitiesText.isNullOrEmpty(prepaidNumber)) {
			//koristi se prepaid kartica
			return fetchPaycardData(prepaidNumber, kasa);
		}
		return null;
	}
	
	private PayCard fetchPaycardData(String brojKartice, Kasa kasa) {
		// The lookup is passed null and a zero amount, as this is a data fetch and no charge is
		// made.
		return paycardService.findPayCard(kasa, brojKartice, null, BigDecimal.ZERO);
	}
	
	@Override
	public void setRacunPrinter(RacunPrinter racunPrinter) {
		this.racunPrinter = racunPrinter;
	}

	@Override
	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	@Override
	public void setBrojKopija(int brojKopija) {
		this.brojKopija = brojKopija;
	}

	@Override
	public void setPostRacunPrinter(RacunPrinter postRacunPrinter) {
		this.postRacunPrinter = postRacunPrinter;
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}
	
	public void setInvoicePreviewService(InvoicePreviewService invoicePreviewService) {
		this.invoicePreviewService = invoicePreviewService;
	}
	
	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}
	
	public void setPaycardService(PaycardService paycardService) {
		this.paycardService = paycardService;
	}

	@Override
	public void setPotpisRequired(boolean isPotpisRequired) {
		this.isPotpisRequired = isPotpisRequired;
	}

	/**
	 * Preview-related flags from the interface are ignored by this processor.
	 */
	@Override
	public void setIsDuplikat(boolean isDuplikat) {
		// nebitno za Preview
	}


	@Override
	public void hasToBeSendToInvoicePreview(boolean hasToBeSendToInvoicePreview) {
		// nebitno za Preview
	}
	
	@Override
	public void forcePrintWithoutSignature(boolean forcePrintWithoutSignature) {
		// nebitno za Preview
	}
	
	/**
	 * Always reports the printer as unfinished, and getPureRacunData below always returns null.
	 */
	@Override
	public boolean isRacunPrinterFinished() {
		// nebitno za Preview
		return false;
	}


	@Override
	public InvoicePreviewRacun getPureRacunData() {
		// nebitno
		return null;
	}


	@Override
	public void setResend(boolean resend) {
		
	}
	
	public void setPosLogPrintService(PosLogPrintService posLogPrintService) {
		this.posLogPrintService = posLogPrintService;
	}

	/**
	 * Kept so fiskalizirajRacun can fetch the fiscalization processor bean by name at run time.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	public void setApplication(KagApplication application) {
		this.application = application;
	}
	

}
