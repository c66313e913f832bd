/*
 * Passes a collection of Racun objects into a new SpajanjeRacunaFunkcijaArguments: withRacuni
 * stores the reference, and createArguments hands it to the constructor.
 */
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.SpajanjeRacunaFunkcijaArguments;

import java.util.Collection;

/**
 * Fluent builder of the SpajanjeRacunaFunkcijaArguments; a value never given stays null (false).
 */
public class SpajanjeRacunaFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<SpajanjeRacunaFunkcijaArguments, SpajanjeRacunaFunkcijaArgumentsBuilder> {

	/**
	 * Holds the caller's collection itself, not a copy. It is null if withRacuni was never called,
	 * and an empty collection is passed on unchanged.
	 */
	private Collection<Racun> racuni;

	public static SpajanjeRacunaFunkcijaArgumentsBuilder getInstance() {
		return new SpajanjeRacunaFunkcijaArgumentsBuilder();
	}

	public SpajanjeRacunaFunkcijaArgumentsBuilder withRacuni(Collection<Racun> racuni) {
		this.racuni = racuni;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public SpajanjeRacunaFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public SpajanjeRacunaFunkcijaArguments createArguments() {
		// Each call builds a new arguments object around the same stored collection.
		return new SpajanjeRacunaFunkcijaArguments(racuni);
	}
}
