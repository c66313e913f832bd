package hr.taltalix.pos.context;

import java.security.Principal;

/**
 * A tab of the POS window: the logon panel, or a logged-on waiter's working context.
 */
public interface PosContext {

	/**
	 * The tab's title.
	 */
	String getShortName();

	String getName();

	/**
	 * The context belongs to the principal (waiter).
	 */
	boolean isOwner(Principal principal);

	/**
	 * Ends the context (the waiter is logged off).
	 */
	void close();

	/**
	 * Releases the context's screen, keeping the context.
	 */
	void disposeGUI();

	/**
	 * Builds the context's screen again when its tab is brought forward.
	 */
	void restore();
}
