/*
 * Sets the cjenik given at argument position 1 as the waiter's default for new bills. isEnabled
 * requires that the cjenik is one of the controller's cjenici, and promjenaDefaultCjenika checks
 * isEnabled again before it stores the value.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.orderman.funkcije.OmanFunctionArguments;

/**
 * Postavlja cjenik iz argumenata (mjesto 1) kao default cjenik novih racuna konobara. Dopusten je
 * samo cjenik dostupan kontroleru.
 */
@SuppressWarnings("rawtypes")
public abstract class PromjenaDefaultCjenikaFunkcija extends Funkcija {

	/** Pozicijski argumenti poziva, vidi OmanFunctionArguments */
	protected Object[] arguments = new Object[0];

	public PromjenaDefaultCjenikaFunkcija(String naziv) {
		super(naziv);
	}

	/**
	 * Position 0 is not read here. The desktop subclass puts the waiter there.
	 */
	public void setArguments(Object... arguments) {
		this.arguments = arguments;
	}

	@Override
	public void setFunctionArguments(FunctionArguments functionArguments) {
		super.setFunctionArguments(functionArguments);
		// The positional array is rebuilt from this function after the base class stores the
		// arguments.
		setArguments(OmanFunctionArguments.argumentsOf(this));
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		Cjenik cjenik = getCjenik();
		// contains relies on Cjenik equality, so a cjenik that is equal but a separate instance
		// also passes.
		return null != controller && null != cjenik && controller.getCjenici().contains(cjenik);
	}

	protected void promjenaDefaultCjenika(RacuniController controller) throws UserException {
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// isEnabled is called virtually, so a subclass override decides which check applies before
		// the default is stored.
		controller.setPostDefaultCjenik(getCjenik());
	}

	private Cjenik getCjenik() {
		// For example, an array of length 1, or a value at position 1 that is not a Cjenik, gives
		// null, and the function is then disabled.
		return arguments.length > 1 && arguments[1] instanceof Cjenik ? (Cjenik) arguments[1] : null;
	}
}
