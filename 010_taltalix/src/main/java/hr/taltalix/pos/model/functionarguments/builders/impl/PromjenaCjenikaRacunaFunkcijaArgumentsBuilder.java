package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PromjenaCjenikaRacunaFunkcijaArguments;

/**
 * Fluent builder of the PromjenaCjenikaRacunaFunkcijaArguments; a value never given stays null (false).
 */
public class PromjenaCjenikaRacunaFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<PromjenaCjenikaRacunaFunkcijaArguments, PromjenaCjenikaRacunaFunkcijaArgumentsBuilder> {

	private Cjenik cjenik;
	private boolean checkPrepaid;
	private String npCard;

	public static PromjenaCjenikaRacunaFunkcijaArgumentsBuilder getInstance() {
		return new PromjenaCjenikaRacunaFunkcijaArgumentsBuilder();
	}

	public PromjenaCjenikaRacunaFunkcijaArgumentsBuilder withCjenik(Cjenik cjenik) {
		this.cjenik = cjenik;
		return this;
	}

	public PromjenaCjenikaRacunaFunkcijaArgumentsBuilder withIsCheckPrepaid(boolean checkPrepaid) {
		this.checkPrepaid = checkPrepaid;
		return this;
	}

	public PromjenaCjenikaRacunaFunkcijaArgumentsBuilder withNpCard(String npCard) {
		this.npCard = npCard;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public PromjenaCjenikaRacunaFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public PromjenaCjenikaRacunaFunkcijaArguments createArguments() {
		return new PromjenaCjenikaRacunaFunkcijaArguments(cjenik, checkPrepaid, npCard);
	}
}
