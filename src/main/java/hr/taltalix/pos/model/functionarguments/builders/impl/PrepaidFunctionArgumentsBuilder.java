/*
 * Gathers a prepaid action type, a povratSredstava flag, a card number and a Racun through chained
 * setters, then hands them in that order to the PrepaidFunctionArguments constructor. The setters
 * mix set- and with- prefixes, but each one stores its value and returns this builder.
 */
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PrepaidFunctionArguments;

/**
 * Fluent builder of the PrepaidFunctionArguments; a value never given stays null (false).
 */
public class PrepaidFunctionArgumentsBuilder implements FunctionArgumentsBuilder<PrepaidFunctionArguments, PrepaidFunctionArgumentsBuilder> {

	/**
	 * This is an int field, so an action type that is never set reaches the arguments as 0, not
	 * null.
	 */
	private int prepaidActionType;
	private boolean povratSredstava;
	private String cardNumber;
	private Racun racun;

	public static PrepaidFunctionArgumentsBuilder getInstance() {
		return new PrepaidFunctionArgumentsBuilder();
	}

	public PrepaidFunctionArgumentsBuilder setPrepaidActionType(int prepaidActionType) {
		this.prepaidActionType = prepaidActionType;
		return this;
	}

	public PrepaidFunctionArgumentsBuilder setPovratSredstava(boolean povratSredstava) {
		this.povratSredstava = povratSredstava;
		return this;
	}

	public PrepaidFunctionArgumentsBuilder withCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
		return this;
	}

	public PrepaidFunctionArgumentsBuilder setRacun(Racun racun) {
		this.racun = racun;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public PrepaidFunctionArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public PrepaidFunctionArguments createArguments() {
		// povratSredstava passes false if it was never set, and cardNumber and racun pass null.
		return new PrepaidFunctionArguments(prepaidActionType, povratSredstava, cardNumber, racun);
	}
}
