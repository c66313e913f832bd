package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NapomenaNaNarudzbuFunkcijaArguments;

/**
 * Fluent builder of the NapomenaNaNarudzbuFunkcijaArguments; a value never given stays null (false).
 */
public class NapomenaNaNarudzbuFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<NapomenaNaNarudzbuFunkcijaArguments, NapomenaNaNarudzbuFunkcijaArgumentsBuilder> {

	public static NapomenaNaNarudzbuFunkcijaArgumentsBuilder getInstance() {
		return new NapomenaNaNarudzbuFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public NapomenaNaNarudzbuFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public NapomenaNaNarudzbuFunkcijaArguments createArguments() {
		return new NapomenaNaNarudzbuFunkcijaArguments();
	}
}
