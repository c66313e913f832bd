/*
 * Serializable print job holding a printer name, the report text and a copy of the printer's
 * control-code settings. The three-argument constructor reads every setting out of a
 * TextPrinterSetup through loadPrinterData. The four-argument one then adds the infoPrint flag,
 * which only changes what getPort returns. The empty constructor leaves every setting at null,
 * false or 0. jobFilename is never set by any constructor and must be set separately; toString
 * reports only that name. Every getter returns the stored array itself, so callers share it with
 * the job.
 */
package hr.taltalix.common.print;

import java.io.Serializable;

public class Job implements Serializable {

    private static final long serialVersionUID = 4330107427947434763L;

    /**
     * Naziv printera
     */
    private String printerName;

    /**
     * Text reporta
     */
    private String textReport;

    /**
     * Naziv datoteke koja sadrzava zapis koji se treba ispisati
     */
    private String jobFilename;

    /**
     * Port na koji je spojen printer
     */
    protected String port;

    /**
     * Code page printera
     */
    protected String codePage;

    /**
     * Escape kodovi koji se trebaju poslati printeru prije printanja
     */
    protected int[] prePrintCodes;

    /**
     * Escape kodovi koji se trebaju poslati printeru poslije printanja
     */
    protected int[] postPrintCodes;

    /**
     * Normal font codes
     */
    protected int[] normalFontCodes;

    /**
     * Bold font codes
     */
    protected int[] boldFontCodes;

    /**
     * Da li printer podrzava bold font
     */
    protected boolean boldSupport;

    /**
     * Broj linija po stranici
     */
    protected int pageLineCount;

    /**
     * Escape kodovi koji se trebaju poslati printeru za novu stranicu
     */
    protected int[] newPageCodes;

    /**
     * Escape kodovi koji se trebaju poslati printeru za ispis QR koda
     */
    protected int[] codesForQRCode;

    /**
     * Loaded by loadPrinterData together with the other QR code arrays below, each straight from
     * its TextPrinterSetup getter.
     */
    protected int[] codesForStoringQRCode;

    protected int[] codesForStoringFiskalQRCode;

    protected int[] codesForFiskalQRCode;

    protected int[] codesForGantnerQRCode;

    protected int[] codesForStoringGantnerQRCode;

    protected int[] codesForPrintingQRCode;

    /**
     * Filled from getLeftJustificationCodes; like every array here, it stays null for a job built
     * with the empty constructor.
     */
    protected int[] leftJustificationCodes;

    /**
     * When true, getPort appends "info" to the port; only the four-argument constructor sets it.
     */
    private boolean infoPrint;

    public Job() {
    }

    /**
     * Delegates first, so infoPrint is assigned only after all printer data is loaded; a failure
     * during loading leaves it unset.
     */
    public Job(String printerName, TextPrinterSetup textPrinterSetup, String textReport, boolean infoPrint) {
        this(printerName, textPrinterSetup, textReport);
        this.infoPrint = infoPrint;
    }
    /**
     * A null setup throws NullPointerException inside loadPrinterData after printerName and
     * textReport have already been assigned.
     */
    public Job(String printerName, TextPrinterSetup textPrinterSetup, String textReport) {
        setPrinterName(printerName);
        this.textReport = textReport;
        loadPrinterData(textPrinterSetup);
    }

    /**
     * Being protected and called from the constructor, an override in a subclass runs before that
     * subclass's own field initialisers.
     */
    protected void loadPrinterData(TextPrinterSetup textPrinterSetup) {
        port = textPrinterSetup.getPrinterPort();
        codePage = textPrinterSetup.getCodePage();
        prePrintCodes = textPrinterSetup.getPrePrintEscapeCodes();
        postPrintCodes = textPrinterSetup.getPostPrintEscapeCodes();
        normalFontCodes = textPrinterSetup.getNormalFontEscapeCodes();
        boldFontCodes = textPrinterSetup.getBoldFontEscapeCodes();
        boldSupport = textPrinterSetup.isBoldSupported();
        pageLineCount = textPrinterSetup.getPageLineCount();
        newPageCodes = textPrinterSetup.getNewPageCodes();
        codesForQRCode = textPrinterSetup.getCodesForQRCode();
        codesForStoringQRCode = textPrinterSetup.getCodesForStoringQRCode();
        codesForFiskalQRCode = textPrinterSetup.getCodesForFiskalQRCode();
        codesForStoringFiskalQRCode = textPrinterSetup.getCodesForStoringFiskalQRCode();
        codesForPrintingQRCode = textPrinterSetup.getCodesForPrintingQRCodes();
        codesForGantnerQRCode = textPrinterSetup.getCodesForGantnerQRCode();
        codesForStoringGantnerQRCode = textPrinterSetup.getCodesForStoringGantnerQRCode();
        leftJustificationCodes = textPrinterSetup.getLeftJustificationCodes();
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String getJobFilename() {
        return jobFilename;
    }

    public void setJobFilename(String jobFilename) {
        this.jobFilename = jobFilename;
    }

    public String getTextReport() {
        return textReport;
    }

    public int[] getBoldFontCodes() {
        return boldFontCodes;
    }

    public boolean isBoldSupport() {
        return boldSupport;
    }

    public String getCodePage() {
        return codePage;
    }

    public int[] getNormalFontCodes() {
        return normalFontCodes;
    }

    /**
     * With infoPrint set, a port of "port1" comes back as "port1info", and a null port as
     * "nullinfo"; otherwise the port is returned unchanged.
     */
    public String getPort() {
        return infoPrint ? port + "info" : port;
    }

    public int[] getPostPrintCodes() {
        return postPrintCodes;
    }

    public int[] getPrePrintCodes() {
        return prePrintCodes;
    }

    public int[] getNewPageCodes() {
        return newPageCodes;
    }

    public int[] getCodesForStoringQRCode() {
        return codesForStoringQRCode;
    }

    public int[] getCodesForQRCode() {
        return codesForQRCode;
    }

    public int getPageLineCount() {
        return pageLineCount;
    }

    @Override
    public String toString() {
        // Jobs built by a constructor print as "Job: null" until setJobFilename is called.
        return "Job: " + jobFilename;
    }

    public int[] getCodesForFiskalQRCode() {
        return codesForFiskalQRCode;
    }

    public int[] getCodesForStoringFiskalQRCode() {
        return codesForStoringFiskalQRCode;
    }

    public int[] getCodesForPrintingQRCode() {
        return codesForPrintingQRCode;
    }

    public int[] getLeftJustificationCodes() {
        return leftJustificationCodes;
    }

    public int[] getCodesForGantnerQRCode() {
        return codesForGantnerQRCode;
    }

    public int[] getCodesForStoringGantnerQRCode() {
        return codesForStoringGantnerQRCode;
    }

}
