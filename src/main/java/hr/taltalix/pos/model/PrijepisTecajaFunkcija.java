/*
 * Gives the function that copies a bank's exchange rate into the till's display rate a positional
 * argument array, an enabled check and a handle to the application bean. Subclasses get the named
 * processor through that handle. isEnabled asks only for a controller whose kasa is set.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.orderman.funkcije.OmanFunctionArguments;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Prijepis tecaja banke u tecaj prikaza kase (procesor "prijepisTecajaProcessor").
 */
@SuppressWarnings("rawtypes")
public abstract class PrijepisTecajaFunkcija extends Funkcija implements ApplicationContextAware {

	/** Pozicijski argumenti poziva, vidi OmanFunctionArguments */
	protected Object[] arguments = new Object[0];

	protected KagApplication application;

	public PrijepisTecajaFunkcija(String naziv) {
		super(naziv);
	}

	/**
	 * Replaces the whole array, which starts empty, so the positions are always those of the last
	 * call.
	 */
	public void setArguments(Object... arguments) {
		this.arguments = arguments;
	}

	@Override
	public void setFunctionArguments(FunctionArguments functionArguments) {
		super.setFunctionArguments(functionArguments);
		// The base class stores the arguments first, and then the positional array is rebuilt from
		// this function, so both views stay the same.
		setArguments(OmanFunctionArguments.argumentsOf(this));
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		return null != controller && null != controller.getKasa();
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// The kagApplication bean is held so that execute can reach its application context and
		// fetch the processor by name when the function runs.
		this.application = (KagApplication) applicationContext.getBean("kagApplication");
	}
}
