package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.List;

/**
 * Arguments of paying a bill: the bill, its price list, the payments, the printer and, for a card payment, the terminal's data.
 */
public class NaplataFunkcijaArguments implements FunctionArguments {

	private Racun racun;
	private Cjenik cjenik;
	private List<NaplataDataHolder> naplataDataHolderList;
	private NaplataRacuna naplataRacuna;
	private RacunPrinter racunPrinter;
	private TerminalEft terminalData;
	private boolean useTerminalName;
	private RemoteKonobar remoteKonobar;

	public NaplataFunkcijaArguments(Racun racun, Cjenik cjenik, List<NaplataDataHolder> naplataDataHolderList, NaplataRacuna naplataRacuna, RacunPrinter racunPrinter, TerminalEft terminalData, boolean useTerminalName) {
		this.racun = racun;
		this.cjenik = cjenik;
		this.naplataDataHolderList = naplataDataHolderList;
		this.naplataRacuna = naplataRacuna;
		this.racunPrinter = racunPrinter;
		this.terminalData = terminalData;
		this.useTerminalName = useTerminalName;
	}

	public Racun getRacun() {
		return racun;
	}

	public Cjenik getCjenik() {
		return cjenik;
	}

	public List<NaplataDataHolder> getNaplataDataHolderList() {
		return naplataDataHolderList;
	}

	public NaplataRacuna getNaplataRacuna() {
		return naplataRacuna;
	}

	public RacunPrinter getRacunPrinter() {
		return racunPrinter;
	}

	public TerminalEft getTerminalData() {
		return terminalData;
	}

	/**
	 * The card terminal is named by the device, not chosen on the till.
	 */
	public boolean isUseTerminalName() {
		return useTerminalName;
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
