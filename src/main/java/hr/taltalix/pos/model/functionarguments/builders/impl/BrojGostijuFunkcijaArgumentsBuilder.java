package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.BrojGostijuFunkcijaArguments;

/**
 * Fluent builder of the BrojGostijuFunkcijaArguments; a value never given stays null (false).
 */
public class BrojGostijuFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<BrojGostijuFunkcijaArguments, BrojGostijuFunkcijaArgumentsBuilder> {

	public static BrojGostijuFunkcijaArgumentsBuilder getInstance() {
		return new BrojGostijuFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public BrojGostijuFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public BrojGostijuFunkcijaArguments createArguments() {
		return new BrojGostijuFunkcijaArguments();
	}
}
