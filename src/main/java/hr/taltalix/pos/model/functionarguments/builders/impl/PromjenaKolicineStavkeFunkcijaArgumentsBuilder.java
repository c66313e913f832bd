package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PromjenaKolicineStavkeFunkcijaArguments;

/**
 * Fluent builder of the PromjenaKolicineStavkeFunkcijaArguments; a value never given stays null (false).
 */
public class PromjenaKolicineStavkeFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<PromjenaKolicineStavkeFunkcijaArguments, PromjenaKolicineStavkeFunkcijaArgumentsBuilder> {

	public static PromjenaKolicineStavkeFunkcijaArgumentsBuilder getInstance() {
		return new PromjenaKolicineStavkeFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public PromjenaKolicineStavkeFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public PromjenaKolicineStavkeFunkcijaArguments createArguments() {
		return new PromjenaKolicineStavkeFunkcijaArguments();
	}
}
