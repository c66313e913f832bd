/*
 * Holds one table reservation, set by withRezervacijaStola, and passes it to a new
 * AzuriranjeRezervacijeStolaFunkcijaArguments in createArguments; each getInstance call gives a
 * fresh builder.
 */
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.AzuriranjeRezervacijeStolaFunkcijaArguments;

/**
 * Fluent builder of the AzuriranjeRezervacijeStolaFunkcijaArguments; a value never given stays null (false).
 */
public class AzuriranjeRezervacijeStolaFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<AzuriranjeRezervacijeStolaFunkcijaArguments, AzuriranjeRezervacijeStolaFunkcijaArgumentsBuilder> {

	private RezervacijaStola rezervacijaStola;

	public static AzuriranjeRezervacijeStolaFunkcijaArgumentsBuilder getInstance() {
		return new AzuriranjeRezervacijeStolaFunkcijaArgumentsBuilder();
	}

	public AzuriranjeRezervacijeStolaFunkcijaArgumentsBuilder withRezervacijaStola(RezervacijaStola rezervacijaStola) {
		this.rezervacijaStola = rezervacijaStola;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public AzuriranjeRezervacijeStolaFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		// Returning null, not this, ends a chain here: a further with... call on the result would
		// throw a NullPointerException.
		return null;
	}

	@Override
	public AzuriranjeRezervacijeStolaFunkcijaArguments createArguments() {
		// If withRezervacijaStola was never called, the arguments get a null reservation; the
		// builder itself does not check for it.
		return new AzuriranjeRezervacijeStolaFunkcijaArguments(rezervacijaStola);
	}
}
