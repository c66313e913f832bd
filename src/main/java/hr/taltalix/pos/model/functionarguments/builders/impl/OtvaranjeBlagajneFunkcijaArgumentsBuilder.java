package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.OtvaranjeBlagajneFunkcijaArguments;

/**
 * Fluent builder of the OtvaranjeBlagajneFunkcijaArguments; a value never given stays null (false).
 */
public class OtvaranjeBlagajneFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<OtvaranjeBlagajneFunkcijaArguments, OtvaranjeBlagajneFunkcijaArgumentsBuilder> {

	public static OtvaranjeBlagajneFunkcijaArgumentsBuilder getInstance() {
		return new OtvaranjeBlagajneFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public OtvaranjeBlagajneFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public OtvaranjeBlagajneFunkcijaArguments createArguments() {
		return new OtvaranjeBlagajneFunkcijaArguments();
	}
}
