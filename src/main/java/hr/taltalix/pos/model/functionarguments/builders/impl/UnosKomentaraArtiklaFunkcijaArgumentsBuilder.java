/*
 * Carries an article id, as a Long, into a new UnosKomentaraArtiklaFunkcijaArguments:
 * withIdArtikla stores it, and createArguments passes it on.
 */
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.UnosKomentaraArtiklaFunkcijaArguments;

/**
 * Fluent builder of the UnosKomentaraArtiklaFunkcijaArguments; a value never given stays null (false).
 */
public class UnosKomentaraArtiklaFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<UnosKomentaraArtiklaFunkcijaArguments, UnosKomentaraArtiklaFunkcijaArgumentsBuilder> {

	/**
	 * This is a boxed Long, so an id that is never set, or set to null, reaches the arguments as
	 * null instead of 0.
	 */
	private Long idArtikla;

	public static UnosKomentaraArtiklaFunkcijaArgumentsBuilder getInstance() {
		return new UnosKomentaraArtiklaFunkcijaArgumentsBuilder();
	}

	public UnosKomentaraArtiklaFunkcijaArgumentsBuilder withIdArtikla(Long idArtikla) {
		this.idArtikla = idArtikla;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public UnosKomentaraArtiklaFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public UnosKomentaraArtiklaFunkcijaArguments createArguments() {
		// Each call builds a new arguments object from the current id.
		return new UnosKomentaraArtiklaFunkcijaArguments(idArtikla);
	}
}
