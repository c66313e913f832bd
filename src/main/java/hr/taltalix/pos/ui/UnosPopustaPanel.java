/*
 * Wraps a numeric keyboard bound to a currency-formatted field. Both the keyboard's own OK and the
 * panel's OK pass through canCommit, which reads the typed text via getPopust and refuses a
 * negative amount unless one was allowed at construction. Empty or unparsable text counts as a
 * zero discount.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.plaf.touchscreen.NumericKeyboard;
import hr.taltalix.plaf.touchscreen.event.KeyboardListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.math.BigDecimal;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

/**
 * Entry of a discount on the numeric keyboard. A negative discount (a surcharge) is accepted only
 * when allowed.
 */
public class UnosPopustaPanel extends PosCommitCancelPanel {

	private static final long serialVersionUID = 1L;

	private final boolean negativanIznosDozvoljen;
	private final NumericKeyboard keyboard;

	public UnosPopustaPanel(boolean negativanIznosDozvoljen) {
		this.negativanIznosDozvoljen = negativanIznosDozvoljen;
		JFormattedTextField popustField = new JFormattedTextField();
		popustField.setFormatterFactory(TextFormatter.CURRENCY_FACTORY);
		keyboard = new NumericKeyboard(popustField);
		// When canCommit fails, the keyboard's OK does nothing and no message is shown.
		keyboard.addKeyboardListener(new KeyboardListener() {
			@Override
			public void onCommit(CommitEvent event) {
				if (canCommit()) {
					fireCommit();
				}
			}

			@Override
			public void onCancel(CancelEvent event) {
				cancel();
			}
		});
		setLayout(new BorderLayout());
		add(keyboard, BorderLayout.CENTER);
	}

	/**
	 * The entered discount; zero when nothing (or no number) is entered.
	 */
	public BigDecimal getPopust() {
		// The value is read from the keyboard's text area, not from popustField's value.
		String text = keyboard.getTextArea().getText();
		if (null == text || text.trim().isEmpty()) {
			return BigDecimal.ZERO;
		}
		try {
			return TextFormatter.currency2BigDecimal(text.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	@Override
	protected boolean canCommit() {
		// Example: "-5" with negative amounts not allowed gives signum -1 and is refused; "0" and
		// "5" are accepted.
		return negativanIznosDozvoljen || getPopust().signum() >= 0;
	}

	@Override
	protected boolean canCancel() {
		return true;
	}

	@Override
	protected JPanel getButtonsPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(getOkButton());
		buttonPanel.add(getCancelButton());
		return buttonPanel;
	}
}
