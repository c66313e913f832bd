package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PromjenaCjenikaRacunaFunkcijaArguments;

import java.util.Collection;

/**
 * Fluent builder of the PromjenaCjenikaRacunaFunkcijaArguments; a value never given stays null (false).
 */
public class PromjenaCjenikaRacunaFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<PromjenaCjenikaRacunaFunkcijaArguments, PromjenaCjenikaRacunaFunkcijaArgumentsBuilder> {

	private Cjenik cjenik;
	private boolean checkPrepaid;
	private String npCard;
	private Collection<? extends Cjenik> cjenici;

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
	 * The cjenici a menu parameter may name.
	 */
	public PromjenaCjenikaRacunaFunkcijaArgumentsBuilder withCjenici(Collection<? extends Cjenik> cjenici) {
		this.cjenici = cjenici;
		return this;
	}

	/**
	 * The menu button's parameter is the sifra of the cjenik to change to, checked against prepaid
	 * as the cjenik chosen on the screen; an unknown sifra leaves the cjenik null.
	 */
	@Override
	public PromjenaCjenikaRacunaFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		for (Cjenik c : cjenici) {
			if (c.getSifra().equals(parameter)) {
				return withCjenik(c).withIsCheckPrepaid(true);
			}
		}
		return this;
	}

	@Override
	public PromjenaCjenikaRacunaFunkcijaArguments createArguments() {
		return new PromjenaCjenikaRacunaFunkcijaArguments(cjenik, checkPrepaid, npCard);
	}
}
