/*
 * Prints a Printable on a named printer by one of three routes: as a text job sent to
 * TextPrintSpooler, as text bytes sent through the system print service, or as a JasperReports
 * document exported to that service. The print method takes the route on a new thread or on the
 * caller's thread, depending on multiThreadSupported. actualPrint makes the choice. It sends the
 * job to the spooler only when the text is non-empty, the interface mode is DIRECT_MODE and a
 * TextPrinterSetup is set. Every other case goes through the driver with retries. printerName must
 * be set before print is called. The printer and mode settings are plain fields with no locking.
 */
package hr.taltalix.common.print;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PrinterName;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

public class ReportPrinter {

	private static final Log LOG = LogFactory.getLog(ReportPrinter.class);

	private String printerName = null;
	private PrinterInterfaceMode printerInterfaceMode = PrinterInterfaceMode.DRIVER_MODE;
	private PrinterMode printerMode = PrinterMode.GRAPHIC_MODE;
	/**
	 * Number of driver attempts. At zero or below, the loop in actualPrint never runs and nothing
	 * is printed.
	 */
	private int retries = 10;
	private TextPrinterSetup textPrinterSetup;
	private boolean multiThreadSupported = true;
	/**
	 * Passed unchanged to Printable.getTextReportContent together with the printer name.
	 */
	private String printerType = "80";

	public void setPrinterName(String printerName) {
		Assert.notNull(printerName);
		this.printerName = printerName;
	}

	public String getPrinterName() {
		return printerName;
	}

	public int getRetries() {
		return retries;
	}

    public void setRetries(int retries) {
		this.retries = retries;
	}

	public PrinterInterfaceMode getPrinterInterfaceMode() {
		return printerInterfaceMode;
	}

	public void setPrinterInterfaceMode(PrinterInterfaceMode printerInterfaceMode) {
		this.printerInterfaceMode = printerInterfaceMode;
	}

	public PrinterMode getPrinterMode() {
		return printerMode;
	}

	public void setPrinterMode(PrinterMode printerMode) {
		this.printerMode = printerMode;
	}

	/**
	 * With threading on, this returns before printing starts. Errors on that thread go to the
	 * calling thread's uncaught-exception handler, not to this caller.
	 */
	public void print(Printable printable) throws PrinterException {
		Assert.notNull(printerName);

		if (isMultiThreadSupported()) {
			Thread t = new Thread(() -> actualPrint(printable), "ReportPrinter");
			t.setUncaughtExceptionHandler(Thread.currentThread().getUncaughtExceptionHandler());
			t.start();
		}
		else {
			actualPrint(printable);
		}
	}
	
	private void actualPrint(Printable printable) {
		String textReportContent = ((Printable)printable).getTextReportContent(printerName, printerType);
		// Any one of the four conditions sends the job down the driver path. For example,
		// non-empty text in DIRECT_MODE with no TextPrinterSetup still goes through the driver.
		if (null == textReportContent || textReportContent.isEmpty() || !printerInterfaceMode.equals(PrinterInterfaceMode.DIRECT_MODE) || null == getTextPrinterSetup()) {
			// print via print driver
			for (int brojac = 0; brojac < retries; brojac++) {
				// A normal return counts as success and ends the loop. Any exception is logged,
				// followed by a one-second pause and another attempt, up to retries attempts.
				try {
					printViaPrintDriver(printable, textReportContent);
					break;
				} catch (Exception e) {
					if (LOG.isErrorEnabled())
						LOG.error(e.getMessage(), e);
					try {
						// na InterruptedException se nista posebno ne radi
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						LOG.warn(e1.getMessage(), e1);
					}
				}
			}
		} else {
			// print via PrintSpooler
			TextPrintSpooler tps = TextPrintSpooler.getInstance();
			tps.addJob(createJob(printable, textReportContent));
		}
	}

