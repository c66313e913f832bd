/*
 * Prints a Printable on one named printer, either as text or as the Printable's Jasper report.
 * print checks the name and runs actualPrint on a new thread unless multiThreadSupported is off.
 * actualPrint fetches the text and queues a Job on the TextPrintSpooler singleton when the text is
 * non-empty, the mode is DIRECT_MODE and a setup exists. Otherwise it retries the print-driver
 * path. That path streams text only in TEXT_MODE with a setup and falls back to exporting the
 * Jasper report. Name, modes, setup and printerType must be set before printing; every path reads
 * them.
 */
package hr.taltalix.common.print;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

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

/**
 * Printing Direct / Jasper
 */
public class ReportPrinter {

    private static final Log LOG = LogFactory.getLog(ReportPrinter.class);

    /**
     * Naziv printera
     */
    private String printerName = null;

    /**
     * GDI/DIRECT print
     */
    private PrinterInterfaceMode printerInterfaceMode = PrinterInterfaceMode.DRIVER_MODE;

    /**
     * Printer se koristi u TEXT/GRAPHIC modusu
     */
    private PrinterMode printerMode = PrinterMode.GRAPHIC_MODE;

    /**
     * Broj ponovnih pokusaja printanja
     */
    private int retries = 10;

    /**
     * While null, actualPrint never spools and the driver path always falls back to the Jasper
     * report.
     */
    private TextPrinterSetup textPrinterSetup;

    /**
     * True by default: each print call returns at once, and a PrinterException goes to the
     * uncaught-exception handler copied from the calling thread instead of to the caller.
     */
    private boolean multiThreadSupported = true;

    /**
     * Passed with printerName to every getTextReportContent call, so the Printable can shape its
     * text per printer type.
     */
    private String printerType = "80";

    /**
     * Spring's Assert.notNull rejects null with IllegalArgumentException, so the name can never be
     * reset to null.
     */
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

    /**
     * Zero or a negative value makes actualPrint skip the driver path entirely, printing nothing
     * and throwing nothing.
     */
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
     * The null check runs on the calling thread, so a missing printer name fails here even when
     * printing itself is asynchronous.
     */
    public void print(Printable printable) throws PrinterException {
        Assert.notNull(printerName);
        if (isMultiThreadSupported()) {
            // The thread is neither kept nor joined, so the caller cannot learn when or whether
            // printing finished.
            Thread thread = new Thread(() -> actualPrint(printable), "ReportPrinter");
            thread.setUncaughtExceptionHandler(Thread.currentThread().getUncaughtExceptionHandler());
            thread.start();
        } else {
            actualPrint(printable);
        }
    }


    /**
     * errorSlip makes every driver-path attempt print two copies; the spooler path still queues a
     * single job.
     */
    public void print(Printable printable, boolean errorSlip) throws PrinterException {
        Assert.notNull(printerName);
        if (isMultiThreadSupported()) {
            Thread thread = new Thread(() -> actualPrint(printable, errorSlip), "ReportPrinter");
            thread.setUncaughtExceptionHandler(Thread.currentThread().getUncaughtExceptionHandler());
            thread.start();
        } else {
            actualPrint(printable, errorSlip);
        }
    }


    private void actualPrint(Printable printable) throws PrinterException {
        String textReportContent = printable.getTextReportContent(printerName, printerType);
        // Only DIRECT_MODE with non-empty text and a setup reaches the spooler; every other
        // combination takes the driver loop.
        if (null == textReportContent || textReportContent.isEmpty() ||
                !printerInterfaceMode.equals(PrinterInterfaceMode.DIRECT_MODE) || null == getTextPrinterSetup()) {
            // Up to retries attempts with a 1 s pause after each failure. When all fail the last
            // error is thrown as a PrinterException. A null or empty text prints the Jasper report.
            int brojac = 0;
            Exception lastException = null;
            while (brojac < retries) {
                try {
                    printViaPrintDriver(printable, textReportContent);
                    return;
                } catch (Exception e) {
                    lastException = e;
                    if (LOG.isErrorEnabled()) {
                        LOG.error(e.getMessage(), e);
                    }
                    try {
                        // The pause follows every failure, including the last one, so with the
                        // default 10 retries a printer that always fails holds this thread about
                        // 10 s before the exception.
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        // The interrupt is only logged, its flag stays cleared and the loop moves
                        // on to the next attempt.
                        LOG.warn(e1.getMessage(), e1);
                    }
                    brojac++;
                }
            }
            // Reached only after every attempt failed, so lastException is non-null whenever
            // retries is positive.
            if (null != lastException) {
                throw new PrinterException(lastException);
            }
        } else {
            // No retry loop wraps this call; the method returns as soon as addJob returns.
            TextPrintSpooler tps = TextPrintSpooler.getInstance();
            tps.addJob(createJob(printable, textReportContent));
        }
    }

