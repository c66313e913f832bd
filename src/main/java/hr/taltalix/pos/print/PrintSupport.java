package hr.taltalix.pos.print;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera;

import java.nio.charset.StandardCharsets;
import java.util.prefs.Preferences;

/**
 * Per-printer settings of the text (ESC/POS) printing, read from the printer configuration
 * (KonfiguracijaPrintera preferences, one child node per printer name). An escape-code setting is
 * a comma-separated list of byte values, e.g. "27,69,1"; a setting that was never configured gives
 * the usual ESC/POS codes.
 */
public final class PrintSupport {

	public static final String TEXT_MODE = "textMode";
	public static final String PORT_MODE = "portMode";
	public static final String TIP_TRAKE = "tipTrake";
	public static final String PRINTER_PORT = "printerPort";
	public static final String TEXT_PRINTER_PORT = "textPrinterPort";
	public static final String CODE_PAGE = "codePage";
	public static final String PRE_PRINT_CODES = "prePrintCodes";
	public static final String POST_PRINT_CODES = "postPrintCodes";
	public static final String LADICA_CODES = "izbacivanjeLadiceCodes";
	public static final String NORMAL_FONT_CODES = "normalFontCodes";
	public static final String BOLD_FONT_CODES = "boldFontCodes";
	public static final String BOLD_SUPPORTED = "boldSupported";
	public static final String PAGE_LINE_COUNT = "pageLineCount";
	public static final String NEW_PAGE_CODES = "newPageCodes";
	public static final String LEFT_JUSTIFICATION_CODES = "leftJustificationCodes";
	public static final String QR_CODES = "qrCodes";
	public static final String PRINTING_QR_CODES = "printingQrCodes";
	public static final String FISKAL_QR_CODES = "fiskalQrCodes";
	public static final String PRINTING_FISKAL_QR_CODES = "printingFiskalQrCodes";
	public static final String GANTNER_QR_CODES = "gantnerQrCodes";
	public static final String PRINTING_GANTNER_QR_CODES = "printingGantnerQrCodes";

	/** ESC E 0 / ESC E 1 */
	static final String DEFAULT_NORMAL_FONT = "27,69,0";
	static final String DEFAULT_BOLD_FONT = "27,69,1";
	/** ESC @ (initialise) */
	static final String DEFAULT_PRE_PRINT = "27,64";
	/** feed 4 lines, GS V 1 (partial cut) */
	static final String DEFAULT_POST_PRINT = "27,100,4,29,86,1";
	/** ESC p 0 25 250 (drawer kick) */
	static final String DEFAULT_LADICA = "27,112,0,25,250";
	/** feed 4 lines, GS V 1 */
	static final String DEFAULT_NEW_PAGE = "27,100,4,29,86,1";
	/** ESC a 0 */
	static final String DEFAULT_LEFT_JUSTIFICATION = "27,97,0";
	/** ESC a 1 (centre), GS ( k: model 2, module size 6, error correction M */
	static final String DEFAULT_QR = "27,97,1,29,40,107,4,0,49,65,50,0,29,40,107,3,0,49,67,6,29,40,107,3,0,49,69,49";
	/** GS ( k: print the stored symbol */
	static final String DEFAULT_PRINTING_QR = "29,40,107,3,0,49,81,48";

	private PrintSupport() {
	}

