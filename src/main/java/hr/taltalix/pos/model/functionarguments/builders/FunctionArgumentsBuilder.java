package hr.taltalix.pos.model.functionarguments.builders;

import hr.taltalix.pos.model.functionarguments.FunctionArguments;

/**
 * Fluent builder of a function's arguments. B is the builder's own type, so the with... methods
 * chain.
 */
public interface FunctionArgumentsBuilder<A extends FunctionArguments, B extends FunctionArgumentsBuilder<A, B>> {

	/**
	 * Takes the parameter of the menu button that started the function (e.g. an article code).
	 * A builder whose arguments use no menu parameter returns null.
	 */
	B withMenuParameter(String parameter);

	A createArguments();
}
