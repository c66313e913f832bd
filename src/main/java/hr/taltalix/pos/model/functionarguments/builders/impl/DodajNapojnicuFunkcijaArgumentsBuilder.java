package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.DodajNapojnicuFunkcijaArguments;

/**
 * Fluent builder of the DodajNapojnicuFunkcijaArguments; a value never given stays null (false).
 */
public class DodajNapojnicuFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<DodajNapojnicuFunkcijaArguments, DodajNapojnicuFunkcijaArgumentsBuilder> {

	public static DodajNapojnicuFunkcijaArgumentsBuilder getInstance() {
		return new DodajNapojnicuFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public DodajNapojnicuFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public DodajNapojnicuFunkcijaArguments createArguments() {
		return new DodajNapojnicuFunkcijaArguments();
	}
}
