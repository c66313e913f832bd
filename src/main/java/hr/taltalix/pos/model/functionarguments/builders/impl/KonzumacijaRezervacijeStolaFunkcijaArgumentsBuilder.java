/*
 * Holds one table reservation, set by withReservation, and passes it with a fixed second value to
 * a new KonzumacijaRezervacijeStolaFunkcijaArguments.
 */
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.KonzumacijaRezervacijeStolaFunkcijaArguments;

/**
 * Fluent builder of the KonzumacijaRezervacijeStolaFunkcijaArguments; the table check is always
 * done (no caller skips it).
 */
public class KonzumacijaRezervacijeStolaFunkcijaArgumentsBuilder implements
		FunctionArgumentsBuilder<KonzumacijaRezervacijeStolaFunkcijaArguments, KonzumacijaRezervacijeStolaFunkcijaArgumentsBuilder> {

	private RezervacijaStola reservation;

	public static KonzumacijaRezervacijeStolaFunkcijaArgumentsBuilder getInstance() {
		return new KonzumacijaRezervacijeStolaFunkcijaArgumentsBuilder();
	}

	public KonzumacijaRezervacijeStolaFunkcijaArgumentsBuilder withReservation(RezervacijaStola reservation) {
		this.reservation = reservation;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public KonzumacijaRezervacijeStolaFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		// This returns null, not this, so the chain cannot continue after it.
		return null;
	}

	@Override
	public KonzumacijaRezervacijeStolaFunkcijaArguments createArguments() {
		// The second constructor argument is the literal false. No with... method sets it, so
		// every arguments object from this builder carries that same value. An unset reservation
		// is passed as null.
		return new KonzumacijaRezervacijeStolaFunkcijaArguments(reservation, false);
	}
}
