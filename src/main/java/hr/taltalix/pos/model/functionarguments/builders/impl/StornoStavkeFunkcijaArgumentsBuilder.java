/*
 * Pairs a Stavka with the Racun given as narudzba and passes both, stavka first, to the
 * StornoStavkeFunkcijaArguments constructor in createArguments. The two with-methods may be called
 * in either order.
 */
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.StornoStavkeFunkcijaArguments;

/**
 * Fluent builder of the StornoStavkeFunkcijaArguments; a value never given stays null (false).
 */
public class StornoStavkeFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<StornoStavkeFunkcijaArguments, StornoStavkeFunkcijaArgumentsBuilder> {

	private Stavka stavka;
	private Racun narudzba;

	/**
	 * Each call returns a new builder, so both fields start as null.
	 */
	public static StornoStavkeFunkcijaArgumentsBuilder getInstance() {
		return new StornoStavkeFunkcijaArgumentsBuilder();
	}

	public StornoStavkeFunkcijaArgumentsBuilder withStavka(Stavka stavka) {
		this.stavka = stavka;
		return this;
	}

	public StornoStavkeFunkcijaArgumentsBuilder withNarudzba(Racun narudzba) {
		this.narudzba = narudzba;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public StornoStavkeFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public StornoStavkeFunkcijaArguments createArguments() {
		// Any value never set is passed as null, and the builder does not check that stavka
		// belongs to narudzba.
		return new StornoStavkeFunkcijaArguments(stavka, narudzba);
	}
}
