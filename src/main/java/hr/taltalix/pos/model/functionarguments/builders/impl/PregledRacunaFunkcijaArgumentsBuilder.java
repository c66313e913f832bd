package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PregledRacunaFunkcijaArguments;

/**
 * Fluent builder of the PregledRacunaFunkcijaArguments; a value never given stays null (false).
 */
public class PregledRacunaFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<PregledRacunaFunkcijaArguments, PregledRacunaFunkcijaArgumentsBuilder> {

	public static PregledRacunaFunkcijaArgumentsBuilder getInstance() {
		return new PregledRacunaFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public PregledRacunaFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public PregledRacunaFunkcijaArguments createArguments() {
		return new PregledRacunaFunkcijaArguments();
	}
}
