package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NoviRacunFunkcijaArguments;

/**
 * Fluent builder of the NoviRacunFunkcijaArguments; a value never given stays null (false), so a
 * bill opened on the till has no table and is not checked against table reservations.
 */
public class NoviRacunFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<NoviRacunFunkcijaArguments, NoviRacunFunkcijaArgumentsBuilder> {

	private Integer brojGostiju;

	public static NoviRacunFunkcijaArgumentsBuilder getInstance() {
		return new NoviRacunFunkcijaArgumentsBuilder();
	}

	public NoviRacunFunkcijaArgumentsBuilder withBrojGostiju(Integer brojGostiju) {
		this.brojGostiju = brojGostiju;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public NoviRacunFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public NoviRacunFunkcijaArguments createArguments() {
		return new NoviRacunFunkcijaArguments(brojGostiju, null, false);
	}
}
