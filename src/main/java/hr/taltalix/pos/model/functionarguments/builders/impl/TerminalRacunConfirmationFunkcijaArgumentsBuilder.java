/*
 * Holds a Racun and a RacunPrinter set through chained with-methods. createArguments passes them,
 * racun first, to the TerminalRacunConfirmationFunkcijaArguments constructor.
 */
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.TerminalRacunConfirmationFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;

/**
 * Fluent builder of the TerminalRacunConfirmationFunkcijaArguments; a value never given stays null (false).
 */
public class TerminalRacunConfirmationFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<TerminalRacunConfirmationFunkcijaArguments, TerminalRacunConfirmationFunkcijaArgumentsBuilder> {

	/**
	 * Both fields start as null and stay null unless their with-method is called, and a second
	 * call replaces the earlier value.
	 */
	private Racun racun;
	private RacunPrinter racunPrinter;

	public static TerminalRacunConfirmationFunkcijaArgumentsBuilder getInstance() {
		return new TerminalRacunConfirmationFunkcijaArgumentsBuilder();
	}

	public TerminalRacunConfirmationFunkcijaArgumentsBuilder withRacun(Racun racun) {
		this.racun = racun;
		return this;
	}

	public TerminalRacunConfirmationFunkcijaArgumentsBuilder withRacunPrinter(RacunPrinter racunPrinter) {
		this.racunPrinter = racunPrinter;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public TerminalRacunConfirmationFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public TerminalRacunConfirmationFunkcijaArguments createArguments() {
		// Builds a new arguments object on every call from whatever the two fields hold at that
		// moment.
		return new TerminalRacunConfirmationFunkcijaArguments(racun, racunPrinter);
	}
}
