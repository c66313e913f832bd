package hr.taltalix.plaf.touchscreen;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.plaf.touchscreen.event.KeyboardListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.ParseException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Input helpers for the touch screen: an on-screen keyboard opened by touching a text field, and
 * keyboard shortcuts of dialogs. A formatted field gets the numeric keyboard, any other field the
 * standard one; the committed text is written back into the field.
 */
public final class UtilitiesInput {

	private UtilitiesInput() {
	}

	public static void showKeyboardOnClick(final JTextComponent textComponent) {
		addKeyboardOnClick(textComponent, false);
	}

	/**
	 * As showKeyboardOnClick; after the entry is committed the focus moves to the next component.
	 */
	public static void showKeyboardOnClickWithTransferFocus(final JTextComponent textComponent) {
		addKeyboardOnClick(textComponent, true);
	}

	private static void addKeyboardOnClick(final JTextComponent textComponent, final boolean transferFocus) {
		textComponent.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (!textComponent.isEnabled() || !textComponent.isEditable()) {
					return;
				}
				if (showKeyboard(textComponent, null) && transferFocus) {
					textComponent.transferFocus();
				}
			}
		});
	}

	/**
	 * Opens the keyboard for a password (e.g. a PIN) at once and waits for the entry.
	 */
	public static boolean showPasswordKeyboard(JPasswordField passwordField, String title) {
		return showKeyboard(passwordField, title);
	}

	/**
	 * Shows the keyboard for the component in a modal dialog; true when the entry was committed
	 * (its text is then in the component), false when cancelled.
	 */
	private static boolean showKeyboard(final JTextComponent textComponent, String title) {
		// the keyboard's Enter key commits whatever was typed, as the keyboard's text field does
		final Keyboard keyboard = textComponent instanceof JFormattedTextField ? new NumericKeyboard(textComponent) {
			@Override
			public boolean validateCommit() {
				return true;
			}
		} : new StandardKeyboard(textComponent) {
			@Override
			public boolean validateCommit() {
				return true;
			}
		};
		final JDialog dialog = createDialog(textComponent, title);
		final boolean[] committed = new boolean[] {false};
		keyboard.addKeyboardListener(new KeyboardListener() {
			@Override
			public void onCommit(CommitEvent event) {
				copyBack(keyboard.getTextArea(), textComponent);
				committed[0] = true;
				dialog.dispose();
			}

			@Override
			public void onCancel(CancelEvent event) {
				dialog.dispose();
			}
		});
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(keyboard, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
		return committed[0];
	}

	private static JDialog createDialog(JTextComponent textComponent, String title) {
		Window owner = SwingUtilities.getWindowAncestor(textComponent);
		if (null == owner) {
			owner = ErrorManager.getParentWindow();
		}
		JDialog dialog;
		if (owner instanceof Dialog) {
			dialog = new JDialog((Dialog) owner, title, true);
		} else {
			dialog = new JDialog((Frame) owner, title, true);
		}
		dialog.setUndecorated(null == title);
		return dialog;
	}

	private static void copyBack(JTextComponent from, JTextComponent to) {
		if (from instanceof JFormattedTextField && to instanceof JFormattedTextField) {
			JFormattedTextField source = (JFormattedTextField) from;
			try {
				source.commitEdit();
			} catch (ParseException e) {
				// the text is taken as typed; the field's own formatter decides on it
			}
			((JFormattedTextField) to).setText(source.getText());
			try {
				((JFormattedTextField) to).commitEdit();
			} catch (ParseException e) {
				((JFormattedTextField) to).setValue(source.getValue());
			}
		} else if (from instanceof JPasswordField && to instanceof JPasswordField) {
			((JPasswordField) to).setText(new String(((JPasswordField) from).getPassword()));
		} else {
			to.setText(from.getText());
		}
	}

	/**
	 * The field's number; an empty field or one that is not a number gives zero. The decimal
	 * separator may be a comma or a point.
	 */
	public static BigDecimal getTextFieldValue(JFormattedTextField textField) {
		Object value = textField.getValue();
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		String text = textField.getText();
		if (null == text || text.trim().isEmpty()) {
			return BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(text.trim().replace(" ", "").replace(',', '.'));
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	public static void registerKeyAction(JComponent component, String actionMapKey, Action action, KeyStroke keyStroke) {
		component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionMapKey);
		component.getActionMap().put(actionMapKey, action);
	}

	/**
	 * Escape runs the action anywhere in the component's window.
	 */
	public static void setCancelKeyAction(JComponent component, String actionMapKey, Action action) {
		registerKeyAction(component, actionMapKey, action, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
	}

	/**
	 * Enter runs the action anywhere in the component's window.
	 */
	public static void setDefaultKeyAction(JComponent component, String actionMapKey, Action action) {
		registerKeyAction(component, actionMapKey, action, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
	}
}
