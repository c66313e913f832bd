package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NeFiskaliziraniRacuniFunkcijaArguments;

/**
 * Fluent builder of the NeFiskaliziraniRacuniFunkcijaArguments; a value never given stays null (false).
 */
public class NeFiskaliziraniRacuniFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<NeFiskaliziraniRacuniFunkcijaArguments, NeFiskaliziraniRacuniFunkcijaArgumentsBuilder> {

	private boolean status;

	public static NeFiskaliziraniRacuniFunkcijaArgumentsBuilder getInstance() {
		return new NeFiskaliziraniRacuniFunkcijaArgumentsBuilder();
	}

	public NeFiskaliziraniRacuniFunkcijaArgumentsBuilder withStatus(boolean status) {
		this.status = status;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public NeFiskaliziraniRacuniFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public NeFiskaliziraniRacuniFunkcijaArguments createArguments() {
		return new NeFiskaliziraniRacuniFunkcijaArguments(status);
	}
}
