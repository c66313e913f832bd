/*
 * Splits the items of an open, unlocked bill onto more than one bill. It keeps the positional
 * arguments and the application context, and subclasses use the context to fetch
 * razdvajanjeRacunaProcessor. isEnabled also needs a kasa that allows entry.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.orderman.funkcije.OmanFunctionArguments;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Razdvaja stavke otvorenog racuna na vise racuna (procesor "razdvajanjeRacunaProcessor").
 */
@SuppressWarnings("rawtypes")
public abstract class RazdvajanjeRacunaFunkcija extends Funkcija implements ApplicationContextAware {

	/** Pozicijski argumenti poziva, vidi OmanFunctionArguments */
	protected Object[] arguments = new Object[0];

	/**
	 * Kept so that subclasses can fetch the processor by bean name when they run.
	 */
	protected ApplicationContext applicationContext;

	public RazdvajanjeRacunaFunkcija(String naziv) {
		super(naziv);
	}

	public void setArguments(Object... arguments) {
		this.arguments = arguments;
	}

	@Override
	public void setFunctionArguments(FunctionArguments functionArguments) {
		super.setFunctionArguments(functionArguments);
		// The positional array is rebuilt from this function once the base class has stored the
		// arguments.
		setArguments(OmanFunctionArguments.argumentsOf(this));
	}

	/**
	 * Racun mora biti otvoren, nezakljucan i imati stavke.
	 */
	@Override
	public boolean isEnabled(RacuniController controller) {
		if (null == controller || null == controller.getKasa() || !controller.getKasa().isDozvoljenUnos()) {
			return false;
		}
		Racun racun = controller.getRacun();
		// A null item list counts the same as an empty one and disables the function.
		return null != racun && racun.isOtvoren() && !racun.isRacunZakljucan()
			&& null != controller.getStavke() && !controller.getStavke().isEmpty();
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
