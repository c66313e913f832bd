package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.ProvjeriPaycardFunkcijaArguments;

/**
 * Fluent builder of the ProvjeriPaycardFunkcijaArguments; a value never given stays null (false).
 */
public class ProvjeriPaycardFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<ProvjeriPaycardFunkcijaArguments, ProvjeriPaycardFunkcijaArgumentsBuilder> {

	public static ProvjeriPaycardFunkcijaArgumentsBuilder getInstance() {
		return new ProvjeriPaycardFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public ProvjeriPaycardFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public ProvjeriPaycardFunkcijaArguments createArguments() {
		return new ProvjeriPaycardFunkcijaArguments();
	}
}
