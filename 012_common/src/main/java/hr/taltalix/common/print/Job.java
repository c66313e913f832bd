/*
 * Holds one print job that can be written to disk: the report text, a printer name, the path of
 * its spooled file, and the target printer's escape-code settings. The three-argument constructor
 * fills every setting from a TextPrinterSetup through loadPrinterData, while the no-argument one
 * leaves them null, false or zero. The spooler sets the file path when it stores or reads the job,
 * and toString shows only that path.
 */
package hr.taltalix.common.print;

import java.io.Serializable;

public class Job implements Serializable {

	/**
	 * Fixed stream version; a job file read back must carry this same value or deserialization
	 * fails.
	 */
	private static final long serialVersionUID = 4330107427947434763L;
	
	private String printerName;
	private String textReport;
	/**
	 * Absolute path of the spooled job file; the constructor leaves it null and the spooler fills
	 * it.
	 */
	private String jobFilename;
	protected String port;
	protected String codePage;
	/**
	 * Each escape sequence is an int array whose elements the spooler writes as single chars.
	 */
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
	protected int[] codesForPrintingQRCode;
	protected int[] leftJustificationCodes;

	public Job() {
	}

	public Job(String printerName, TextPrinterSetup textPrinterSetup, String textReport) {
		setPrinterName(printerName);
		this.textReport = textReport;
		loadPrinterData(textPrinterSetup);
	}
	/**
	 * Stores the setup's arrays by reference, not copies; a null setup throws
	 * NullPointerException.
	 */
	protected void loadPrinterData(TextPrinterSetup textPrinterSetup) {
		port = textPrinterSetup.getPrinterPort();
		codePage= textPrinterSetup.getCodePage();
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
}
