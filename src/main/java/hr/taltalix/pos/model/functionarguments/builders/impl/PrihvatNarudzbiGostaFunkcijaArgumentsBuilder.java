package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PrihvatNarudzbiGostaFunkcijaArguments;

/**
 * Fluent builder of the PrihvatNarudzbiGostaFunkcijaArguments; a value never given stays null (false).
 */
public class PrihvatNarudzbiGostaFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<PrihvatNarudzbiGostaFunkcijaArguments, PrihvatNarudzbiGostaFunkcijaArgumentsBuilder> {

	public static PrihvatNarudzbiGostaFunkcijaArgumentsBuilder getInstance() {
		return new PrihvatNarudzbiGostaFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public PrihvatNarudzbiGostaFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public PrihvatNarudzbiGostaFunkcijaArguments createArguments() {
		return new PrihvatNarudzbiGostaFunkcijaArguments();
	}
}