    /**
     * Same routing and retry loop as the one-argument version. Because an attempt covers both
     * copies, a failure on the second copy reprints the first one on the next try.
     */
    private void actualPrint(Printable printable, boolean errorSlip) throws PrinterException {
        String textReportContent = printable.getTextReportContent(printerName, printerType);
        if (null == textReportContent || textReportContent.isEmpty() ||
                !printerInterfaceMode.equals(PrinterInterfaceMode.DIRECT_MODE) || null == getTextPrinterSetup()) {
            int brojac = 0;
            Exception lastException = null;
            while (brojac < retries) {
                try {
                    printViaPrintDriver(printable, textReportContent, errorSlip);
                    return;
                } catch (Exception e) {
                    lastException = e;
                    if (LOG.isErrorEnabled()) {
                        LOG.error(e.getMessage(), e);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        LOG.warn(e1.getMessage(), e1);
                    }
                    brojac++;
                }
            }
            if (null != lastException) {
                throw new PrinterException(lastException);
            }
        } else {
            TextPrintSpooler tps = TextPrintSpooler.getInstance();
            tps.addJob(createJob(printable, textReportContent));
        }
    }

    /**
     * Builds the Job without queuing or printing it; any constructor failure, such as a null
     * setup, is rethrown as RuntimeException.
     */
    public Job createJob(Printable printable, String textReportContent) {
        Job job;
        try {
            job = new Job(printerName, getTextPrinterSetup(), textReportContent, printable.isInfoPrint());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return job;
    }

    /**
     * A null text throws NullPointerException, rethrown as RuntimeException. An empty text yields
     * a bare Job with no printer settings and no text.
     */
    public Job createJob(Printable printable) {
        Job job;
        try {
            String textReportContent = printable.getTextReportContent(printerName, printerType);
            if (!textReportContent.isEmpty()) {
                job = new Job(printerName, getTextPrinterSetup(), textReportContent, printable.isInfoPrint());
            } else {
                job = new Job();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return job;
    }

    private TextPrinterSetup getTextPrinterSetup() {
        return textPrinterSetup;
    }

    public void setTextPrinterSetup(TextPrinterSetup textPrinterSetup) {
        this.textPrinterSetup = textPrinterSetup;
    }

    /**
     * Runs once per attempt from actualPrint's loop; any exception thrown here, including
     * PrinterException, leads to another attempt.
     */
    private void printViaPrintDriver(Printable printable, String textReportContent) {
        if (null != textReportContent && !textReportContent.isEmpty()) {
            // Text output needs both TEXT_MODE and a setup; otherwise, as without a text, the
            // Jasper report prints.
            if (printerMode.equals(PrinterMode.TEXT_MODE) && null != getTextPrinterSetup()) {
                printTextReportViaPrintDriver(createJob(printable, textReportContent));
            } else {
                printJasperReport(printable);
            }
        } else {
            printJasperReport(printable);
        }
    }

    /**
     * In TEXT_MODE with a setup, errorSlip builds and sends two separate Jobs in sequence, giving
     * two copies; the Jasper fallback receives errorSlip to do the same.
     */
    private void printViaPrintDriver(Printable printable, String textReportContent, boolean errorSlip) {
        if (null != textReportContent && !textReportContent.isEmpty()) {
            if (printerMode.equals(PrinterMode.TEXT_MODE) && null != getTextPrinterSetup()) {
                if (errorSlip) {
                    printTextReportViaPrintDriver(createJob(printable, textReportContent));
                }
                printTextReportViaPrintDriver(createJob(printable, textReportContent));
            } else {
                printJasperReport(printable, errorSlip);
            }
        } else {
            printJasperReport(printable, errorSlip);
        }
    }

    /**
     * Metoda za ispis
     */
    public void printViaPrintDriver(Printable printable, Job job) {
        // Equivalent to the three-argument overload with textReportMode true exactly when
        // printerMode is TEXT_MODE.
        printViaPrintDriver(printerMode.equals(PrinterMode.TEXT_MODE), printable, job);
    }

    /**
     * The fetched text serves only as a null check: null prints nothing, empty text still prints,
     * and the given job is printed rather than one built from the text.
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
     * Any failure while building or sending the stream is logged and rethrown as PrinterException;
     * a stream that was created is closed either way.
     */
    private void printTextReportViaPrintDriver(Job job) {
        InputStream is = null;
        try {
            is = getInputStream(job);
            printInputStream(is);
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(e.getMessage(), e);
            }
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
     * Dohvat input streama s tekstualnim ispisom zadanog joba
     */
    private InputStream getInputStream(Job job) throws IOException {
        // Buffers the whole job in memory, starting at 64 KiB and growing as needed, so the bytes
        // TextPrintSpooler.fillPagableOutputStream writes are sent through the driver unchanged.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(64 * 1024);
        // Closing the DataOutputStream also closes the ByteArrayOutputStream, which has no effect
        // there, so toByteArray still works afterwards.
        try (DataOutputStream out = new DataOutputStream(baos)) {
            TextPrintSpooler.fillPagableOutputStream(job, out);
            out.flush();
        }
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Metoda za ispis reporta
     */
    private void printInputStream(InputStream is) throws PrintException {
        PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
        // Host-encoded plain text is tried first, then AUTOSENSE, where the service determines the
        // data format itself.
        DocFlavor flavor = DocFlavor.INPUT_STREAM.TEXT_PLAIN_HOST;
        javax.print.PrintService printService = getPrintService(flavor);
        if (null == printService) {
            flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
            printService = getPrintService(flavor);
        }
        // When neither flavor finds a service with this name, the job is dropped after a log entry
        // and no exception is thrown, so actualPrint counts the attempt as a success.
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
     * Paper is set to ISO A2 with a fixed printable area, and both dialogs are disabled so the
     * export runs without user interaction.
     */
    private void printJasperReport(Printable printable) {
        try {
            JasperPrint jasperPrint = printable.getJasperPrint();
            DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
            PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
            PrintServiceAttributeSet pset = new HashPrintServiceAttributeSet();
            javax.print.PrintService printService = getPrintService(flavor);
            // As with text printing, a missing service only logs a warning and returns, which ends
            // the retry loop as if printing succeeded.
            if (null == printService) {
                LOG.warn("Warning printService ==null ");
                return;
            }
            // The service's PrinterName attribute points the exporter at the same printer that
            // getPrintService found.
            pset.add(printService.getAttribute(PrinterName.class));
            aset.add(MediaSizeName.ISO_A2);
            aset.add(new MediaPrintableArea(0, 0, 698, 1800, 25400));
            SimplePrintServiceExporterConfiguration configuration = new SimplePrintServiceExporterConfiguration();
            configuration.setDisplayPrintDialog(Boolean.FALSE);
            configuration.setDisplayPageDialog(Boolean.FALSE);
            configuration.setPrintRequestAttributeSet(aset);
            configuration.setPrintServiceAttributeSet(pset);
            JRPrintServiceExporter exporter = new JRPrintServiceExporter();
            exporter.setConfiguration(configuration);
            exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
            exporter.exportReport();
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Error printing report: " + printable.getName() + " on printer: " + printerName, e);
            }
            throw new PrinterException(e);
        }
    }
    private void printJasperReport(Printable printable, boolean errorSlip) {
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
            pset.add(printService.getAttribute(PrinterName.class));
            aset.add(MediaSizeName.ISO_A2);
            aset.add(new MediaPrintableArea(0, 0, 698, 1800, 25400));
            SimplePrintServiceExporterConfiguration configuration = new SimplePrintServiceExporterConfiguration();
            configuration.setDisplayPrintDialog(Boolean.FALSE);
            configuration.setDisplayPageDialog(Boolean.FALSE);
            configuration.setPrintRequestAttributeSet(aset);
            configuration.setPrintServiceAttributeSet(pset);
            JRPrintServiceExporter exporter = new JRPrintServiceExporter();
            exporter.setConfiguration(configuration);
            exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
            exporter.exportReport();
            // The second export reuses the same exporter and input, giving a second copy; if it
            // fails, the whole attempt fails after the first copy has printed.
            if (errorSlip) {
                exporter.exportReport();
            }
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Error printing report: " + printable.getName() + " on printer: " + printerName, e);
            }
            throw new PrinterException(e);
        }
    }

    /**
     * Dohvat handlea - servisa za zadani flavor
     */
    protected javax.print.PrintService getPrintService(DocFlavor flavor) {
        // Lists the services that support the flavor and returns the first whose name matches
        // printerName ignoring case, or null. A null printerName matches none, since
        // equalsIgnoreCase(null) is false.
        javax.print.PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, null);
        for (javax.print.PrintService service : services) {
            if (service.getName().equalsIgnoreCase(printerName)) {
                return service;
            }
        }
        return null;
    }

    public boolean isMultiThreadSupported() {
        return multiThreadSupported;
    }

    /**
     * Setting false makes print block until printing is done and lets PrinterException reach the
     * caller.
     */
    public void setMultiThreadSupported(boolean multiThreadSupported) {
        this.multiThreadSupported = multiThreadSupported;
    }

    public void setPrinterType(String printerType) {
        this.printerType = printerType;
    }

    public String getPrinterType() {
        return printerType;
    }

}
