package hr.taltalix.pos.model.functionarguments.builders;

import hr.taltalix.pos.model.functionarguments.OperaLoyaltyFunctionArguments;

/**
 * Fluent builder of the OperaLoyaltyFunctionArguments; a value never given stays null (false).
 */
public class OperaLoyaltyFunctionArgumentsBuilder implements FunctionArgumentsBuilder<OperaLoyaltyFunctionArguments, OperaLoyaltyFunctionArgumentsBuilder> {

	private String loyaltyNumber;

	public static OperaLoyaltyFunctionArgumentsBuilder getInstance() {
		return new OperaLoyaltyFunctionArgumentsBuilder();
	}

	public OperaLoyaltyFunctionArgumentsBuilder withLoyaltyNumber(String loyaltyNumber) {
		this.loyaltyNumber = loyaltyNumber;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public OperaLoyaltyFunctionArgumentsBuilder withMenuParameter(String parameter) {
		return null;
	}

	@Override
	public OperaLoyaltyFunctionArguments createArguments() {
		return new OperaLoyaltyFunctionArguments(loyaltyNumber);
	}
}
