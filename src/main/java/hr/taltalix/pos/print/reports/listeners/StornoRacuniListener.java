/*
 * Produces the cancelled-receipts report through its own printer instead of a template model.
 * createPrinter builds an IzvjestajStornoRacuniPrinter for the register and date range and hands
 * it the injected StornoRacuniDataService. createModel is not supported and throws, so this
 * listener works only through createPrinter.
 */
package hr.taltalix.pos.print.reports.listeners;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.persistence.StornoRacuniDataService;
import hr.taltalix.pos.print.AbstractPrinter;
import hr.taltalix.pos.print.reports.printer.IzvjestajStornoRacuniPrinter;

import java.util.Date;
import java.util.Map;

/**
 * Stornirani racuni: parovi racun - storno racun svih tipova storna, kroz
 * IzvjestajStornoRacuniPrinter.
 */
public class StornoRacuniListener extends AbstractIzvjestajListener {

	/**
	 * Injected through the setter and passed on to every printer this listener creates. It has to
	 * be set before createPrinter is called.
	 */
	private StornoRacuniDataService stornoRacuniDataService;

	@Override
	protected AbstractPrinter createPrinter(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo) {
		IzvjestajStornoRacuniPrinter printer = new IzvjestajStornoRacuniPrinter(report, kasa, datumOd, datumDo, null, null, true, null);
		// The printer gets its data service here, after construction and before it is returned for
		// printing.
		printer.setStornoRacuniDataService(stornoRacuniDataService);
		return printer;
	}

	@Override
	protected Map<String, Object> createModel(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo, String traka,
			boolean boldSupport, Map<String, Object> p) {
		// Any path that asks this listener for a template model fails with
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	public void setStornoRacuniDataService(StornoRacuniDataService stornoRacuniDataService) {
		this.stornoRacuniDataService = stornoRacuniDataService;
	}
}
