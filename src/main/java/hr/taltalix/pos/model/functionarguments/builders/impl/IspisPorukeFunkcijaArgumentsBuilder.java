/*
 * Collects a message and its code, plus an optional remote waiter, and builds
 * IspisPorukeFunkcijaArguments from them in createArguments.
 */
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.IspisPorukeFunkcijaArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Fluent builder of the IspisPorukeFunkcijaArguments; a value never given stays null (false).
 */
public class IspisPorukeFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<IspisPorukeFunkcijaArguments, IspisPorukeFunkcijaArgumentsBuilder> {

	private String sifraMt;
	private String poruka;
	private RemoteKonobar remoteKonobar;

	public static IspisPorukeFunkcijaArgumentsBuilder getInstance() {
		return new IspisPorukeFunkcijaArgumentsBuilder();
	}

	public IspisPorukeFunkcijaArgumentsBuilder withSifraMt(String sifraMt) {
		this.sifraMt = sifraMt;
		return this;
	}

	public IspisPorukeFunkcijaArgumentsBuilder withPoruka(String poruka) {
		this.poruka = poruka;
		return this;
	}

	/**
	 * Unlike the other values, the waiter is not a constructor argument: it is stored here and
	 * handed over through setKonobar after the arguments object exists.
	 */
	public IspisPorukeFunkcijaArgumentsBuilder withKonobar(RemoteKonobar remoteKonobar) {
		this.remoteKonobar = remoteKonobar;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public IspisPorukeFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		// Null ends the chain, so no with... call can follow this one.
		return null;
	}

	@Override
	public IspisPorukeFunkcijaArguments createArguments() {
		IspisPorukeFunkcijaArguments arguments = new IspisPorukeFunkcijaArguments(sifraMt, poruka);
		// This is called even when withKonobar was never used, so the arguments then receive a
		// null waiter through setKonobar.
		arguments.setKonobar(remoteKonobar);
		return arguments;
	}
}
