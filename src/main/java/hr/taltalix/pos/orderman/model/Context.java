package hr.taltalix.pos.orderman.model;

/**
 * One screen flow of a waiter's handheld (main menu, order, payment, ...). The konobar keeps the
 * current context; activateContext shows it on the device, dispose releases what it shows.
 */
public interface Context {

	void activateContext();

	void dispose();
}
