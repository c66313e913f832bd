/*
 * Sends mouse presses and releases that the platform reports as popup triggers to one abstract
 * handler, checking both because the trigger comes on press on some platforms and on release on
 * others.
 */
package hr.taltalix.common.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// general popup menu
public abstract  class PopUpMouseListener extends MouseAdapter{
		@Override
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popUpMenuHandler(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popUpMenuHandler(e);
			}
		}
		
		protected abstract void popUpMenuHandler(MouseEvent e);
		
}
