package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PrihvatMaticnihPodatakaFunkcijaArguments;

/**
 * Fluent builder of the PrihvatMaticnihPodatakaFunkcijaArguments; a value never given stays null (false).
 */
public class PrihvatMaticnihPodatakaFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<PrihvatMaticnihPodatakaFunkcijaArguments, PrihvatMaticnihPodatakaFunkcijaArgumentsBuilder> {

	public static PrihvatMaticnihPodatakaFunkcijaArgumentsBuilder getInstance() {
		return new PrihvatMaticnihPodatakaFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public PrihvatMaticnihPodatakaFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public PrihvatMaticnihPodatakaFunkcijaArguments createArguments() {
		return new PrihvatMaticnihPodatakaFunkcijaArguments();
	}
}
