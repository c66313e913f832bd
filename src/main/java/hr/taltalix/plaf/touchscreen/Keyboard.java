/*
 * Provides the base for on-screen keyboards made of buttons. The constructor copies the target
 * component into an internal text component of the same kind and loads key definitions from a
 * resource bundle into a map keyed by character code. It then creates a java.awt.Robot and the
 * modifier toggle buttons, after which a subclass lays out buttons with createButton and
 * putButton. A key click sends Enter, Tab and Backspace as real Robot key presses. Other
 * characters go to the internal text component, and to the original one when editing in place, as
 * dispatched KEY_TYPED events. Modifier toggles hold Robot keys down until they are released after
 * a key, or until the window closes, is iconified or loses activation.
 */
package hr.taltalix.plaf.touchscreen;

import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.DocumentAdapter;
import hr.taltalix.common.ui.JButtonCancel;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesFont;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.common.utilities.UtilitiesTouchScreen;
import hr.taltalix.plaf.touchscreen.event.KeyboardListener;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementacija keyboarda, koristeći robot/action na klik gumba.
 */
public abstract class Keyboard extends JPanel {

	private final static Log LOGGER = LogFactory.getLog(Keyboard.class);

	/**
	 * This is loaded once per class for the default locale's country and shared by every keyboard
	 * instance.
	 */
	protected final static ResourceBundle KEYBOARD_BUNDLE = UtilitiesText.getResourceBundleForName("Keyboard", Locale
	        .getDefault().getCountry());

	/**
	 * Robot presses are system-level and stay down until released, which is why every held
	 * modifier must be undone.
	 */
	private Robot robot;

	/**
	 * Dodane tipke.
	 */
	protected JPanel keyboardPanel;
	/**
	 * Holds a label and textArea. setEditInplace removes this panel from the keyboard, yet
	 * textArea still receives typed characters.
	 */
	protected JPanel textPanel;

	/* generirani buttonovi: */
	protected JButton button1;
	protected JButton button2;
	protected JButton button3;
	protected JButton button4;
	protected JButton button5;
	protected JButton button6;
	protected JButton button7;
	protected JButton button8;
	protected JButton button9;
	protected JButton button0;
	protected JButton buttonQ;
	protected JButton buttonW;
	protected JButton buttonE;
	protected JButton buttonR;
	protected JButton buttonT;
	protected JButton buttonZ;
	protected JButton buttonU;
	protected JButton buttonI;
	protected JButton buttonO;
	protected JButton buttonP;
	protected JButton buttonSH;
	protected JButton buttonDJ;
	protected JButton buttonA;
	protected JButton buttonS;
	protected JButton buttonD;
	protected JButton buttonF;
	protected JButton buttonG;
	protected JButton buttonH;
	protected JButton buttonJ;
	protected JButton buttonK;
	protected JButton buttonL;
	protected JButton buttonCH;
	protected JButton buttonCJ;
	protected JButton buttonZH;
	protected JButton buttonY;
	protected JButton buttonX;
	protected JButton buttonC;
	protected JButton buttonV;
	protected JButton buttonB;
	protected JButton buttonN;
	protected JButton buttonM;
	protected JButton buttonZarez;
	protected JButton buttonTocka;
	protected JButton buttonCrta;
	protected JButton buttonEnter;
	protected JButton buttonTab;
	protected JToggleButton buttonCapsLock;
	protected JToggleButton buttonLShift;
	protected JButton buttonManje;
	protected JToggleButton buttonRShift;
	private Insets buttonMargins;
	protected JToggleButton buttonLCtrl;
	protected JButton buttonSpace;
	protected JButton buttonApostrof;
	protected JButton buttonPlus;
	protected JToggleButton buttonAltGr;
	protected JToggleButton buttonAlt;
	protected JToggleButton buttonRCtrl;
	protected JButton buttonBackSpace;
	/**
	 * Keys are the character code of each key's base value, so VK_ENTER (10) finds the '\n' entry.
	 * The map must be filled before any KeyboardKeyAction is built.
	 */
	private HashMap<Integer, KeyboardKey> keyboardMap = null;

	/**
	 * Text component shown on the keyboard that receives the typed input.
	 */
	protected JTextComponent textArea;
	private JButton cancelButton;

	/**
	 * Text component the keyboard was created for. It gets the focus on every
	 * key press and, when editing in place, also receives the typed keys.
	 */
	protected JTextComponent originalTextComponent;

