package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of cancelling (storno) a bill.
 */
public class StornoRacunaFunkcijaArguments implements FunctionArguments {

	private Racun racun;
	private RacunPrinter racunPrinter;
	private String stornoNapomena;
	private boolean useTerminal;
	private TerminalEft terminalEft;
	private Boolean stornoNapojnice;
	private String authCode;
	private RemoteKonobar remoteKonobar;

	public StornoRacunaFunkcijaArguments(Racun racun, RacunPrinter racunPrinter, String stornoNapomena, boolean useTerminal, TerminalEft terminalEft, Boolean stornoNapojnice, String authCode) {
		this.racun = racun;
		this.racunPrinter = racunPrinter;
		this.stornoNapomena = stornoNapomena;
		this.useTerminal = useTerminal;
		this.terminalEft = terminalEft;
		this.stornoNapojnice = stornoNapojnice;
		this.authCode = authCode;
	}

	public Racun getRacun() {
		return racun;
	}

	public RacunPrinter getRacunPrinter() {
		return racunPrinter;
	}

	public String getStornoNapomena() {
		return stornoNapomena;
	}

	/**
	 * The card payment is returned on the terminal.
	 */
	public boolean isUseTerminal() {
		return useTerminal;
	}

	public TerminalEft getTerminalEft() {
		return terminalEft;
	}

	/**
	 * The tip is cancelled too.
	 */
	public Boolean getStornoNapojnice() {
		return stornoNapojnice;
	}

	/**
	 * Authorisation code of the cancellation.
	 */
	public String getAuthCode() {
		return authCode;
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
