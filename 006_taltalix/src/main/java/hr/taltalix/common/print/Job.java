/*
 * Holds one text print job: the printer name, the report text and a set of printer control values.
 * The public constructor reads those values once from a TextPrinterSetup through loadPrinterData,
 * and the rest of the class only returns them. The no-argument constructor leaves every field
 * null, zero or false. ReportPrinter uses that empty job when the report text is empty. Because
 * the class is Serializable and has a fixed serialVersionUID, its stored form stays readable as
 * long as field changes remain serialization-compatible.
 */
package hr.taltalix.common.print;

import java.io.Serializable;

public class Job implements Serializable {

	/**
	 * Keep this value unchanged unless older serialized jobs should fail to deserialize.
	 */
	private static final long serialVersionUID = 4330107427947434763L;

	private String printerName;
	private String textReport;
    /**
     * Null unless setJobFilename is called, and toString prints it as is.
     */
    private String jobFilename;

    /**
     * Protected so that subclasses can fill these fields differently. Each code array holds int
     * values read from the printer setup, and every array has a matching getter below.
     */
    protected String port;
    protected String codePage;
    protected int[] prePrintCodes;
    protected int[] postPrintCodes;
    protected int[] normalFontCodes;
    protected int[] boldFontCodes;
    protected boolean boldSupport;
    protected int pageLineCount;
    protected int[] newPageCodes;
    protected int[] codesForQRCode;
    protected int[] codesForStoringQRCode;
    protected int[] codesForStoringFiskalQRCode;
    protected int[] codesForFiskalQRCode;
	protected int[] codesForGantnerQRCode;
	protected int[] codesForStoringGantnerQRCode;
    protected int[] codesForPrintingQRCode;
	protected int[] leftJustificationCodes;

	public Job() {
	}

	/**
	 * The printer name is set before the setup is read. A null textPrinterSetup throws
	 * NullPointerException inside loadPrinterData.
	 */
	public Job(String printerName, TextPrinterSetup textPrinterSetup, String textReport) {
		super();
        setPrinterName(printerName);
		this.textReport = textReport;
        loadPrinterData(textPrinterSetup);
	}

    /**
     * This runs from the constructor, so an override in a subclass runs before that subclass's own
     * field initializers. The method stores the references that the setup getters return at that
     * moment and does not read the setup again later.
     */
    protected void loadPrinterData(TextPrinterSetup textPrinterSetup) {
        this.port = textPrinterSetup.getPrinterPort();
        this.codePage = textPrinterSetup.getCodePage();
        this.prePrintCodes = textPrinterSetup.getPrePrintEscapeCodes();
        this.postPrintCodes = textPrinterSetup.getPostPrintEscapeCodes();
        this.normalFontCodes = textPrinterSetup.getNormalFontEscapeCodes();
        this.boldFontCodes = textPrinterSetup.getBoldFontEscapeCodes();
        this.boldSupport = textPrinterSetup.isBoldSupported();
        this.pageLineCount = textPrinterSetup.getPageLineCount();
        this.newPageCodes = textPrinterSetup.getNewPageCodes();
        this.codesForQRCode = textPrinterSetup.getCodesForQRCode();
        this.codesForStoringQRCode = textPrinterSetup.getCodesForStoringQRCode();
        this.codesForFiskalQRCode = textPrinterSetup.getCodesForFiskalQRCode();
        this.codesForStoringFiskalQRCode = textPrinterSetup.getCodesForStoringFiskalQRCode();
        this.codesForPrintingQRCode = textPrinterSetup.getCodesForPrintingQRCodes();
		this.codesForGantnerQRCode = textPrinterSetup.getCodesForGantnerQRCode();
		this.codesForStoringGantnerQRCode = textPrinterSetup.getCodesForStoringGantnerQRCode();
		this.leftJustificationCodes = textPrinterSetup.getLeftJustificationCodes();
    }

	/**
	 * @return the printerName
	 */
	public String getPrinterName() {
		return printerName;
	}

	/**
	 * @param printerName
	 *            the printerName to set
	 */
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

    public String getPort() {
        return port;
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

	/**
	 * Shows only the file name, so jobs built by the no-argument constructor print as "Job: null".
	 */
	@Override
	public String toString() {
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
