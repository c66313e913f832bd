/*
 * Contract for a report that ReportPrinter can print either as text tailored to a printer name and
 * type, or as a JasperReports document.
 */
package hr.taltalix.common.print;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

public interface Printable {

    String getName();

    String getTextReportContent(String printerName, String printerType);

    JasperPrint getJasperPrint() throws JRException;

    /**
     * Defaults to a normal print, so Job ports carry no "info" suffix.
     */
    default boolean isInfoPrint() {
        return false;
    }
}
