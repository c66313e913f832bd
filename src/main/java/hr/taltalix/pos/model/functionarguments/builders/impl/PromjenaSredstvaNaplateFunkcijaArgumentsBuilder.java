/*
 * Assembles a narudzba, its cjenik, a list of NaplataDataHolder entries, a RacunPrinter, a flag
 * for using a terminal and the TerminalEft data. Each with-method stores one value and returns
 * this builder, so the calls chain in any order. createArguments passes the six values, in field
 * order, to the PromjenaSredstvaNaplateFunkcijaArguments constructor.
 */
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PromjenaSredstvaNaplateFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.List;

/**
 * Fluent builder of the PromjenaSredstvaNaplateFunkcijaArguments; a value never given stays null (false).
 */
public class PromjenaSredstvaNaplateFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<PromjenaSredstvaNaplateFunkcijaArguments, PromjenaSredstvaNaplateFunkcijaArgumentsBuilder> {

	private Racun narudzba;
	private Cjenik cjenik;
	/**
	 * The builder keeps the caller's list reference itself, not a copy, so the builder sees any
	 * later change the caller makes to that list.
	 */
	private List<NaplataDataHolder> naplataDataHolderList;
	private RacunPrinter racunPrinter;
	/**
	 * useTerminal defaults to false and terminalData to null. The two are set separately, and
	 * nothing here requires terminalData when useTerminal is true.
	 */
	private boolean useTerminal;
	private TerminalEft terminalData;

	public static PromjenaSredstvaNaplateFunkcijaArgumentsBuilder getInstance() {
		return new PromjenaSredstvaNaplateFunkcijaArgumentsBuilder();
	}

	public PromjenaSredstvaNaplateFunkcijaArgumentsBuilder withNarudzba(Racun narudzba) {
		this.narudzba = narudzba;
		return this;
	}

	public PromjenaSredstvaNaplateFunkcijaArgumentsBuilder withCjenik(Cjenik cjenik) {
		this.cjenik = cjenik;
		return this;
	}

	public PromjenaSredstvaNaplateFunkcijaArgumentsBuilder withNaplataDataHolderList(List<NaplataDataHolder> naplataDataHolderList) {
		this.naplataDataHolderList = naplataDataHolderList;
		return this;
	}

	public PromjenaSredstvaNaplateFunkcijaArgumentsBuilder withRacunPrinter(RacunPrinter racunPrinter) {
		this.racunPrinter = racunPrinter;
		return this;
	}

	public PromjenaSredstvaNaplateFunkcijaArgumentsBuilder withUseTerminal(boolean useTerminal) {
		this.useTerminal = useTerminal;
		return this;
	}

	public PromjenaSredstvaNaplateFunkcijaArgumentsBuilder withTerminalData(TerminalEft terminalData) {
		this.terminalData = terminalData;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public PromjenaSredstvaNaplateFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public PromjenaSredstvaNaplateFunkcijaArguments createArguments() {
		// Each call makes a new arguments object from the fields as they stand at that moment.
		return new PromjenaSredstvaNaplateFunkcijaArguments(narudzba, cjenik, naplataDataHolderList, racunPrinter, useTerminal, terminalData);
	}
}
