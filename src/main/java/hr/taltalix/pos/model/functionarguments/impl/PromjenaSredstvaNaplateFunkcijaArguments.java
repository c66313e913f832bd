/*
 * Carries what a payment-method change on a paid bill needs, from whoever builds it to the
 * function that runs it. The order, its price list, the new payments, the printer, the terminal
 * flag and the terminal's data are fixed in the constructor. The remote waiter is set afterwards
 * through setKonobar. Each getter hands back the stored reference as it is, so a caller that
 * changes the list after construction changes what the function sees.
 */
package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.List;

/**
 * Arguments of changing the payment method of a paid bill.
 */
public class PromjenaSredstvaNaplateFunkcijaArguments implements FunctionArguments {

	private Racun narudzba;
	private Cjenik cjenik;
	private List<NaplataDataHolder> naplataDataHolderList;
	private RacunPrinter racunPrinter;
	private boolean useTerminal;
	private TerminalEft terminalData;
	/**
	 * Not a constructor argument: it stays null until setKonobar is called.
	 */
	private RemoteKonobar remoteKonobar;

	public PromjenaSredstvaNaplateFunkcijaArguments(Racun narudzba, Cjenik cjenik, List<NaplataDataHolder> naplataDataHolderList, RacunPrinter racunPrinter, boolean useTerminal, TerminalEft terminalData) {
		this.narudzba = narudzba;
		this.cjenik = cjenik;
		this.naplataDataHolderList = naplataDataHolderList;
		this.racunPrinter = racunPrinter;
		this.useTerminal = useTerminal;
		this.terminalData = terminalData;
	}

	public Racun getNarudzba() {
		return narudzba;
	}

	public Cjenik getCjenik() {
		return cjenik;
	}

	public List<NaplataDataHolder> getNaplataDataHolderList() {
		return naplataDataHolderList;
	}

	public RacunPrinter getRacunPrinter() {
		return racunPrinter;
	}

	public boolean isUseTerminal() {
		return useTerminal;
	}

	public TerminalEft getTerminalData() {
		return terminalData;
	}

	@Override
	public void setKonobar(RemoteKonobar remoteKonobar) {
		this.remoteKonobar = remoteKonobar;
	}

	/**
	 * The remote waiter the function runs for; null when it runs on the till itself.
	 */
	public RemoteKonobar getRemoteKonobar() {
		return remoteKonobar;
	}
}