	/**
	 * Leaves a 2-pixel gap above and to the left of every grid cell.
	 */
	private final Insets buttonInsets = new Insets(2, 2, 0, 0);
	protected boolean editInplace = false;

	/**
	 * Afterwards simulateKey also types into the original component.
	 */
	public void setEditInplace() {
		this.editInplace = true;
		remove(textPanel);
	}

	/**
	 * Read when a KeyboardKeyAction builds its label, so a change affects only buttons created
	 * afterwards.
	 */
	private boolean alternatives = true;

	/**
	 * NullObject
	 */
	private static final KeyboardKey nullKeyboardKey = new KeyboardKey(KeyboardKey.ALPHA_NUMERIC_KEY) {
		// This shared placeholder for unmapped codes has id 0 and no value. Its label is "N/A"
		// whatever the alternatives setting.
		@Override
		public String getDisplayValue(boolean alternatives) {
			return "N/A";
		}
	};
	/**
	 * A run of two spaces produces an empty field, which getChar maps to null.
	 */
	private static final String SPLITTER = " ";

	public void hideAlternatives() {
		alternatives = false;
	}

	/**
	 * Constructs a Keyboard for the given textComponent; its current value is
	 * copied into the keyboard's own text component.
	 * 
	 * @param textComponent
	 *            the component
	 * @throws IllegalArgumentException
	 *             if the given component is null or not instance of
	 *             JPasswordField, JTextArea or JTextField.
	 */
	public Keyboard(JTextComponent textComponent) {
		super();

		if (textComponent == null) {
			throw new IllegalArgumentException();
		}
		this.originalTextComponent = textComponent;

		// JPasswordField and JFormattedTextField both extend JTextField, so they must be tested
		// before it. The password branch copies no text, so that field starts empty.
		if (textComponent instanceof JPasswordField) {
			this.textArea = new JPasswordField();
		} else if (textComponent instanceof JFormattedTextField) {
			JFormattedTextField textField = (JFormattedTextField) textComponent;
			this.textArea = new JFormattedTextField("");
			JFormattedTextField newTextField = (JFormattedTextField) this.textArea;
			newTextField.setValue(textField.getValue());
			// The value and formatter factory are copied instead of the raw text, so the copy
			// parses and displays like the original.
			newTextField.setFormatterFactory(textField.getFormatterFactory());
		} else if (textComponent instanceof JTextField) {
			this.textArea = new JTextField("");
			this.textArea.setText(textComponent.getText());
		} else if (textComponent instanceof JTextArea) {
			this.textArea = new JTextArea("");
			this.textArea.setText(textComponent.getText());
		} else {
			throw new IllegalArgumentException();
		}
		// Bold at 21 points; buttonMargins below is sized for this larger font.
		this.textArea.setFont(UtilitiesFont.setBold(UtilitiesFont.setSize(this.textArea.getFont(), 21)));

		// ovo je veće zbog veće fonte.
		this.buttonMargins = new Insets(3, 0, 0, 0);

		try {
			initialize();
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}

	}

	private void initialize() throws FileNotFoundException {

		// Window listeners can only be attached once the keyboard sits in a window. This listener
		// waits for the first SHOWING_CHANGED event that finds it showing. The windowListenerSet
		// flag makes later show/hide cycles add no second listener.
		addHierarchyListener(new HierarchyListener() {

			boolean windowListenerSet = false;

			@Override
			public void hierarchyChanged(HierarchyEvent e) {

				if (windowListenerSet) {
					return;
				}

				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == HierarchyEvent.SHOWING_CHANGED) {
					if (Keyboard.this.isShowing()) {
						windowListenerSet = true;

						Window w = SwingUtilities.windowForComponent(Keyboard.this);
						// Releases every held modifier, caps lock included, so Robot keys are not
						// left pressed when the keyboard's window goes away or loses activation.
						w.addWindowListener(new WindowAdapter() {

							@Override
							public void windowClosing(WindowEvent e) {
								undoModifiers(true);
							}

							@Override
							public void windowIconified(WindowEvent e) {
								undoModifiers(true);
							}

							@Override
							public void windowDeactivated(WindowEvent e) {
								undoModifiers(true);
							}
						});
					}
				}
			}
		});

		// The key map must exist before any KeyboardKeyAction is built, and the Robot must exist
		// before any modifier button can fire.
		readKeyboardKeys();

