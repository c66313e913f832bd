package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PonovniIspisRacunaFunkcijaArguments;

/**
 * Fluent builder of the PonovniIspisRacunaFunkcijaArguments; a value never given stays null (false).
 */
public class PonovniIspisRacunaFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<PonovniIspisRacunaFunkcijaArguments, PonovniIspisRacunaFunkcijaArgumentsBuilder> {

	public static PonovniIspisRacunaFunkcijaArgumentsBuilder getInstance() {
		return new PonovniIspisRacunaFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public PonovniIspisRacunaFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public PonovniIspisRacunaFunkcijaArguments createArguments() {
		return new PonovniIspisRacunaFunkcijaArguments();
	}
}
