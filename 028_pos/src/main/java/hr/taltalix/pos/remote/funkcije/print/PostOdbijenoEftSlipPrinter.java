/*
 * Configures an EFT slip printer for the belt printer: the constructor fixes the printer name and
 * turns on bold support with configuration off, and print renders the 60-column text report and
 * queues it in the list that getPrintStringArr hands back.
 */
package hr.taltalix.pos.remote.funkcije.print;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.print.OdbijenoEftSlipPrinter;

import java.util.ArrayList;
import java.util.Map;

public abstract class PostOdbijenoEftSlipPrinter extends
		OdbijenoEftSlipPrinter implements PostPrintable {

	public static final String POST_BELT_PRINTER_NAME = "Belt printer";

	/**
	 * The single-element name array ties this printer to the belt printer only, whatever the
	 * superclass would otherwise offer.
	 */
	public PostOdbijenoEftSlipPrinter(String report) throws PrinterException {
		super(report);
		this.setNaziv(POST_BELT_PRINTER_NAME);

		String[] printerNames = { POST_BELT_PRINTER_NAME };
		this.setPrinterNames(printerNames);

		super.setConfigure(false);
		super.setBoldSupport(true);
	}


	@Override
	public Map<String, Object> getParameters() throws PrinterException,
			UserException {

		return super.getParameters();
	}

	@Override
	public PostOdbijenoEftSlipPrinter clone() {
		return this;
	}

	@Override
	public void print() {
		try {
			String textReport60 = getTextReportModel60(POST_BELT_PRINTER_NAME);
			this.printStringList.add(textReport60);
			this.printStringList.add(textReport60);

		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public ArrayList<String> getPrintStringArr() {

		return this.printStringList;
	}

}
