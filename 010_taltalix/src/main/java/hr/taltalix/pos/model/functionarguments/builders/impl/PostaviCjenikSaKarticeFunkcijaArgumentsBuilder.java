package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PostaviCjenikSaKarticeFunkcijaArguments;

/**
 * Fluent builder of the PostaviCjenikSaKarticeFunkcijaArguments; a value never given stays null (false).
 */
public class PostaviCjenikSaKarticeFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<PostaviCjenikSaKarticeFunkcijaArguments, PostaviCjenikSaKarticeFunkcijaArgumentsBuilder> {

	public static PostaviCjenikSaKarticeFunkcijaArgumentsBuilder getInstance() {
		return new PostaviCjenikSaKarticeFunkcijaArgumentsBuilder();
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
		return new PostaviCjenikSaKarticeFunkcijaArguments();
	}
}
