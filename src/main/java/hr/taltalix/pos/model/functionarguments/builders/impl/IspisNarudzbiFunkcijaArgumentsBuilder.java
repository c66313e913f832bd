package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.IspisNarudzbiFunkcijaArguments;

/**
 * Fluent builder of the IspisNarudzbiFunkcijaArguments; a value never given stays null (false).
 */
public class IspisNarudzbiFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<IspisNarudzbiFunkcijaArguments, IspisNarudzbiFunkcijaArgumentsBuilder> {

	public static IspisNarudzbiFunkcijaArgumentsBuilder getInstance() {
		return new IspisNarudzbiFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public IspisNarudzbiFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public IspisNarudzbiFunkcijaArguments createArguments() {
		return new IspisNarudzbiFunkcijaArguments();
	}
}
