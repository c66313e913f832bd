/*
 * Builds a touchscreen number pad on top of the Keyboard base class. The base constructor loads
 * the key map, the Robot and the modifier buttons, and only then does this constructor place the
 * buttons. The pad has digits 0 to 9, Backspace, Enter and a decimal-separator key. Every digit
 * button looks up its key definition by character code in the map that the base class filled.
 */
package hr.taltalix.plaf.touchscreen;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class NumericKeyboard extends Keyboard {

	private final static ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");

	public NumericKeyboard(JTextComponent jt) {
		super(jt);

		// This must run before layoutComponents because each button's label is fixed when its
		// KeyboardKeyAction is built. With alternatives off, keys of type NUMERIC_KEY show only
		// their value, and other keys show no shift or AltGr marks.
		hideAlternatives();

		layoutComponents();
	}

	@Override
	protected void layoutComponents() {

		/* glavno layouta: */
		setLayout(new BorderLayout());

		/* panel s textom: */
		this.textPanel = new JPanel(new BorderLayout());

		// During construction editInplace still has its default false, so the text panel is always
		// added here. A later setEditInplace call removes it.
		if (!editInplace) {
			/* stavim panel s textom gore. */
			add(this.textPanel, BorderLayout.NORTH);
		}

		JLabel textLabel = new JLabel(BUNDLE.getString("title.tekst"));

		this.textPanel.add(textLabel, BorderLayout.WEST);

		this.textPanel.add(this.textArea, BorderLayout.CENTER);

		// glavni panel:
		this.keyboardPanel = new JPanel(new GridBagLayout());

		// stavim ga u centar
		add(this.keyboardPanel, BorderLayout.CENTER);

		// The grid uses columns 1 to 4 and rows 0 to 3. Digits fill columns 1 to 3. Column 4 holds
		// Backspace over rows 0 and 1 and Enter over rows 2 and 3. Row 3 holds 0 across columns 1
		// and 2 and the separator in column 3.
		int x = 1;
		int y = 0;

		// KeyEvent.VK_0 to VK_9 equal the character codes of '0' to '9' (VK_7 is 0x37, which is
		// '7'). So this looks up the bundle entry for the digit, and an absent entry gives a
		// button labelled N/A.
		this.button7 = createButton(KeyEvent.VK_7);
		putButton(this.button7, x, y);

		++x;
		this.button8 = createButton(KeyEvent.VK_8);
		putButton(this.button8, x, y);

		++x;
		this.button9 = createButton(KeyEvent.VK_9);
		putButton(this.button9, x, y);

		++x;
		putButton(getButtonBackSpace(), x, y, 1, 2);

		/* Idemo dalje: */

		x = 1;
		++y;
		this.button4 = createButton(KeyEvent.VK_4);
		putButton(this.button4, x, y);

		++x;
		this.button5 = createButton(KeyEvent.VK_5);
		putButton(this.button5, x, y);

		++x;
		this.button6 = createButton(KeyEvent.VK_6);
		putButton(this.button6, x, y);

		x = 1;
		++y;
		this.button1 = createButton(KeyEvent.VK_1);
		putButton(this.button1, x, y);

		++x;
		this.button2 = createButton(KeyEvent.VK_2);
		putButton(this.button2, x, y);

		++x;
		this.button3 = createButton(KeyEvent.VK_3);
		putButton(this.button3, x, y);

		++x;
		putButton(getButtonEnter(), x, y, 1, 2);

		x = 1;
		++y;
		this.button0 = createButton(KeyEvent.VK_0);
		putButton(this.button0, x, y, 2, 1);

		x += 2;
		// second character of the formatted zero amount is the decimal separator
		char decimalSeparator = TextFormatter.getCurrency(BigDecimal.ZERO, 1).toCharArray()[1];
		// The char widens to an int key code and is looked up the same way as the digits. A
		// separator with no entry in the key map gives an N/A button.
		this.buttonZarez = createButton(decimalSeparator);
		putButton(this.buttonZarez, x, y);

	}

	/**
	 * This only changes which component gets focus and in-place typing. The keyboard's own text
	 * component and its contents are left unchanged.
	 */
	public void setTextComponent(JTextComponent textComponent) {
		this.originalTextComponent = textComponent;
	}
}
