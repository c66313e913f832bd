/*
 * Holds a request string, a terminal object and a printer for one function call. Only the waiter
 * reference can change after construction; it is filled in later through setKonobar from the
 * FunctionArguments interface.
 */
package hr.taltalix.pos.model.functionarguments;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

public class IspisEftSlipaFunkcijaArguments implements FunctionArguments {
    private final String request;
    private final TerminalEft data;
    private final RacunPrinter racunPrinter;
    /**
     * The constructor does not set this field, so getRemoteKonobar returns null until setKonobar
     * has been called.
     */
    private RemoteKonobar remoteKonobar;

    public IspisEftSlipaFunkcijaArguments(String request, TerminalEft data, RacunPrinter racunPrinter) {
        this.request = request;
        this.data = data;
        this.racunPrinter = racunPrinter;
    }

    @Override
    public void setKonobar(RemoteKonobar remoteKonobar) {
        this.remoteKonobar = remoteKonobar;
    }

    public RemoteKonobar getRemoteKonobar() {
        return remoteKonobar;
    }

    public TerminalEft getData() {
        return data;
    }

    public RacunPrinter getRacunPrinter() {
        return racunPrinter;
    }

    public String getRequest() {
        return request;
    }
}
