package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.ZatvoreniRacuniFunkcijaArguments;

/**
 * Fluent builder of the ZatvoreniRacuniFunkcijaArguments; a value never given stays null (false).
 */
public class ZatvoreniRacuniFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<ZatvoreniRacuniFunkcijaArguments, ZatvoreniRacuniFunkcijaArgumentsBuilder> {

	public static ZatvoreniRacuniFunkcijaArgumentsBuilder getInstance() {
		return new ZatvoreniRacuniFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public ZatvoreniRacuniFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public ZatvoreniRacuniFunkcijaArguments createArguments() {
		return new ZatvoreniRacuniFunkcijaArguments();
	}
}
