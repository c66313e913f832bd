package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.orderman.funkcije.OmanFunctionArguments;

/**
 * Nudi listu funkcija kase; odabrana se izvrsava ako je konobaru dopustena.
 */
@SuppressWarnings("rawtypes")
public abstract class IzborFunkcijeFunkcija extends Funkcija {

	/** Pozicijski argumenti poziva, vidi OmanFunctionArguments */
	protected Object[] arguments = new Object[0];

	public IzborFunkcijeFunkcija(String naziv) {
		super(naziv);
	}

	public void setArguments(Object... arguments) {
		this.arguments = arguments;
	}

	@Override
	public void setFunctionArguments(FunctionArguments functionArguments) {
		super.setFunctionArguments(functionArguments);
		setArguments(OmanFunctionArguments.argumentsOf(this));
	}

	/**
	 * Izbor je moguc dok kasa radi; svaka ponudjena funkcija svoje pravo provjerava sama.
	 */
	@Override
	public boolean isEnabled(RacuniController controller) {
		return null != controller && null != controller.getKasa() && null != controller.getKonobar();
	}
}
