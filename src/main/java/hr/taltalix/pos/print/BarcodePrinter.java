/*
 * Prints a barcode slip for a bill either through a Jasper report or as plain text for a receipt
 * printer. The Jasper path gets all its values as parameters and an empty data source. The text
 * path builds the same content line by line, at the width that matches the paper. All data comes
 * from the till, the bill and the two strings given to the constructor.
 */
package hr.taltalix.pos.print;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;

/**
 * Ispis bar koda naplate (npr. wellness ulaznice) uz racun: kasa, broj racuna, redni broj bar
 * koda na racunu, datum i kod. Jasper izvjestaj "reports/Barcode.jasper" dobiva iste podatke kao
 * parametre; tekstualni ispis kod centrira u retku trake.
 */
public class BarcodePrinter extends AbstractPrinter {

	/**
	 * Loaded once for the class; only the text layout uses its labels.
	 */
	private static final ResourceBundle BUNDLE_REPORTS = UtilitiesText.getResourceBundleForName("Reports");

	private final Kasa kasa;
	private final Racun racun;
	private final String barcode;
	private final String redniBroj;

	public BarcodePrinter(Kasa kasa, Racun racun, String barcode, String redniBroj) {
		super("reports/Barcode.jasper");
		this.kasa = kasa;
		this.racun = racun;
		this.barcode = barcode;
		this.redniBroj = redniBroj;
	}

	@Override
	protected Map<String, Object> getParameters() throws PrinterException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// With no print parameters, the report gets an empty header instead of calling
		// getRacunHeader on null.
		parameters.put("RacunHeader", null == kasa.getPrintParametri() ? "" : kasa.getPrintParametri().getRacunHeader());
		parameters.put("Kasa", kasa.getSifra());
		parameters.put("BrojRacuna", String.valueOf(racun.getRedniBrojRacuna()));
		parameters.put("RedniBroj", redniBroj);
		parameters.put("Barcode", barcode);
		// The current time at printing, not a time taken from the bill.
		parameters.put("Stampano", new Date());
		return parameters;
	}

	@Override
	protected JRDataSource getDataSource() throws PrinterException {
		// JREmptyDataSource holds a single record, so the report's detail prints once, filled only
		// from the parameters.
		return new JREmptyDataSource();
	}

	@Override
	protected String getTextReportModel80(String printerName) {
		// An 80 mm roll takes 40 characters per line and a 60 mm roll takes 32.
		return buildString(40);
	}

	@Override
	protected String getTextReportModel60(String printerName) {
		return buildString(32);
	}

	/**
	 * The layout is an optional header, then the till, "bill number / position" (e.g. "125 / 2"),
	 * the current time and the centred barcode. The last three newlines feed the paper past the
	 * code.
	 */
	private String buildString(int sirina) {
		StringBuilder sb = new StringBuilder();
		// Without print parameters the header line is left out entirely, while the Jasper path
		// passes an empty string.
		if (null != kasa.getPrintParametri()) {
			sb.append(UtilitiesText.getCentered(kasa.getPrintParametri().getRacunHeader(), sirina)).append('\n');
		}
		sb.append(UtilitiesText.getLeftRightFormattedLine(BUNDLE_REPORTS.getString("report.label.kasa"), kasa.getSifra(), sirina)).append('\n');
		sb.append(UtilitiesText.getLeftRightFormattedLine(BUNDLE_REPORTS.getString("report.label.racun"),
				racun.getRedniBrojRacuna() + " / " + redniBroj, sirina)).append('\n');
		sb.append(UtilitiesText.getLeftRightFormattedLine(BUNDLE_REPORTS.getString("report.label.datumRacuna"),
				TextFormatter.getDateTime(new Date()), sirina)).append("\n\n");
		sb.append(UtilitiesText.getCentered(barcode, sirina)).append("\n\n\n");
		return sb.toString();
	}
}
