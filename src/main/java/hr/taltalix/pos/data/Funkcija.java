package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;

import java.util.ResourceBundle;

/**
 * Osnova svake POS funkcije. Funkcija se dohvaca iz Spring konteksta kao bean
 * "guiType_naziv"; prije provjere ili izvrsenja dobiva argumente, bilo gotove
 * (setFunctionArguments) bilo izradene builderom koji vraca createBuilderInstance.
 */
public abstract class Funkcija<A extends FunctionArguments, B extends FunctionArgumentsBuilder<A, B>> extends BasicFunkcija {

	protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Funkcije");

	protected ParametriKaseService parametriKaseService;

	private A functionArguments;

	public Funkcija(String naziv) {
		super(naziv);
	}

	public Funkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv);
		this.parametriKaseService = parametriKaseService;
	}

	public abstract boolean isEnabled(RacuniController controller);

	public abstract void execute(RacuniController controller) throws UserException;

	/**
	 * Builder argumenata ove funkcije; funkcija bez argumenata nema builder (null).
	 */
	protected B createBuilderInstance() {
		return null;
	}

	public void createFunctionArgumentInstance() {
		B builder = createBuilderInstance();
		functionArguments = null == builder ? null : builder.createArguments();
	}

	/**
	 * Argumenti iz parametra menija (npr. sifra artikla na tipki); builder koji parametar ne
	 * koristi gradi argumente bez njega.
	 */
	public void createFunctionArgumentInstance(String parameter) {
		B builder = createBuilderInstance();
		if (null == builder) {
			functionArguments = null;
			return;
		}
		B withParameter = builder.withMenuParameter(parameter);
		functionArguments = (null == withParameter ? builder : withParameter).createArguments();
	}

	public A getFunctionArguments() {
		return functionArguments;
	}

	public void setFunctionArguments(A functionArguments) {
		this.functionArguments = functionArguments;
	}

	public ParametriKaseService getParametriKaseService() {
		return parametriKaseService;
	}

	public void setParametriKaseService(ParametriKaseService parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}
}
