package hr.taltalix.pos.loyalty;

/**
 * Razlog vracanja loyalty kartice gosta u Operi na stanje prije racuna.
 */
public enum LoyaltyReason {
	/** Racun na koji je kartica koristena je storniran. */
	STORNO
}
