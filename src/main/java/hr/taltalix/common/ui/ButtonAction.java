/*
 * Action that turns any action event into a programmatic click of the wrapped button through
 * doClick.
 */
package hr.taltalix.common.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

public class ButtonAction extends AbstractAction {
	private AbstractButton button;

	public ButtonAction(AbstractButton button) {
		this.button = button;
	}

	public void actionPerformed(ActionEvent e) {
		button.doClick();
	}

}
