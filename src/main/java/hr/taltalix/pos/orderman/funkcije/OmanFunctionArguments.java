package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Argumenti orderman funkcija: pozicijski niz koji OrdermanRacuniController sastavlja (na mjestu 0
 * OrdermanKonobar, zatim parametri poziva).
 */
public class OmanFunctionArguments implements FunctionArguments {

	private final Object[] arguments;

	private RemoteKonobar remoteKonobar;

	public OmanFunctionArguments(Object... arguments) {
		this.arguments = arguments;
	}

	public Object[] getArguments() {
		return arguments;
	}

	public void setKonobar(RemoteKonobar remoteKonobar) {
		this.remoteKonobar = remoteKonobar;
	}

	/**
	 * Pozicijski argumenti koje je funkcija dobila za tekuci poziv; prazan niz ako ih nije dobila
	 * od orderman kontrolera.
	 */
	public static Object[] argumentsOf(Funkcija<?, ?> funkcija) {
		FunctionArguments functionArguments = funkcija.getFunctionArguments();
		if (functionArguments instanceof OmanFunctionArguments) {
			return ((OmanFunctionArguments) functionArguments).getArguments();
		}
		return new Object[0];
	}
}
