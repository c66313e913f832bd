/*
 * Gets a PIN by showing the touchscreen password keyboard over a fresh password field.
 */
package hr.taltalix.paycardplugin.ui;

import hr.taltalix.paycardplugin.model.PinProvider;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;

import javax.swing.JPasswordField;

public class SwingPinProvider implements PinProvider {

	@Override
	public char[] getPin() {

		JPasswordField f = new JPasswordField();
		
		UtilitiesInput.showPasswordKeyboard(f, "PIN");
		
		// Returns whatever characters the field holds after the keyboard closes.
		return f.getPassword();
	}
}
