/*
 * Carries one RezervacijaStola from a caller into a new RezervacijaStolaFunkcijaArguments:
 * withRezervacijaStola stores it, and createArguments passes it to the constructor.
 */
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.RezervacijaStolaFunkcijaArguments;

/**
 * Fluent builder of the RezervacijaStolaFunkcijaArguments; a value never given stays null (false).
 */
public class RezervacijaStolaFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<RezervacijaStolaFunkcijaArguments, RezervacijaStolaFunkcijaArgumentsBuilder> {

	/**
	 * This stays null until withRezervacijaStola is called, and in that case createArguments
	 * passes null on.
	 */
	private RezervacijaStola rezervacijaStola;

	/**
	 * Returns a fresh builder on each call, so instances share no state.
	 */
	public static RezervacijaStolaFunkcijaArgumentsBuilder getInstance() {
		return new RezervacijaStolaFunkcijaArgumentsBuilder();
	}

	public RezervacijaStolaFunkcijaArgumentsBuilder withRezervacijaStola(RezervacijaStola rezervacijaStola) {
		this.rezervacijaStola = rezervacijaStola;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public RezervacijaStolaFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public RezervacijaStolaFunkcijaArguments createArguments() {
		// A later withRezervacijaStola call replaces the stored reservation before the next build.
		return new RezervacijaStolaFunkcijaArguments(rezervacijaStola);
	}
}