		try {
			robot = new Robot();
		} catch (AWTException e) {
			throw new RuntimeException(e);
		}

		this.buttonLShift = new JToggleButton("Shift");
		this.buttonRShift = new JToggleButton("Shift");
		this.buttonLCtrl = new JToggleButton("Ctrl");
		this.buttonRCtrl = new JToggleButton("Ctrl");
		this.buttonAlt = new JToggleButton("Alt");
		this.buttonAltGr = new JToggleButton("AltGr");
		this.buttonCapsLock = new JToggleButton("Caps Lock");

		// The left and right buttons mirror each other's selection, while shiftKey reads only the
		// left one. The same pattern applies to the two Ctrl buttons.
		this.buttonLShift.addActionListener(e -> {
			Keyboard.this.buttonRShift.setSelected(Keyboard.this.buttonLShift.isSelected());
			shiftKey();
		});

		this.buttonRShift.addActionListener(e -> {
			Keyboard.this.buttonLShift.setSelected(Keyboard.this.buttonRShift.isSelected());
			shiftKey();
		});

		this.buttonLCtrl.addActionListener(e -> {
			Keyboard.this.buttonRCtrl.setSelected(Keyboard.this.buttonLCtrl.isSelected());
			ctrlKey();
		});

		this.buttonRCtrl.addActionListener(e -> {
			Keyboard.this.buttonLCtrl.setSelected(Keyboard.this.buttonRCtrl.isSelected());
			ctrlKey();
		});

		this.buttonAltGr.addActionListener(e -> altGrKey());

		this.buttonAlt.addActionListener(e -> altKey());

		this.buttonCapsLock.addActionListener(e -> capsKey());

