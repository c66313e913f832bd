/*
 * Holds one text printer's port, code page, page length and escape sequences, which a Job reads
 * through these getters when it is created. Escape sequences are int arrays of char codes. The
 * full constructor and the setters store values and arrays as given, and the class is serializable
 * with the same version value as Job.
 */
package hr.taltalix.common.print;

import java.io.Serializable;

public class TextPrinterSetup implements Serializable {

	private static final long serialVersionUID = 4330107427947434763L;
	
	private String printerPort;
	/**
	 * Handed with the report text to UtilitiesText.setCodePage before any escape codes are
	 * inserted.
	 */
	private String codePage;
	/**
	 * Written before everything else in a job's output, ahead of the first normal-font codes.
	 */
	private int[] prePrintEscapeCodes;
	private int[] postPrintEscapeCodes;
	private int[] normalFontEscapeCodes;
	/**
	 * Replace b tags when boldSupported is true; otherwise b tags are dropped.
	 */
	private int[] boldFontEscapeCodes;
	private boolean boldSupported;
	/**
	 * Lines per page, the page-number line included; zero or less turns paging off, as does an
	 * empty newPageCodes.
	 */
	private int pageLineCount;
	/**
	 * Written after each page-number line; each 10 in it counts as a line of the next page.
	 */
	private int[] newPageCodes;
	/**
	 * These two replace the opening qr tag, in that order; the fiskal pair replaces the opening
	 * fqr tag the same way.
	 */
	private int[] codesForQRCode;
	private int[] codesForStoringQRCode;
	private int[] codesForFiskalQRCode;
	private int[] codesForStoringFiskalQRCode;
	/**
	 * Shared by both QR kinds: replaces each closing tag, followed by leftJustificationCodes.
	 */
	private int[] codesForPrintingQRCodes;
	private int[] leftJustificationCodes;

	public TextPrinterSetup() {
	}
	/**
	 * Arguments are stored in declaration order as given; arrays are kept by reference.
	 */
	public TextPrinterSetup(
			String printerPort,
			String codePage, 
			int[] prePrintEscapeCodes, 
			int[] postPrintEscapeCodes, 
			int[] normalFontEscapeCodes, 
			int[] boldFontEscapeCodes,
			boolean boldSupported,
			int pageLineCount,
			int[] newPageCodes,
			int[] codesForQRCode, 
			int[] codesForStoringQRCode,
			int[] codesForFiskalQRCode,
			int[] codesForStoringFiskalQRCode,
			int[] codesForPrintingQRCodes,
			int[] leftJustificationCodes
			) {
		this.printerPort = printerPort;
		this.codePage = codePage;
		this.prePrintEscapeCodes = prePrintEscapeCodes;
		this.postPrintEscapeCodes = postPrintEscapeCodes;
		this.normalFontEscapeCodes = normalFontEscapeCodes;
		this.boldFontEscapeCodes = boldFontEscapeCodes;
		this.boldSupported = boldSupported;
		this.pageLineCount = pageLineCount;
		this.newPageCodes = newPageCodes;
		this.codesForQRCode = codesForQRCode;
		this.codesForStoringQRCode = codesForStoringQRCode;
		this.codesForFiskalQRCode = codesForFiskalQRCode;
		this.codesForStoringFiskalQRCode = codesForStoringFiskalQRCode;
		this.codesForPrintingQRCodes = codesForPrintingQRCodes;
		this.leftJustificationCodes = leftJustificationCodes;
	}
	public String getPrinterPort() {
		return printerPort;
	}
	public void setPrinterPort(String printerPort) {
		this.printerPort = printerPort;
	}
	public String getCodePage() {
		return codePage;
	}
	public void setCodePage(String codePage) {
		this.codePage = codePage;
	}
	public int[] getPrePrintEscapeCodes() {
		return prePrintEscapeCodes;
	}
	public void setPrePrintEscapeCodes(int[] prePrintEscapeCodes) {
		this.prePrintEscapeCodes = prePrintEscapeCodes;
	}
	public int[] getPostPrintEscapeCodes() {
		return postPrintEscapeCodes;
	}
	public void setPostPrintEscapeCodes(int[] postPrintEscapeCodes) {
		this.postPrintEscapeCodes = postPrintEscapeCodes;
	}
	public int[] getNormalFontEscapeCodes() {
		return normalFontEscapeCodes;
	}
	public void setNormalFontEscapeCodes(int[] normalFontEscapeCodes) {
		this.normalFontEscapeCodes = normalFontEscapeCodes;
	}
	public int[] getBoldFontEscapeCodes() {
		return boldFontEscapeCodes;
	}
	public void setBoldFontEscapeCodes(int[] boldFontEscapeCodes) {
		this.boldFontEscapeCodes = boldFontEscapeCodes;
	}
	public boolean isBoldSupported() {
		return boldSupported;
	}
	public void setBoldSupported(boolean boldSupported) {
		this.boldSupported = boldSupported;
	}
	public int getPageLineCount() {
		return pageLineCount;
	}
	/**
	 * A new value reaches only jobs created afterwards, since Job reads it once at construction.
	 */
	public void setPageLineCount(int pageLineCount) {
		this.pageLineCount = pageLineCount;
	}
	public int[] getNewPageCodes() {
		return newPageCodes;
	}
	public void setNewPageCodes(int[] newPageCodes) {
		this.newPageCodes = newPageCodes;
	}
	public int[] getCodesForStoringQRCode() {
		return codesForStoringQRCode;
	}
	public void setCodesForStoringQRCode(int[] codesForStoringQRCode) {
		this.codesForStoringQRCode = codesForStoringQRCode;
	}
	public void setCodesForQRCode(int[] codesForQRCode) {
		this.codesForQRCode = codesForQRCode;
	}
	public int[] getCodesForQRCode() {
		return codesForQRCode;
	}
	public int[] getCodesForFiskalQRCode() {
		return codesForFiskalQRCode;
	}
	public void setCodesForFiskalQRCode(int[] codesForFiskalQRCode) {
		this.codesForFiskalQRCode = codesForFiskalQRCode;
	}
	public int[] getCodesForStoringFiskalQRCode() {
		return codesForStoringFiskalQRCode;
	}
	public void setCodesForStoringFiskalQRCode(int[] codesForStoringFiskalQRCode) {
		this.codesForStoringFiskalQRCode = codesForStoringFiskalQRCode;
	}
	/**
	 * Sets the array returned by getCodesForPrintingQRCodes.
	 */
	public void setCodesForPrintingQRCode(int[] codesForPrintingQRCodes) {
		this.codesForPrintingQRCodes = codesForPrintingQRCodes;
	}
	public int[] getCodesForPrintingQRCodes() {
		return codesForPrintingQRCodes;
	} 
	/**
	 * Sets the array returned by getLeftJustificationCodes.
	 */
	public void setCodesForLeftJustification(int[] leftJustificationCodes) {
		this.leftJustificationCodes = leftJustificationCodes;
	}
	public int[] getLeftJustificationCodes() {
		return leftJustificationCodes;
	}
}
