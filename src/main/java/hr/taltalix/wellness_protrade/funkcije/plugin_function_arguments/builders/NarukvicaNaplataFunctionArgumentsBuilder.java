/*
 * Collects the card number, bill and payment through chained with-calls, and createArguments
 * passes them to a new arguments object.
 */
package hr.taltalix.wellness_protrade.funkcije.plugin_function_arguments.builders;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.wellness_protrade.funkcije.plugin_function_arguments.NarukvicaNaplataFunctionArguments;

/**
 * Fluent builder of the NarukvicaNaplataFunctionArguments; a value never given stays null.
 */
public class NarukvicaNaplataFunctionArgumentsBuilder implements FunctionArgumentsBuilder<NarukvicaNaplataFunctionArguments, NarukvicaNaplataFunctionArgumentsBuilder> {

	private String cardNumber;
	private Racun racun;
	private NaplataRacuna naplataRacuna;

	/**
	 * Each call returns a new builder, so separate callers share no values.
	 */
	public static NarukvicaNaplataFunctionArgumentsBuilder getInstance() {
		return new NarukvicaNaplataFunctionArgumentsBuilder();
	}

	public NarukvicaNaplataFunctionArgumentsBuilder withCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
		return this;
	}

	public NarukvicaNaplataFunctionArgumentsBuilder withRacun(Racun racun) {
		this.racun = racun;
		return this;
	}

	public NarukvicaNaplataFunctionArgumentsBuilder withNaplataRacuna(NaplataRacuna naplataRacuna) {
		this.naplataRacuna = naplataRacuna;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public NarukvicaNaplataFunctionArgumentsBuilder withMenuParameter(String parameter) {
		// Returns null rather than this builder, so nothing can be chained on its result.
		return null;
	}

	@Override
	public NarukvicaNaplataFunctionArguments createArguments() {
		// Each call builds a new object from the values current at that moment.
		return new NarukvicaNaplataFunctionArguments(cardNumber, racun, naplataRacuna);
	}
}
