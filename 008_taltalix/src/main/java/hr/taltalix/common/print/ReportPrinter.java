package hr.taltalix.common.print;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

/**
 * Ispisivac izvjestaja na pisac.
 */
public class ReportPrinter {
	/** LOG. */
	private static final Log LOG = LogFactory.getLog(ReportPrinter.class);
	
	/** Ime pisaca. */
	private String printerName = null;
	/** PrinterInterfaceMode. */
	private PrinterInterfaceMode printerInterfaceMode = PrinterInterfaceMode.DRIVER_MODE;
	/** PrinterMode. */
	private PrinterMode printerMode = PrinterMode.GRAPHIC_MODE;
	/** Broj pokusaja ispisivanja. */
	private int retries = 10;
	/** Podaci za ispisivanje teksta. */
	private TextPrinterSetup textPrinterSetup;
	/** Ako je instanca visedretvena. */
	private boolean multiThreadSupported = true;
	/** Tip printera */
	private String printerType = "80";
	
	/**
	 * Setter za ime printera.
	 * @param printerName ime printera.
	 */
	public void setPrinterName(String printerName) {
		// Null is rejected here and again in print, because getPrintService compares against this
		// name without a null check.
		Assert.notNull(printerName);
		
		this.printerName = printerName;
	}
	
	/**
	 * Getter za ime printera.
	 * @return ime printera.
	 */
	public String getPrinterName() {
		return printerName;
	}
	
	/**
	 * Vraca broj pokusaja ispisivanja.
	 * @return broj pokusaja ispisivanja.
	 */
	public int getRetries() {
		return retries;
	}

	/**
	 * Setter za broj pokusaja ispisivanja.
	 * @param retries broj pokusaja ispisivanja.
	 */
	public void setRetries(int retries) {
		this.retries = retries;
	}

	/**
	 * Vraca PrinterInterfaceMode.
	 * @return PrinterInterfaceMode.
	 */
	public PrinterInterfaceMode getPrinterInterfaceMode() {
		return printerInterfaceMode;
	}
	
	/**
	 * Setter za PrinterInterfaceMode.
	 * @param printerInterfaceMode PrinterInterfaceMode.
	 */
	public void setPrinterInterfaceMode(PrinterInterfaceMode printerInterfaceMode) {
		this.printerInterfaceMode = printerInterfaceMode;
	}
	
	/**
	 * Vraca PrinterMode.
	 * @return PrinterMode.
	 */
	public PrinterMode getPrinterMode() {
		return printerMode;
	}
	
	/**
	 * Setter za PrinterMode.
	 * @param printerMode PrinterMode.
	 */
	public void setPrinterMode(PrinterMode printerMode) {
		this.printerMode = printerMode;
	}
	
