/*
 * Gathers a Racun, a RacunPrinter, a stornoNapomena note, a terminal flag with its TerminalEft, a
 * stornoNapojnice flag and an auth code through chained with-methods. createArguments then passes
 * all seven, in field order, to the StornoRacunaFunkcijaArguments constructor.
 */
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.StornoRacunaFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;

/**
 * Fluent builder of the StornoRacunaFunkcijaArguments; a value never given stays null (false).
 */
public class StornoRacunaFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<StornoRacunaFunkcijaArguments, StornoRacunaFunkcijaArgumentsBuilder> {

	private Racun racun;
	private RacunPrinter racunPrinter;
	private String stornoNapomena;
	/**
	 * This primitive defaults to false when withUseTerminal is never called.
	 */
	private boolean useTerminal;
	private TerminalEft terminalEft;
	/**
	 * Unlike useTerminal, this is a Boolean wrapper, so if it is never set it reaches the
	 * arguments as null rather than false. Three states can therefore be passed: null, true and
	 * false.
	 */
	private Boolean stornoNapojnice;
	private String authCode;

	public static StornoRacunaFunkcijaArgumentsBuilder getInstance() {
		return new StornoRacunaFunkcijaArgumentsBuilder();
	}

	public StornoRacunaFunkcijaArgumentsBuilder withRacun(Racun racun) {
		this.racun = racun;
		return this;
	}

	public StornoRacunaFunkcijaArgumentsBuilder withRacunPrinter(RacunPrinter racunPrinter) {
		this.racunPrinter = racunPrinter;
		return this;
	}

	public StornoRacunaFunkcijaArgumentsBuilder withStornoNapomena(String stornoNapomena) {
		this.stornoNapomena = stornoNapomena;
		return this;
	}

	public StornoRacunaFunkcijaArgumentsBuilder withUseTerminal(boolean useTerminal) {
		this.useTerminal = useTerminal;
		return this;
	}

	public StornoRacunaFunkcijaArgumentsBuilder withTerminalEft(TerminalEft terminalEft) {
		this.terminalEft = terminalEft;
		return this;
	}

	/**
	 * This also accepts null, which puts the field back in its unset state.
	 */
	public StornoRacunaFunkcijaArgumentsBuilder withStornoNapojnice(Boolean stornoNapojnice) {
		this.stornoNapojnice = stornoNapojnice;
		return this;
	}

	public StornoRacunaFunkcijaArgumentsBuilder withAuthCode(String authCode) {
		this.authCode = authCode;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public StornoRacunaFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public StornoRacunaFunkcijaArguments createArguments() {
		// If stornoNapomena or authCode was never set, it is passed as null, not as an empty
		// string.
		return new StornoRacunaFunkcijaArguments(racun, racunPrinter, stornoNapomena, useTerminal, terminalEft, stornoNapojnice, authCode);
	}
}
