/*
 * Builds a text slip from a TemplateSlipOdbijeno that buildTemplate fills from the report
 * parameters, and appends it twice to printStringList, which getPrintStringArr returns. The
 * constructor fixes the printer name, turns configuration off and sets bold support, so
 * getTextReportModel60 needs no printer lookup unless boldSupport is later reset to null.
 */
package hr.taltalix.pos.remote.funkcije.print;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.TemplateSlipOdbijeno;
import hr.taltalix.pos.print.PrintSupport;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.ArrayList;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

public abstract class PostOdbijenoEftSlipPrinter extends RacunPrinter implements PostPrintable
{
    public static final String POST_BELT_PRINTER_NAME = "Belt printer";

    public PostOdbijenoEftSlipPrinter(String report) throws PrinterException
    {
        super(report);

        setNaziv(POST_BELT_PRINTER_NAME);

        setPrinterNames(new String[]
                        { POST_BELT_PRINTER_NAME });
        setConfigure(false);
        setBoldSupport(true);
    }

    @Override
    public Map<String, Object> getParameters() throws PrinterException, UserException
    {
        return super.getParameters();
    }

    @Override
    public PostOdbijenoEftSlipPrinter clone()
    {
        // Returns this same instance, so a "clone" shares parameters and printStringList with the
        // original.
        return this;
    }

    @Override
    public void print(boolean errorSlip)
    {
        try
        {
            // The same rendered text is added twice, so each print call queues two identical
            // slips, and repeated calls keep appending to the list.
            String textReport60 = getTextReportModel60(POST_BELT_PRINTER_NAME);
            printStringList.add(textReport60);
            printStringList.add(textReport60);
           
        }
        catch (Exception e)
        {
            // Checked and unchecked failures alike are rethrown unchecked, with the original
            // exception kept as the cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    protected String getTextReportModel60(String printerName) throws JRException, UserException
    {
        // Parameters are fetched only while the map is empty, so later calls reuse the first map
        // that was loaded.
        if (parameters.isEmpty())
        {
            parameters = getParameters();
        }

        // The constructor sets boldSupport to true, so this lookup runs only if something has set
        // it back to null.
        if (boldSupport == null)
        {
            boldSupport = PrintSupport.isBoldSupported(printerName);
        }

        TemplateSlipOdbijeno slipOdbijeno60 = new TemplateSlipOdbijeno(boldSupport, false);
        buildTemplate(parameters, slipOdbijeno60);

        return slipOdbijeno60.buildString();
    }

    @Override
    public ArrayList<String> getPrintStringArr()
    {
        return printStringList;
    }
}
