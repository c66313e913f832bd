package hr.taltalix.pos.remote.funkcije.print;

import java.util.ArrayList;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.pos.print.RacunPrinter;

/**
 * Bill printout for the belt printer of a remote (POS-T) device: the bill is laid out as text for
 * the 60 mm paper and kept for the device instead of being printed on the till.
 */
public abstract class PosTRacunPrinter extends RacunPrinter implements PostPrintable {

	public PosTRacunPrinter(String report) throws PrinterException {
		super(report);
		setNaziv(PostOdbijenoEftSlipPrinter.POST_BELT_PRINTER_NAME);
		setPrinterNames(new String[] {PostOdbijenoEftSlipPrinter.POST_BELT_PRINTER_NAME});
		setConfigure(false);
		setBoldSupport(true);
	}

	@Override
	public void print() {
		try {
			printStringList.add(getTextReportModel60(PostOdbijenoEftSlipPrinter.POST_BELT_PRINTER_NAME));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public ArrayList<String> getPrintStringArr() {
		return printStringList;
	}

	/**
	 * The text of the bill printed last; "" before any print.
	 */
	public String getPrintString() {
		return printStringList.isEmpty() ? "" : printStringList.get(printStringList.size() - 1);
	}
}
