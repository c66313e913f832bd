package hr.taltalix.pos.plugins;

import java.awt.Frame;

/**
 * Dodatak koji aplikaciji daje akciju (stavku izbornika) s nazivom i opisom; prozor vlasnik sluzi
 * za dijaloge akcije.
 */
public interface ActionPlugin {

	String getName();

	String getDescription();

	void setOwner(Frame owner);
}