	private static Preferences node(String printerName) {
		return UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class).node(nodeName(printerName));
	}

	/**
	 * Preferences node names may not contain "/" and are limited in length.
	 */
	public static String nodeName(String printerName) {
		String name = null == printerName ? "" : printerName.replace('/', '_');
		return name.length() > Preferences.MAX_NAME_LENGTH ? name.substring(0, Preferences.MAX_NAME_LENGTH) : name;
	}

	private static String get(String printerName, String key, String def) {
		return node(printerName).get(key, def);
	}

	/**
	 * The printer gets plain text with escape codes instead of a rendered (graphic) report.
	 */
	public static boolean isTextReportMode(String printerName) {
		return node(printerName).getBoolean(TEXT_MODE, false);
	}

	/**
	 * The text goes directly to a port (e.g. COM1, LPT1, /dev/usb/lp0) instead of a driver.
	 */
	public static boolean isPortMode(String printerName) {
		return node(printerName).getBoolean(PORT_MODE, false);
	}

	public static boolean isBoldSupported(String printerName) {
		return node(printerName).getBoolean(BOLD_SUPPORTED, true);
	}

	/**
	 * Paper width: "80" or "60" (mm).
	 */
	public static String getTipTrake(String printerName) {
		return get(printerName, TIP_TRAKE, "80");
	}

	public static String getPrinterPort(String printerName) {
		return get(printerName, PRINTER_PORT, "");
	}

	/**
	 * Port (or shared printer name) of a driver printer printing in text mode.
	 */
	public static String getTextPrinterPort(String printerName) {
		return get(printerName, TEXT_PRINTER_PORT, printerName);
	}

	/**
	 * "cp1252", "cp437", "eng" or empty (the text is sent as it is).
	 */
	public static String getCodePage(String printerName) {
		return get(printerName, CODE_PAGE, "cp1252");
	}

	/**
	 * Lines per page; 0 prints continuously (receipt roll).
	 */
	public static int getPageLineCount(String printerName) {
		return node(printerName).getInt(PAGE_LINE_COUNT, 0);
	}

	public static int[] getPrePrintEscapeCodes(String printerName) {
		return getInts(get(printerName, PRE_PRINT_CODES, DEFAULT_PRE_PRINT));
	}

	public static String getPostPrintEscapeCodesString(String printerName) {
		return get(printerName, POST_PRINT_CODES, DEFAULT_POST_PRINT);
	}

	public static String getIzbacivanjeLadiceCodesString(String printerName) {
		return get(printerName, LADICA_CODES, DEFAULT_LADICA);
	}

	public static int[] getNormalFontEscapeCodes(String printerName) {
		return getInts(get(printerName, NORMAL_FONT_CODES, DEFAULT_NORMAL_FONT));
	}

	public static int[] getBoldFontEscapeCodes(String printerName) {
		return getInts(get(printerName, BOLD_FONT_CODES, DEFAULT_BOLD_FONT));
	}

	public static int[] getNewPageCodes(String printerName) {
		return getInts(get(printerName, NEW_PAGE_CODES, DEFAULT_NEW_PAGE));
	}

	public static int[] getLeftJustificationCodes(String printerName) {
		return getInts(get(printerName, LEFT_JUSTIFICATION_CODES, DEFAULT_LEFT_JUSTIFICATION));
	}

	public static int[] getCodesForQRCode(String printerName) {
		return getInts(get(printerName, QR_CODES, DEFAULT_QR));
	}

	public static int[] getCodesForPrintingQRCodes(String printerName) {
		return getInts(get(printerName, PRINTING_QR_CODES, DEFAULT_PRINTING_QR));
	}

	public static int[] getCodesForFiskalQRCode(String printerName) {
		return getInts(get(printerName, FISKAL_QR_CODES, get(printerName, QR_CODES, DEFAULT_QR)));
	}

	public static int[] getCodesForPrintingFiskalQRCodes(String printerName) {
		return getInts(get(printerName, PRINTING_FISKAL_QR_CODES, get(printerName, PRINTING_QR_CODES, DEFAULT_PRINTING_QR)));
	}

	public static int[] getCodesForGantnerQRCode(String printerName) {
		return getInts(get(printerName, GANTNER_QR_CODES, get(printerName, QR_CODES, DEFAULT_QR)));
	}

	public static int[] getCodesForPrintingGantnerQRCodes(String printerName) {
		return getInts(get(printerName, PRINTING_GANTNER_QR_CODES, get(printerName, PRINTING_QR_CODES, DEFAULT_PRINTING_QR)));
	}

	/**
	 * ESC/POS "store the QR symbol data" command head (GS ( k pL pH 49 80 48) for the text, encoded
	 * in UTF-8; the data d1...dk itself is the text between the QR tags, which follows these codes.
	 */
	public static int[] getCodesForStoringQRCode(String printerName, String qrCode) {
		byte[] data = (null == qrCode ? "" : qrCode).getBytes(StandardCharsets.UTF_8);
		int length = data.length + 3;
		int[] codes = new int[8];
		codes[0] = 29;
		codes[1] = 40;
		codes[2] = 107;
		codes[3] = length % 256;
		codes[4] = length / 256;
		codes[5] = 49;
		codes[6] = 80;
		codes[7] = 48;
		return codes;
	}

	/**
	 * "27, 69,1" gives {27, 69, 1}; blanks and empty items are skipped, so null or "" gives an
	 * empty array.
	 */
	public static int[] getInts(String codes) {
		if (null == codes || codes.trim().isEmpty()) {
			return new int[0];
		}
		String[] parts = codes.split(",");
		int[] values = new int[parts.length];
		int n = 0;
		for (String part : parts) {
			String value = part.trim();
			if (!value.isEmpty()) {
				values[n++] = Integer.parseInt(value);
			}
		}
		int[] result = new int[n];
		System.arraycopy(values, 0, result, 0, n);
		return result;
	}
}
