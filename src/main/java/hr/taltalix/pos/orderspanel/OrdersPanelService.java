package hr.taltalix.pos.orderspanel;

/**
 * Servis prema vanjskom panelu (narudzbe, pregled racuna) koji se ukljucuje parametrom kase.
 */
public interface OrdersPanelService {

	/** Ukljucen parametrom kase i (nakon inicijalizacije klijenta) spreman za rad. */
	boolean isServiceEnabled();

	/** Ukljucen parametrom kase. */
	boolean isEnabled();

	void ping();

	/** Panel odgovara. */
	boolean isServiceAvailable();
}