	/**
	 * Ispisuje izvjestaj.
	 * @param printable izvjestaj koji se ispisuje.
	 */
	public void print(final Printable printable) throws PrinterException {
		Assert.notNull(printerName);
		// In threaded mode print returns before printing finishes. Exceptions thrown in the thread
		// go to the handler copied below, not to the caller.
		if (isMultiThreadSupported()) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					actualPrint(printable);
				}
			}, "ReportPrinter");
			// The new thread reports uncaught exceptions through the same handler as the calling
			// thread. If none was set there, the calling thread's group acts as the handler.
			thread.setUncaughtExceptionHandler(Thread.currentThread().getUncaughtExceptionHandler());
			thread.start();
		} else {
			actualPrint(printable);
		}
	}
	
	/**
	 * Ispisuje.
	 * @param printable izvjestaj koji se ispisuje.
	 */
	private void actualPrint(Printable printable) {
		// Direct mode goes through the spooler and is never retried. Without text content or a
		// TextPrinterSetup, it falls back to the driver path below.
		if (printerInterfaceMode.equals(PrinterInterfaceMode.DIRECT_MODE)
			&& (null != printable.getTextReportContent(printerName, printerType))
			&& (null != getTextPrinterSetup())
			) {
			TextPrintSpooler.getInstance().addJob(createJob(printable));
			return;
		}
		// Makes up to retries attempts, with a one second pause after each failure, including the
		// last. With the default 10, a printer that always fails blocks for about 10 seconds plus
		// the attempts. A value of 0 or less prints nothing. After the last failure its exception is
		// thrown as a PrinterException.
		int i = 0;
		Exception lastException = null;
		while (i < this.retries) {
			try {
				printViaPrintDriver(printable);
				return;
			} catch (Exception e) {
				lastException = e;
				if (LOG.isErrorEnabled()) {
					LOG.error(e.getMessage(), e);
				}
			}
			try {
				// An interrupt is only logged; the loop keeps going.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				LOG.warn(e.getMessage(), e);
			}
			i++;
		}
		if (null != lastException) {
			throw new PrinterException(lastException);
		}
	}
	
	/**
	 * Kreira Job iz Printable objekta.
	 * @param printable Printable objekt.
	 * @return Job.
	 */
	public Job createJob(Printable printable) {
		try {
			// Any failure, including a checked one, surfaces as an unchecked RuntimeException.
			return new Job(printerName, getTextPrinterSetup(),
				printable.getTextReportContent(printerName, printerType));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Vraca podatke za ispisivanje teksta.
	 * @return podaci za ispisivanje teksta.
	 */
	private TextPrinterSetup getTextPrinterSetup() {
		return textPrinterSetup;
	}
	
	/**
	 * Setter za TextPrinterSetup.
	 * @param textPrinterSetup TextPrinterSetup.
	 */
	public void setTextPrinterSetup(TextPrinterSetup textPrinterSetup) {
		this.textPrinterSetup = textPrinterSetup;
	}
	
	/**
	 * Ispisuje na default pisac.
	 * @param printable izvjestaj koji se ispisuje.
	 */
	private void printViaPrintDriver(Printable printable) {
		// Text mode needs both text content and a TextPrinterSetup; otherwise the Jasper report is
		// printed, even in text mode.
		if (printerMode.equals(PrinterMode.TEXT_MODE)
			&& (null != printable.getTextReportContent(printerName, printerType))
			&& (null != getTextPrinterSetup())
			) {
			printTextReportViaPrintDriver(createJob(printable));
		} else {
			printJasperReport(printable);
		}
	}

	/**
	 * Ispisuje na default pisac.
	 * @param printable izvjestaj koji se ispisuje.
	 * @param job Job za ispisivanje.
	 */
	public void printViaPrintDriver(Printable printable, Job job) {
		// Uses the configured mode; the three-argument form lets the caller choose it.
		printViaPrintDriver(printerMode.equals(PrinterMode.TEXT_MODE), printable, job);
	}
	
	/**
	 * Ispisuje na default pisac.
	 * @param textMode textMode.
	 * @param printable izvjestaj koji se ispisuje.
	 * @param job Job za ispisivanje.
	 */
	public void printViaPrintDriver(boolean textMode, Printable printable, Job job) {
		if (textMode
			&& (null != printable.getTextReportContent(printerName, printerType))
			&& (null != getTextPrinterSetup())
			) {
			printTextReportViaPrintDriver(job);
		} else {
			printJasperReport(printable);
		}
	}
	
	/**
	 * Ispisuje text report na default pisac.
	 * @param job Job za ispisivanje.
	 */
	private void printTextReportViaPrintDriver(Job job) {
		InputStream inputStream = null;
		try {
			inputStream = getInputStream(job);
			printInputStream(inputStream);
		} catch (Exception e) {
			if (LOG.isErrorEnabled()) {
				LOG.error(e.getMessage(), e);
			}
			throw new PrinterException(e);
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// namerno ignorirano
				}
			}
		}
	}
	
	/**
	 * Vraca InputStream za zadani Job.
	 * @param job Job za ispisivanje.
	 * @return InputStream.
	 * @throws IOException u slucaju greske.
	 */
	private InputStream getInputStream(Job job) throws IOException {
		StringWriter writer = null;
		try {
			writer = new StringWriter();
			// Closing a StringWriter has no effect, so toString still returns the full text
			// afterwards.
			TextPrintSpooler.fillPagableOutputStream(job, writer);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		// Only cp852 is encoded explicitly. Any other code page uses the platform default charset.
		if("cp852".equals(job.getCodePage())) {
			return new ByteArrayInputStream(writer.toString().getBytes("cp852"));
		}
		return new ByteArrayInputStream(writer.toString().getBytes());
	}

	/**
	 * Ispisuje InputStream na default pisac.
	 * @param inputStream InputStream za ispisivanje.
	 * @throws PrintException u slucaju greske.
	 */
	private void printInputStream(InputStream inputStream) throws PrintException {
		HashPrintRequestAttributeSet hashPrintRequestAttributeSet = new HashPrintRequestAttributeSet();

		// Plain text in the host encoding is tried first. AUTOSENSE is the fallback when the named
		// printer does not offer it.
		DocFlavor.INPUT_STREAM docFlavor = DocFlavor.INPUT_STREAM.TEXT_PLAIN_HOST;
		PrintService service = getPrintService(docFlavor);
		if (null == service) {
			docFlavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
			service = getPrintService(docFlavor);
		}
		// Returning here throws nothing, so actualPrint counts the attempt as done and does not
		// retry.
		if (null == service) {
			LOG.fatal("No print job available!");
			return;
		}
		DocPrintJob printJob = service.createPrintJob();
		HashDocAttributeSet hashDocAttributeSet = new HashDocAttributeSet();
		Doc doc = new SimpleDoc(inputStream, docFlavor, hashDocAttributeSet);
		printJob.print(doc, hashPrintRequestAttributeSet);
	}
	
	/**
	 * Ispisuje JaspeReport na default pisac.
	 * @param printable izvjestaj koji se ispisuje.
	 */
	private void printJasperReport(Printable printable) {
		try {
			JasperPrint jasperPrint = printable.getJasperPrint();
			DocFlavor docFlavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
			HashPrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
			PrintServiceAttributeSet printServiceAttributeSet = new HashPrintServiceAttributeSet();

			PrintService service = getPrintService(docFlavor);
			// With no matching printer, the report is dropped without an exception, so no retry
			// follows.
			if (null == service) {
				return;
			}
			// Passing the printer name makes the exporter use this service rather than the default
			// printer.
			printServiceAttributeSet.add(service.getAttribute(PrinterName.class));
			JRExporter exporter = new JRPrintServiceExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET,
					printServiceAttributeSet);
			exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET,
					printRequestAttributeSet);
			// Both dialogs are off so printing runs without user input, including on the
			// background thread.
			exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
			exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE);
			exporter.exportReport();
		} catch (Exception e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("Error printing report: " + printable.getName() + " on printer: " + printerName, e);
			}
			throw new PrinterException(e);
		}
	}

	/**
	 * Vraca PrintService na osnovu zadanog DocFlavor-a.
	 * @param docFlavor DocFlavor.
	 * @return PrintService.
	 */
	protected PrintService getPrintService(DocFlavor docFlavor) {
		PrintService[] printServices = PrintServiceLookup.lookupPrintServices(docFlavor, null);
		for (int i = 0; i < printServices.length; i++) {
			PrintService service = printServices[i];
			// Names match case-insensitively, e.g. "office 1" finds "OFFICE 1". Only the first
			// match is used.
			if (service.getName().toUpperCase().equals(printerName.toUpperCase())) {
				return service;
			}
		}
		return null;
	}

	/**
	 * Vraca 'true', ako je multi thread podrzan.
	 * @return 'true', ako je multi thread podrzan.
	 */
	public boolean isMultiThreadSupported() {
		return multiThreadSupported;
	}

	/**
	 * Setter za multi thread podrzanost.
	 * @param multiThreadSupported multi thread podrzanost.
	 */
	public void setMultiThreadSupported(boolean multiThreadSupported) {
		this.multiThreadSupported = multiThreadSupported;
	}

	/**
	 * Setter za tip pisaca
	 * @param printerType
	 */
	public void setPrinterType(String printerType) {
		this.printerType = printerType;
	}
}
