package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.SoftRestartFunkcijaArguments;

/**
 * Fluent builder of the SoftRestartFunkcijaArguments; a value never given stays null (false).
 */
public class SoftRestartFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<SoftRestartFunkcijaArguments, SoftRestartFunkcijaArgumentsBuilder> {

	public static SoftRestartFunkcijaArgumentsBuilder getInstance() {
		return new SoftRestartFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public SoftRestartFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public SoftRestartFunkcijaArguments createArguments() {
		return new SoftRestartFunkcijaArguments();
	}
}
