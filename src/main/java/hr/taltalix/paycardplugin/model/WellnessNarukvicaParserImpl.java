/*
 * Stores the card number passed to setCardNumber and returns it unchanged from getParsed, with no
 * parsing.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.pos.model.WellnessNarukvicaParser;

public class WellnessNarukvicaParserImpl implements WellnessNarukvicaParser {
	private String cardNumber;
	@Override
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;		
	}

	@Override
	public String getParsed() {
		return cardNumber;
	}

}
