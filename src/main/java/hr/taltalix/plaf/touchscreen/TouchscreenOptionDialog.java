package hr.taltalix.plaf.touchscreen;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Modal message and confirmation dialogs for the touch screen: large text and large buttons.
 * Without a given parent the dialog is shown over ErrorManager's parent window. A confirmation
 * answers 1 for "yes" (the first button), 0 for "no" and -1 when the dialog is closed without an
 * answer. The int type argument is the JOptionPane message type (ERROR_MESSAGE = 0,
 * INFORMATION_MESSAGE = 1, WARNING_MESSAGE = 2, QUESTION_MESSAGE = 3), which picks the icon.
 */
public final class TouchscreenOptionDialog {

	private static final Log LOG = LogFactory.getLog(TouchscreenOptionDialog.class);

	public static final int YES = 1;
	public static final int NO = 0;
	public static final int CLOSED = -1;

	private static final float FONT_SIZE = 20f;
	private static final Dimension BUTTON_SIZE = new Dimension(160, 70);
	private static final int TEXT_AREA_COLUMNS = 50;
	private static final int TEXT_AREA_ROWS = 12;

	private TouchscreenOptionDialog() {
	}

	// ---------------------------------------------------------------- messages

	public static void showMessageDialog(Object message) {
		showMessageDialog(null, String.valueOf(message));
	}

	/**
	 * With inTextArea the message goes into a scrollable text area (long, multi-line messages).
	 */
	public static void showMessageDialog(boolean inTextArea, String message) {
		show(null, inTextArea ? textArea(message) : message, JOptionPane.INFORMATION_MESSAGE,
				new String[] {text("button.ok", "OK")});
	}

	public static void showMessageDialog(Component parent, String message) {
		show(parent, message, JOptionPane.INFORMATION_MESSAGE, new String[] {text("button.ok", "OK")});
	}

	/**
	 * The bundle text is a MessageFormat pattern filled with the arguments.
	 */
	public static void showMessageDialog(Component parent, ResourceBundle bundle, String key, Object... arguments) {
		showMessageDialog(parent, format(bundle, key, arguments));
	}

	/**
	 * Shows the bundle message, followed by the additional texts (e.g. an error's message), each
	 * in a new line.
	 */
	public static void createMessageForDialog(ResourceBundle bundle, String key, String... dodatniTekst) {
		StringBuilder message = new StringBuilder(UtilitiesText.createMessage(bundle, key, ""));
		if (null != dodatniTekst) {
			for (String tekst : dodatniTekst) {
				if (null != tekst && tekst.length() > 0) {
					message.append(System.lineSeparator()).append(tekst);
				}
			}
		}
		showMessageDialog(message.toString());
	}

	// ---------------------------------------------------------------- errors

	public static void showErrorDialog(Throwable error) {
		showErrorDialog(null, error);
	}

	/**
	 * Logs the error and shows its message; an error without a message shows its class name.
	 */
	public static void showErrorDialog(Component parent, Throwable error) {
		LOG.error(error.getMessage(), error);
		String message = null == error.getMessage() ? error.getClass().getName() : error.getMessage();
		show(parent, message, JOptionPane.ERROR_MESSAGE, new String[] {text("button.ok", "OK")});
	}

	// ---------------------------------------------------------------- confirmations

	public static int showConfirmationDialog(String message) {
		return showConfirmationDialog(null, message, JOptionPane.QUESTION_MESSAGE);
	}

	public static int showConfirmationDialog(String message, int messageType) {
		return showConfirmationDialog(null, message, messageType);
	}

	public static int showConfirmationDialog(Component parent, String message) {
		return showConfirmationDialog(parent, message, JOptionPane.QUESTION_MESSAGE);
	}

	public static int showConfirmationDialog(Component parent, String message, int messageType) {
		return answer(show(parent, message, messageType, yesNo()));
	}

	/**
	 * Confirmation of a long message, shown in a scrollable text area.
	 */
	public static int showConfirmationDialogWithTextArea(String message) {
		return answer(show(null, textArea(message), JOptionPane.QUESTION_MESSAGE, yesNo()));
	}

	// ---------------------------------------------------------------- internals

	private static String[] yesNo() {
		return new String[] {text("button.da", "Da"), text("button.ne", "Ne")};
	}

	private static int answer(int selectedIndex) {
		if (selectedIndex == 0) {
			return YES;
		}
		if (selectedIndex == 1) {
			return NO;
		}
		return CLOSED;
	}

	/**
	 * Shows the modal dialog and returns the index of the pressed button, or -1 when closed.
	 */
	private static int show(Component parent, Object message, int messageType, String[] options) {
		Component owner = null == parent ? ErrorManager.getParentWindow() : parent;
		final JOptionPane pane = new JOptionPane(message instanceof String ? label((String) message) : message,
				messageType, JOptionPane.DEFAULT_OPTION, null, new Object[0]);
		final JButton[] buttons = new JButton[options.length];
		for (int i = 0; i < options.length; i++) {
			final JButton button = new JButton(options[i]);
			button.setFont(button.getFont().deriveFont(Font.BOLD, FONT_SIZE));
			button.setPreferredSize(BUTTON_SIZE);
			button.addActionListener(e -> pane.setValue(button));
			buttons[i] = button;
		}
		pane.setOptions(buttons);
		pane.setInitialValue(buttons[0]);
		JDialog dialog = pane.createDialog(owner, text("title.poruka", "Poruka"));
		dialog.setModal(true);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		dialog.dispose();
		Object value = pane.getValue();
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == value) {
				return i;
			}
		}
		return -1;
	}

	private static Object label(String message) {
		JTextArea area = new JTextArea(null == message ? "" : message);
		area.setEditable(false);
		area.setOpaque(false);
		area.setFont(area.getFont().deriveFont(FONT_SIZE));
		// a line longer than 3/4 of the screen wraps there, so the dialog fits on the screen
		int sirina = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().width * 3 / 4;
		area.setSize(Math.min(area.getPreferredSize().width, sirina), Short.MAX_VALUE);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		return area;
	}

	private static JScrollPane textArea(String message) {
		JTextArea area = new JTextArea(null == message ? "" : message, TEXT_AREA_ROWS, TEXT_AREA_COLUMNS);
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setFont(area.getFont().deriveFont(FONT_SIZE));
		area.setCaretPosition(0);
		return new JScrollPane(area);
	}

	private static String format(ResourceBundle bundle, String key, Object... arguments) {
		String pattern = UtilitiesText.createMessage(bundle, key, "");
		if (null == arguments || arguments.length == 0) {
			return pattern;
		}
		return MessageFormat.format(pattern, arguments);
	}

	private static String text(String key, String whenMissing) {
		try {
			ResourceBundle bundle = UtilitiesText.getResourceBundleForName("CommonsBundle");
			if (bundle.containsKey(key)) {
				return bundle.getString(key);
			}
		} catch (MissingResourceException e) {
			LOG.debug("CommonsBundle not found, using the built-in button text", e);
		}
		return whenMissing;
	}
}
