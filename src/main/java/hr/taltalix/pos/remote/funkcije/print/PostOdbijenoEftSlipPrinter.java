/*
 * Adapts OdbijenoEftSlipPrinter so that slip text is collected instead of sent to a device. The
 * constructor replaces whatever name was passed to super with POST_BELT_PRINTER_NAME, turns
 * configuration off and bold support on. print renders the text report for that printer name and
 * appends it to the inherited printStringList, and getPrintStringArr returns that same list
 * object.
 */
package hr.taltalix.pos.remote.funkcije.print;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.print.OdbijenoEftSlipPrinter;

import java.util.ArrayList;
import java.util.Map;

public abstract class PostOdbijenoEftSlipPrinter extends OdbijenoEftSlipPrinter implements PostPrintable {

    public static final String POST_BELT_PRINTER_NAME = "Belt printer";

    public PostOdbijenoEftSlipPrinter(String naziv) throws PrinterException {
        super(naziv);

        setNaziv(PostOdbijenoEftSlipPrinter.POST_BELT_PRINTER_NAME);
        setPrinterNames(new String[] { PostOdbijenoEftSlipPrinter.POST_BELT_PRINTER_NAME });
        setConfigure(false);
        setBoldSupport(true);
    }

    @Override
    public Map<String, Object> getParameters() throws PrinterException, UserException {
        return super.getParameters();
    }

    // Returns the same instance; the printer is not copied.
    @Override
    public PostOdbijenoEftSlipPrinter clone() {
        return this;
    }

    @Override
    public void print() {

        try {
            String report = getTextReportModel60(PostOdbijenoEftSlipPrinter.POST_BELT_PRINTER_NAME);
            printStringList.add(report);
        }
        catch (Exception e) {
            // Checked failures from rendering the report are rethrown unchecked because print
            // declares no exceptions; nothing is appended in that case.
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    @Override
    public ArrayList<String> getPrintStringArr() {

        return printStringList;
    }
}
