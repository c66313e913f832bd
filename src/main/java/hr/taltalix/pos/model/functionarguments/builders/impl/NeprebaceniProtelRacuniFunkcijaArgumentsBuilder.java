package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NeprebaceniProtelRacuniFunkcijaArguments;

/**
 * Fluent builder of the NeprebaceniProtelRacuniFunkcijaArguments; a value never given stays null (false).
 */
public class NeprebaceniProtelRacuniFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<NeprebaceniProtelRacuniFunkcijaArguments, NeprebaceniProtelRacuniFunkcijaArgumentsBuilder> {

	public static NeprebaceniProtelRacuniFunkcijaArgumentsBuilder getInstance() {
		return new NeprebaceniProtelRacuniFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public NeprebaceniProtelRacuniFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public NeprebaceniProtelRacuniFunkcijaArguments createArguments() {
		return new NeprebaceniProtelRacuniFunkcijaArguments();
	}
}
