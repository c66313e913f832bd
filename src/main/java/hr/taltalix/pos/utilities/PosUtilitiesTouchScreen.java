package hr.taltalix.pos.utilities;

import hr.taltalix.plaf.AbstractApplicationUIManager;
import hr.taltalix.common.utilities.UtilitiesTouchScreen;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * Uredjivanje polja za unos na zaslonu osjetljivom na dodir: veci font, visina za prst i
 * tipkovnica na zaslonu pri dodiru.
 */
public final class PosUtilitiesTouchScreen {

	private PosUtilitiesTouchScreen() {
	}

	public static void decorateTextField(JTextField textField) {
		textField.setFont(AbstractApplicationUIManager.FONT_COMPONENT);
		Dimension size = textField.getPreferredSize();
		if (size.height < UtilitiesTouchScreen.MIN_TOUCH_HEIGHT) {
			textField.setPreferredSize(new Dimension(size.width, UtilitiesTouchScreen.MIN_TOUCH_HEIGHT));
		}
		UtilitiesInput.showKeyboardOnClick(textField);
	}
}
