/*
 * Gathers what a bill payment needs through chained with... calls: the bill, price list, payment
 * holders, the payment, the bill printer and card terminal data. createArguments passes them to a
 * new NaplataFunkcijaArguments, and each getInstance call gives a separate builder.
 */
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NaplataFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.List;

/**
 * Fluent builder of the NaplataFunkcijaArguments; a value never given stays null (false).
 */
public class NaplataFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<NaplataFunkcijaArguments, NaplataFunkcijaArgumentsBuilder> {

	private Racun racun;
	private Cjenik cjenik;
	/**
	 * The caller's list is kept itself, not copied, and that same list reaches the arguments.
	 */
	private List<NaplataDataHolder> naplataDataHolderList;
	private NaplataRacuna naplataRacuna;
	private RacunPrinter racunPrinter;
	private TerminalEft terminalData;
	/**
	 * This is primitive, so it is false until withTerminalName is called, while the object fields
	 * stay null.
	 */
	private boolean useTerminalName;

	public static NaplataFunkcijaArgumentsBuilder getInstance() {
		return new NaplataFunkcijaArgumentsBuilder();
	}

	public NaplataFunkcijaArgumentsBuilder withRacun(Racun racun) {
		this.racun = racun;
		return this;
	}

	public NaplataFunkcijaArgumentsBuilder withCjenik(Cjenik cjenik) {
		this.cjenik = cjenik;
		return this;
	}

	public NaplataFunkcijaArgumentsBuilder withNaplataDataHolderList(List<NaplataDataHolder> naplataDataHolderList) {
		this.naplataDataHolderList = naplataDataHolderList;
		return this;
	}

	public NaplataFunkcijaArgumentsBuilder withNaplataRacuna(NaplataRacuna naplataRacuna) {
		this.naplataRacuna = naplataRacuna;
		return this;
	}

	public NaplataFunkcijaArgumentsBuilder withRacunPrinter(RacunPrinter racunPrinter) {
		this.racunPrinter = racunPrinter;
		return this;
	}

	public NaplataFunkcijaArgumentsBuilder withTerminalData(TerminalEft terminalData) {
		this.terminalData = terminalData;
		return this;
	}

	/**
	 * The method's name differs from the field: it takes the boolean that is stored as
	 * useTerminalName.
	 */
	public NaplataFunkcijaArgumentsBuilder withTerminalName(boolean useTerminalName) {
		this.useTerminalName = useTerminalName;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public NaplataFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		// This returns null instead of this, so a chain must not continue after this call.
		return null;
	}

	@Override
	public NaplataFunkcijaArguments createArguments() {
		// The values are passed by position, so their order here must match the constructor's
		// parameter order.
		return new NaplataFunkcijaArguments(racun, cjenik, naplataDataHolderList, naplataRacuna, racunPrinter, terminalData, useTerminalName);
	}
}
