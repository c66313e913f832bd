package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PrilogStavkeFunkcijaArguments;

/**
 * Fluent builder of the PrilogStavkeFunkcijaArguments; a value never given stays null (false).
 */
public class PrilogStavkeFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<PrilogStavkeFunkcijaArguments, PrilogStavkeFunkcijaArgumentsBuilder> {

	private Stavka stavka;

	public static PrilogStavkeFunkcijaArgumentsBuilder getInstance() {
		return new PrilogStavkeFunkcijaArgumentsBuilder();
	}

	public PrilogStavkeFunkcijaArgumentsBuilder withStavka(Stavka stavka) {
		this.stavka = stavka;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public PrilogStavkeFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public PrilogStavkeFunkcijaArguments createArguments() {
		return new PrilogStavkeFunkcijaArguments(stavka);
	}
}
