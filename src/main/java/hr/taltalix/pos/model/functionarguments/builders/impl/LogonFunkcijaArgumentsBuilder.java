package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.LogonFunkcijaArguments;

/**
 * Fluent builder of the LogonFunkcijaArguments; a value never given stays null (false).
 */
public class LogonFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<LogonFunkcijaArguments, LogonFunkcijaArgumentsBuilder> {

	public static LogonFunkcijaArgumentsBuilder getInstance() {
		return new LogonFunkcijaArgumentsBuilder();
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public LogonFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public LogonFunkcijaArguments createArguments() {
		return new LogonFunkcijaArguments();
	}
}