		this.textArea.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
		this.textArea.setPreferredSize(new Dimension(0, 50));
		this.textArea.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Backspace empties a formatted field's value completely rather than deleting one
				// character.
				if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && Keyboard.this.textArea instanceof JFormattedTextField) {
					((JFormattedTextField) e.getSource()).setValue(null);
				}
				// Committing happens on the release of Enter typed into textArea.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					fireCommit();
				}
			}
		});

		// Each text change re-evaluates validateCommit and enables or disables Enter.
		// getButtonEnter creates the button here if no layout has created it yet.
		this.textArea.getDocument().addDocumentListener(new DocumentAdapter() {

			@Override
			public void textChange(DocumentEvent e) {
				getButtonEnter().setEnabled(Keyboard.this.validateCommit());
			}
		});
	}

	/**
	 * Created on first call and shared after that. Its enabled state starts from validateCommit
	 * and then follows the document listener.
	 */
	public JButton getButtonEnter() {
		if (null != buttonEnter) {
			return buttonEnter;
		}
		this.buttonEnter = new JButton(new KeyboardKeyAction(KeyEvent.VK_ENTER));
		this.buttonEnter.setEnabled(validateCommit());
		return this.buttonEnter;
	}

	/**
	 * Adds all components to their places in the layout. Must be implemented
	 * in any subclass.
	 */
	protected abstract void layoutComponents();

	/**
	 * Tells whether the current text may be committed; used to enable the
	 * Enter button whenever the text changes.
	 * 
	 * @return false by default
	 */
	public boolean validateCommit() {
		// With this default the Enter button stays disabled unless a subclass overrides it.
		return false;
	}

	/**
	 * Vraća button back space.
	 * 
	 * @return
	 */
	public JButton getButtonBackSpace() {
		// Created lazily and returned as the same instance on every call.
		if (Objects.nonNull(buttonBackSpace)) {
			return buttonBackSpace;
		}

		buttonBackSpace = new JButton(new KeyboardKeyAction(KeyEvent.VK_BACK_SPACE));
		buttonBackSpace.setEnabled(true);
		return buttonBackSpace;
	}

	/**
	 * Created lazily. A click notifies KeyboardListeners through fireCancel.
	 */
	public JButton getCancelButton() {
		if (null != cancelButton) {
			return cancelButton;
		}
		cancelButton = new JButtonCancel();
		UtilitiesTouchScreen.decorateButton(cancelButton);
		cancelButton.addActionListener(e -> fireCancel());
		return cancelButton;
	}

	private void altKey() {

		if (this.buttonAlt.isSelected()) {
			this.robot.keyPress(KeyEvent.VK_ALT);
		} else {
			this.robot.keyRelease(KeyEvent.VK_ALT);
		}
	}

	/**
	 * Both branches send a full press and release, so each click toggles the system caps lock
	 * state while the toggle button records which state was chosen.
	 */
	private void capsKey() {

		if (this.buttonCapsLock.isSelected()) {
			this.robot.keyPress(KeyEvent.VK_CAPS_LOCK);
			this.robot.keyRelease(KeyEvent.VK_CAPS_LOCK);
		} else {
			this.robot.keyPress(KeyEvent.VK_CAPS_LOCK);
			this.robot.keyRelease(KeyEvent.VK_CAPS_LOCK);
		}
	}

	/**
	 * Reads only the left Ctrl button, which the right one mirrors.
	 */
	private void ctrlKey() {

		if (this.buttonLCtrl.isSelected()) {
			this.robot.keyPress(KeyEvent.VK_CONTROL);
		} else {
			this.robot.keyRelease(KeyEvent.VK_CONTROL);
		}

	}

	/**
	 * AltGr is emulated as Ctrl plus Alt, and the two are released in reverse order.
	 */
	private void altGrKey() {

		if (this.buttonAltGr.isSelected()) {
			this.robot.keyPress(KeyEvent.VK_CONTROL);
			this.robot.keyPress(KeyEvent.VK_ALT);
		} else {
			this.robot.keyRelease(KeyEvent.VK_ALT);
			this.robot.keyRelease(KeyEvent.VK_CONTROL);
		}

	}

	/**
	 * Pritisne ili otpusti shift prema stanju lijevog shifta.
	 */
	private void shiftKey() {

		if (this.buttonLShift.isSelected()) {
			this.robot.keyPress(KeyEvent.VK_SHIFT);
		} else {
			this.robot.keyRelease(KeyEvent.VK_SHIFT);
		}
	}

	/**
	 * Otpušta sve odabrane modifikatore; ako je all true, otpušta i caps lock.
	 */
	public void undoModifiers(boolean all) {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("brisem modifiere");
		}

		// Each branch deselects the button first so the key method sees it unselected and releases
		// the Robot key.
		if (this.buttonLShift.isSelected()) {
			this.buttonLShift.setSelected(false);
			this.buttonRShift.setSelected(false);
			shiftKey();
		}

		if (this.buttonLCtrl.isSelected()) {
			this.buttonLCtrl.setSelected(false);
			this.buttonRCtrl.setSelected(false);
			ctrlKey();
		}

		if (this.buttonAltGr.isSelected()) {
			this.buttonAltGr.setSelected(false);
			altGrKey();
		}

		if (this.buttonAlt.isSelected()) {
			this.buttonAlt.setSelected(false);
			altKey();
		}

		// Caps lock survives a normal key press (all false) and is only released when all is true,
		// as the window events pass.
		if (all && this.buttonCapsLock.isSelected()) {
			this.buttonCapsLock.setSelected(false);
			capsKey();
		}
	}

	protected void putButton(AbstractButton button, int x, int y) {
		putButton(button, x, y, 1, 1);
	}

	/**
	 * Buttons are made unfocusable so a click leaves focus on the text component. Weights of 1.0
	 * with BOTH fill make every cell stretch evenly.
	 */
	protected void putButton(AbstractButton button, int x, int y, int gridWidth, int gridHeight) {
		button.setFocusable(false);
		button.setMargin(this.buttonMargins);
		this.keyboardPanel.add(button, new GridBagConstraints(x, y, gridWidth, gridHeight, 1.0, 1.0,
		        GridBagConstraints.LINE_START, GridBagConstraints.BOTH, this.buttonInsets, 0, 0));
	}

	/**
	 * The bundle's key names are ignored and only the values matter. An entry for a character
	 * already in the map replaces the earlier one.
	 */
	private void readKeyboardKeys() {
		this.keyboardMap = new HashMap<Integer, KeyboardKey>();

		Enumeration<String> keys = KEYBOARD_BUNDLE.getKeys();
		while (keys.hasMoreElements()) {
			// Each value holds six space-separated fields: value, shift value, AltGr value,
			// numeric type, show-shifted flag and show-AltGr flag. The index restarts at 0 for
			// every entry.
			int i = 0;
			String keyValue = KEYBOARD_BUNDLE.getString(keys.nextElement());
			String[] splittedValues = keyValue.split(SPLITTER);
			// A value with fewer than six fields throws ArrayIndexOutOfBoundsException, and a
			// non-integer type throws NumberFormatException. setType rejects a type outside 0 to
			// 3.
			this.putKey(getChar(splittedValues[i]), getChar(splittedValues[++i]), getChar(splittedValues[++i]),
					Integer.parseInt(splittedValues[++i]), getBooleanFromString(splittedValues[++i]),
					getBooleanFromString(splittedValues[++i]));
		}

		// These entries are added after the bundle, so they override any bundle entry for
		// backspace, tab, newline or space.
		this.putKey('\b', KeyboardKey.ALPHA_NUMERIC_KEY);
		this.putKey('\t', KeyboardKey.ALPHA_NUMERIC_KEY);
		this.putKey('\n', KeyboardKey.CONTROL_KEY);
		this.putKey(' ', KeyboardKey.ALPHA_NUMERIC_KEY);

	}

	/**
	 * Any text other than "true" in some letter case yields false.
	 */
	private boolean getBooleanFromString(String string) {
		return string.equalsIgnoreCase("TRUE");
	}

	/**
	 * Only the first character of a field is used, and an empty field gives null.
	 */
	private Character getChar(String key) {
		if (key.isEmpty()) {
			return null;
		}
		return key.charAt(0);
	}

	/**
	 * Id and value are both the character itself, and there is no shift or AltGr value.
	 */
	private void putKey(char value, int type) {
		this.keyboardMap.put((int) value, new KeyboardKey(value, value, type));
	}

	private void putKey(Character value, Character shiftValue, Character altGrValue, int type, boolean showShifted,
			boolean showAlgrValue) {
		// The id is the value's own character code, matching the map key.
		KeyboardKey key = new KeyboardKey(value, value, shiftValue, altGrValue, type, showShifted, showAlgrValue);
		this.keyboardMap.put((int) value, key);
	}

	/**
	 * Only JButtons on keyboardPanel whose action is a KeyboardKeyAction are returned, in the
	 * panel's component order. Toggle buttons are never JButtons, so they never appear.
	 */
	public JButton[] getKeys() {

		List buttons = new LinkedList();
		Component[] components = this.keyboardPanel.getComponents();
		for (Component component : components) {
			if (component instanceof JButton) {
				JButton button = (JButton) component;
				Action action = button.getAction();
				if (action instanceof KeyboardKeyAction) {
					buttons.add(button);
				}
			}
		}

		return (JButton[]) buttons.toArray(new JButton[0]);
	}

	/**
	 * Kreira JButton koji bi mogao ici u sklopu osnovne tastature (tipku).
	 * 
	 * @param keyCode
	 *            tipka
	 * @return button
	 */
	protected JButton createButton(int keyCode) {
		// A key code missing from the map produces a button bound to the N/A placeholder.
		return new JButton(new KeyboardKeyAction(keyCode));
	}

	/**
	 * Action that sends the character of one KeyboardKey.
	 */
	protected class KeyboardKeyAction extends AbstractAction {

		/**
		 * The model
		 */
		private KeyboardKey keyboardKey;

		/**
		 * The key is resolved once here, so changes to keyboardMap after construction do not reach
		 * this action.
		 */
		public KeyboardKeyAction(int key) {
			super();
			this.keyboardKey = Keyboard.this.keyboardMap.get(key);

			if (keyboardKey == null) {
				this.keyboardKey = nullKeyboardKey;
			}

			String name = getName();
			if (name != null) {
				putValue(Action.NAME, getName());
			}
		}

		public String getName() {

			// With alternatives hidden, numeric keys get a bare heading without the trailing
			// &nbsp; that getDisplayValue adds.
			if (!alternatives && this.keyboardKey.getType() == KeyboardKey.NUMERIC_KEY) {
				return "<html><h2>" + this.keyboardKey.getValue() + "</h2></html>";
			}

			return this.keyboardKey.getDisplayValue(alternatives);
		}

		/**
		 * simulates the key for the given character
		 * 
		 * @param keyChar
		 */
		protected void simulateKey(char keyChar) {
			// The event goes straight to textArea instead of through focus, so textArea gets the
			// character even though the original component holds focus. Its key code is set to the
			// character itself.
			KeyEvent keyEvent = new KeyEvent(Keyboard.this.textArea, KeyEvent.KEY_TYPED, System.currentTimeMillis()
					+ 5, 0, KeyEvent.VK_UNDEFINED, keyChar);
			keyEvent.setKeyCode(keyChar);
			Keyboard.this.textArea.dispatchEvent(keyEvent);

			if (Keyboard.this.editInplace) {
				keyEvent = new KeyEvent(Keyboard.this.originalTextComponent, KeyEvent.KEY_TYPED,
						System.currentTimeMillis() + 5, 0, KeyEvent.VK_UNDEFINED, keyChar);
				keyEvent.setKeyCode(keyChar);
				Keyboard.this.originalTextComponent.dispatchEvent(keyEvent);
			}

		}

		@Override
		public void actionPerformed(ActionEvent e) {

			// Focus goes to the original component first so the control keys that Robot sends to
			// the focused component are aimed at it.
			Keyboard.this.originalTextComponent.requestFocus();

			int id = this.keyboardKey.getId();

			// Newline, tab and backspace have ids 10, 9 and 8, which equal KeyEvent.VK_ENTER,
			// VK_TAB and VK_BACK_SPACE. So the id serves directly as the Robot key code. Modifiers
			// held by Robot combine with it: a selected Shift plus Tab gives Shift+Tab, then
			// undoModifiers releases Shift.
			if (isInvalidChar((char) id)) {
				try {
					Keyboard.this.robot.keyPress(id);
					Keyboard.this.robot.keyRelease(id);
				} catch (Exception ex) {
					if (LOGGER.isWarnEnabled()) {
						LOGGER.warn((char) id + "(" + id + ") key not recognised!", ex);
					}
				}
			} else {
				char keyToSend;
				// Only one modifier applies, in priority order: Shift, then Caps Lock, then Ctrl,
				// then AltGr. Shift wins even when Caps Lock is also selected.
				if (Keyboard.this.buttonLShift.isSelected()) {
					keyToSend = this.keyboardKey.getShiftValue();
					// Clicking left Shift deselects it, and its listener mirrors the right button
					// and releases the Robot Shift, so Shift applies to one key only.
					Keyboard.this.buttonLShift.doClick();
				} else if (Keyboard.this.buttonCapsLock.isSelected()) {
					// Caps Lock stays selected and upper-cases the base value.
					keyToSend = Character.toUpperCase(this.keyboardKey.getValue());
				} else if (Keyboard.this.buttonLCtrl.isSelected()) {
					// ctrlValue is 0 unless setCtrlValue was called, and the check below then
					// sends nothing.
					keyToSend = this.keyboardKey.getCtrlValue();
					Keyboard.this.buttonLCtrl.doClick();
				} else if (Keyboard.this.buttonAltGr.isSelected()) {
					keyToSend = this.keyboardKey.getAltGrValue();
					Keyboard.this.buttonAltGr.doClick();
				} else {
					keyToSend = this.keyboardKey.getValue();
				}
				// A zero character is never typed.
				if (keyToSend > 0) {
					simulateKey(keyToSend);
				}
			}
			// This releases anything still selected, such as Alt, which no branch above handles,
			// but leaves Caps Lock on.
			undoModifiers(false);
		}

		/**
		 * InValidCharacters: \n = new line, \t = tab, \b = backspace
		 * 
		 * @param c
		 * @return
		 */
		private boolean isInvalidChar(char c) {
			return "\n\t\b".contains(Character.toString(c));
		}

	}

	public JTextComponent getTextArea() {
		return this.textArea;
	}

	/*
	 * Listeners methods
	 */

	protected void fireCancel() {

		// A new event is built per call and given to every KeyboardListener registered through
		// addKeyboardListener.
		CancelEvent event = new CancelEvent(this);
		EventListener[] listeners = this.listenerList.getListeners(KeyboardListener.class);
		for (EventListener listener : listeners) {
			((KeyboardListener) listener).onCancel(event);
		}
	}

	protected void fireCommit() {

		// Same delivery as fireCancel. Triggered from textArea when Enter is released.
		CommitEvent event = new CommitEvent<>(this);
		EventListener[] listeners = this.listenerList.getListeners(KeyboardListener.class);
		for (EventListener listener : listeners) {
			((KeyboardListener) listener).onCommit(event);
		}
	}

	/**
	 * Uses JComponent's own listenerList, so listeners live as long as this panel.
	 */
	public void addKeyboardListener(KeyboardListener listener) {
		this.listenerList.add(KeyboardListener.class, listener);
	}
}
