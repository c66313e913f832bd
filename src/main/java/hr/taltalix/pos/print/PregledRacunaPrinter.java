package hr.taltalix.pos.print;

import hr.taltalix.common.print.PrinterException;

/**
 * Bill printer used only to preview a bill on the screen (the bill preview function): it lays the
 * bill out like the bill printers, with the report it is created with, and is never configured as
 * a printer of the till. The bill's data source is supplied by the Spring definition.
 */
public abstract class PregledRacunaPrinter extends RacunPrinter {

	public PregledRacunaPrinter(String report) throws PrinterException {
		super(report);
		setConfigure(false);
		setNaplataPrinter(false);
	}
}
