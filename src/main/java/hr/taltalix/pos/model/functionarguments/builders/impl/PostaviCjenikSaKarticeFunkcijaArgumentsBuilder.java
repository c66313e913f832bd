/*
 * Collects a card number, a cjenik and a narudzba (a Racun) through chained with-methods, then
 * passes all three, in that order, to the PostaviCjenikSaKarticeFunkcijaArguments constructor in
 * createArguments. The with-methods may be called in any order and more than once; the last value
 * given wins.
 */
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PostaviCjenikSaKarticeFunkcijaArguments;

/**
 * Fluent builder of the PostaviCjenikSaKarticeFunkcijaArguments; a value never given stays null (false).
 */
public class PostaviCjenikSaKarticeFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<PostaviCjenikSaKarticeFunkcijaArguments, PostaviCjenikSaKarticeFunkcijaArgumentsBuilder> {

	private String brojKartice;
	private Cjenik cjenik;
	private Racun narudzba;

	/**
	 * Each call returns a new, empty builder, so callers share no state.
	 */
	public static PostaviCjenikSaKarticeFunkcijaArgumentsBuilder getInstance() {
		return new PostaviCjenikSaKarticeFunkcijaArgumentsBuilder();
	}

	public PostaviCjenikSaKarticeFunkcijaArgumentsBuilder withBrojKartice(String brojKartice) {
		this.brojKartice = brojKartice;
		return this;
	}

	public PostaviCjenikSaKarticeFunkcijaArgumentsBuilder withCjenik(Cjenik cjenik) {
		this.cjenik = cjenik;
		return this;
	}

	public PostaviCjenikSaKarticeFunkcijaArgumentsBuilder withNarudzba(Racun narudzba) {
		this.narudzba = narudzba;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public PostaviCjenikSaKarticeFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public PostaviCjenikSaKarticeFunkcijaArguments createArguments() {
		// Fields never set reach the constructor as null. Each call builds a new arguments object
		// from the current fields, so the builder can be reused after one value is changed.
		return new PostaviCjenikSaKarticeFunkcijaArguments(brojKartice, cjenik, narudzba);
	}
}
