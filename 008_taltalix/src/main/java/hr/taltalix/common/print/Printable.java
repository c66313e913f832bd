package hr.taltalix.common.print;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Objekt koji se moze ispisati na pisac.
 */
public interface Printable {

	/**
	 * Vraca ime izvjestaja.
	 * @return ime izvjestaja.
	 */
	String getName();
	
	/**
	 * Vraca sadrzaj za ispisivanje.
	 * @param printerName ime pisaca.
	 * @return sadrzaj za ispisivanje.
	 */
	String getTextReportContent(String printerName);
	
	/**
	 * Vraca sadrzaj za ispisivanje na odabrani pisac
	 * ovisno o njegovom modelu.
	 * @param printerName ime pisaca.
	 * @param printerType tip pisaca
	 * @return sadrzaj za ispisivanje.
	 */
	String getTextReportContent(String printerName, String printerType);

	/**
	 * Vraca objekt koji se ispisuje.
	 * @return objekt koji se ispisuje.
	 */
	JasperPrint getJasperPrint() throws JRException;
}
