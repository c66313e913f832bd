package hr.taltalix.pos.loyalty;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.OperaLoyaltyTaxItem;
import hr.taltalix.pos.data.Racun;

import java.math.BigDecimal;
import java.util.List;

/**
 * Loyalty program gostiju u hotelskom sustavu Opera (bean "operaLoyaltyService").
 */
public interface OperaLoyaltyService {

	/**
	 * Priprema vezu s Operom; kasa to radi pri pokretanju kad je Opera loyalty ukljucen.
	 */
	void initialize();

	/**
	 * Koristi loyalty karticu na racunu: salje racun s porezima i vraca iznos koji se odobrava
	 * karticom.
	 */
	BigDecimal useLoyaltyCard(String loyaltyBroj, Kasa kasa, Racun racun, List<OperaLoyaltyTaxItem> porezi);

	/**
	 * Ponistava koristenje kartice na loyalty racunu (npr. kod storna).
	 */
	void resetLoyaltyCard(String loyaltyInvoice, String loyaltyBroj, LoyaltyReason reason);
}
