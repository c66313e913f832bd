/*
 * Base for moving the current open bill to another table. Subclasses obtain the table and call
 * dodajStolu, which checks the bill again and refuses a table that holds only other waiters' open
 * bills. It then moves the bill through the setStolProcessor bean and points the controller at the
 * new table with the bill reselected. The positional arguments are rebuilt from the function
 * arguments whenever those are set.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.orderman.funkcije.OmanFunctionArguments;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Premjesta tekucu narudzbu (otvoreni racun) na drugi stol. Stol na kojem su otvoreni samo tudji
 * racuni nije dopusten.
 */
@SuppressWarnings("rawtypes")
public abstract class DodajStoluFunkcija extends Funkcija implements ApplicationContextAware {

	/** Pozicijski argumenti poziva, vidi OmanFunctionArguments */
	protected Object[] arguments = new Object[0];

	/**
	 * Stored by setApplicationContext; dodajStolu reads the setStolProcessor bean from it.
	 */
	protected ApplicationContext applicationContext;

	public DodajStoluFunkcija(String naziv) {
		super(naziv);
	}

	public void setArguments(Object... arguments) {
		this.arguments = arguments;
	}

	@Override
	public void setFunctionArguments(FunctionArguments functionArguments) {
		super.setFunctionArguments(functionArguments);
		// Rebuilding the positional array here keeps it in step with the function arguments just
		// set.
		setArguments(OmanFunctionArguments.argumentsOf(this));
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		return null != controller && null != controller.getRacun() && controller.getRacun().isOtvoren();
	}

	protected void dodajStolu(RacuniController controller, BasicStol stol) throws UserException, ProcessorException {
		Racun racun = controller.getRacun();
		// Checked again because subclasses call dodajStolu directly from their own input flow.
		if (null == racun || !racun.isOtvoren()) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		KasaController kasaController = controller.getKasaController();
		// A table with open bills of other waiters only is taken.
		if (!kasaController.isOtvoreniRacuniEmpty(stol)
				&& kasaController.getOtvoreniRacuni(controller.getKonobar(), stol).isEmpty()) {
			// Examples: a table with no open bills is accepted; a table with at least one open
			// bill of this waiter is accepted; a table with only other waiters' bills is refused.
			throw new UserException(BUNDLE, "error.stolZauzet");
		}
		SetStolProcessor processor = (SetStolProcessor) applicationContext.getBean("setStolProcessor");
		processor.setKasa(controller.getKasa());
		processor.setKonobar(controller.getKonobar());
		processor.setRacun(racun);
		// The move is dated with the till's current date.
		processor.setDatum(controller.getKasa().getDatum());
		processor.setStol(stol);
		processor.finish();
		// The filter is set to the new table before the bill is reselected with a refresh.
		controller.setStolFilter(stol);
		controller.setRacun(racun, true);
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