    /**
     * Builds the job from the current printer name and setup. A failure such as a missing setup
     * comes out as an unchecked RuntimeException.
     */
    public Job createJob(Printable printable, String textReportContent) {
		try {
			return new Job(printerName, getTextPrinterSetup(), textReportContent);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * Fetches the text itself. Empty text gives an empty Job. Null text fails at isEmpty, and that
     * failure is wrapped in RuntimeException like any other.
     */
    public Job createJob(Printable printable) {
        try {
			String textReportContent = ((Printable)printable).getTextReportContent(printerName, printerType);
			if (!textReportContent.isEmpty())
				return new Job(printerName, getTextPrinterSetup(), textReportContent);
			else
				return new Job();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

	private TextPrinterSetup getTextPrinterSetup() {
		return textPrinterSetup;
	}

	public void setTextPrinterSetup(TextPrinterSetup textPrinterSetup) {
		this.textPrinterSetup = textPrinterSetup;
	}

	private void printViaPrintDriver(Printable printable, String textReportContent) {
		// Null or empty text prints the Jasper report on this path.
		if (null != textReportContent && !textReportContent.isEmpty()) {
			// Text goes through the driver only in TEXT_MODE with a setup. GRAPHIC_MODE, the
			// default, prints the Jasper report even when text exists.
			if (printerMode.equals(PrinterMode.TEXT_MODE) && null != getTextPrinterSetup()) {
				printTextReportViaPrintDriver(createJob(printable, textReportContent));
			} else {
				printJasperReport(printable);
			}
		} else {
			printJasperReport(printable);
		}
	}

    public void printViaPrintDriver(Printable printable, Job job) {
        printViaPrintDriver(printerMode.equals(PrinterMode.TEXT_MODE), printable, job);
    }

    /**
     * The text is fetched only to check it for null. Null text prints nothing, and the given job
     * is used as is, not rebuilt from that text.
     */
    public void printViaPrintDriver(boolean textReportMode, Printable printable, Job job) {
        String textReportContent = printable.getTextReportContent(printerName, printerType);
		if (null != textReportContent) {
			if (textReportMode && null != getTextPrinterSetup()) {
				printTextReportViaPrintDriver(job);
			} else {
				printJasperReport(printable);
			}
		}
    }

    /**
     * PrinterException is thrown here without a throws clause, so it is unchecked. That lets the
     * retry loop in actualPrint catch it. The stream is closed whether or not printing succeeds.
     */
    private void printTextReportViaPrintDriver(Job job) {
		InputStream is = null;
        try {
            is = getInputStream(job);
			printInputStream(is);
		} catch (Exception e) {
			if (LOG.isErrorEnabled())
				LOG.error(e.getMessage(), e);
			throw new PrinterException(e);
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					LOG.error(e.getMessage(), e);
				}
			}
		}
	}

    /**
     * The TextPrinter output is closed by try-with-resources before the file is reopened for
     * reading, so all bytes written by fillPagableOutputStream are in place. The port string
     * returned by TextPrinter is used as a file path.
     */
    private InputStream getInputStream(Job j) throws IOException {
        TextPrinter textPrinter = TextPrinter.getInstance();
        try (DataOutputStream out = textPrinter.create(j.getPort())) {
            TextPrintSpooler.fillPagableOutputStream(j, out);
        }
        String port = textPrinter.getPort();
        return Files.newInputStream(Paths.get(port));
    }

    /**
     * The host-encoded plain-text flavor is tried first and AUTOSENSE second. If neither matches
     * the named printer, the method logs and returns normally, so the retry loop treats the
     * attempt as done.
     */
    private void printInputStream(InputStream is) throws PrintException {
        PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
		DocFlavor flavor = DocFlavor.INPUT_STREAM.TEXT_PLAIN_HOST;
		javax.print.PrintService printService = getPrintService(flavor);
		if (null == printService) {
			flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
			printService = getPrintService(flavor);
		}
		if (null == printService) {
			LOG.fatal("No print job available!");
			return;
		}

		DocPrintJob job = printService.createPrintJob();
		DocAttributeSet das = new HashDocAttributeSet();
		Doc doc = new SimpleDoc(is, flavor, das);
		job.print(doc, pras);
	}
	
	/**
	 * A missing print service only logs a warning and returns, so no retry follows. Exceptions
	 * from building or exporting the report are logged with the report and printer names and
	 * rethrown as PrinterException.
	 */
	private void printJasperReport(Printable printable) {
		try {
			JasperPrint jasperPrint = printable.getJasperPrint();
			DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;

			PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
			PrintServiceAttributeSet pset = new HashPrintServiceAttributeSet();
			javax.print.PrintService printService = getPrintService(flavor);
			if (null == printService) {
				LOG.warn("Warning printService ==null ");
				return;
			}

			// Passing the printer name as a service attribute makes the exporter pick the same
			// service that was found here.
			pset.add(printService.getAttribute(PrinterName.class));

			/*
			 * PODESAVANJA vazna za ispis: A2 format sa odgovarajucom
			 * povrsinom ispisa
			 */
			aset.add(MediaSizeName.ISO_A2);
			aset.add(new MediaPrintableArea(
					0,
					0,
					698,
					1800,
					Size2DSyntax.INCH));

			SimplePrintServiceExporterConfiguration configuration = new SimplePrintServiceExporterConfiguration();
			// Both dialogs are turned off so printing runs without user interaction, including on
			// the background thread.
			configuration.setDisplayPrintDialog(Boolean.FALSE);
			configuration.setDisplayPageDialog(Boolean.FALSE);

			configuration.setPrintRequestAttributeSet(aset);
			configuration.setPrintServiceAttributeSet(pset);

			JRPrintServiceExporter exporter = new JRPrintServiceExporter();
			exporter.setConfiguration(configuration);
			exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
			exporter.exportReport();
		} catch (Exception e) {
			if (LOG.isErrorEnabled())
				LOG.error("Error printing report: " + printable.getName() + " on printer: " + printerName, e);
			throw new PrinterException(e);
		}
	}

	/**
	 * Matches the full name without regard to case and returns the first match. When printerName
	 * is null, equalsIgnoreCase never matches, so the result is null.
	 */
	protected javax.print.PrintService getPrintService(DocFlavor flavor) {
		javax.print.PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, null);
		for (javax.print.PrintService service : services) {
			if (service.getName().equalsIgnoreCase(printerName))
				return service;
		}
		return null;
	}

    public boolean isMultiThreadSupported() {
        return multiThreadSupported;
    }

    public void setMultiThreadSupported(boolean multiThreadSupported) {
        this.multiThreadSupported = multiThreadSupported;
    }

	public void setPrinterType(String printerType) { this.printerType = printerType; }

	public String getPrinterType() { return printerType; }

}
