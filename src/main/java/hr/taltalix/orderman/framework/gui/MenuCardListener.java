package hr.taltalix.orderman.framework.gui;

import java.util.EventListener;

/**
 * Told when the menu card button of the scancode it was registered for is pressed.
 */
public interface MenuCardListener extends EventListener {

	public void menucardButtonPressed(MenuCardEvent e);
}
