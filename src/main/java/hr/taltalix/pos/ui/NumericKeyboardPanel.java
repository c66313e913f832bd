/*
 * Builds a touch-style numeric keypad panel whose digit and comma buttons build up the text of the
 * current entry in lastTypedValue and report each key to NumericKeyListener listeners kept in the
 * inherited listenerList. The constructor loads button fonts, texts and colors from class
 * preferences, then lays the buttons out in a grid, so initialize must run before layoutForm.
 * Every button is also bound to a keystroke through the abstract registerKeyAction, which
 * subclasses supply. Pressing the enter button reports '\n', then clears the entry and sends
 * onUnosGotov, and that second callback re-enables the comma button.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.ButtonAction;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesGraphics;
import hr.taltalix.common.utilities.UtilitiesSwing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.AbstractBorder;
import javax.swing.border.LineBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class NumericKeyboardPanel extends JPanel {
	static Log logger = LogFactory.getLog(NumericKeyboardPanel.class);

	/**
	 * Receives every key reported by the panel, plus onUnosGotov each time the entry is cleared
	 * through resetLastTypedValue.
	 */
	public interface NumericKeyListener extends EventListener {
		public void onNumericKeyPressed(NumericKeyEvent event);
		public void onUnosGotov(ActionEvent event);
	}

	/**
	 * Carries the pressed character: a digit, '.' for the comma button, or '\n' for the enter
	 * button.
	 */
	public class NumericKeyEvent extends EventObject {
		private Character character;

		public NumericKeyEvent(Object source, Character c) {
			super(source);
			character = c;
		}

		public Character getCharacter() {
			return character;
		}
	}

	private Preferences preferences = UtilitiesConfiguration
			.getClassPreferences(NumericKeyboardPanel.class);

	private String buttonFont;
	private int buttonFontSize;
	private String enterButtonText;
	private String kolicinaButton;
	private int backgroundColor;
	private int operatorColor;
	private int buttonColor;

	/**
	 * Holds null while no entry is in progress; digit keys and the comma append to it, and
	 * resetLastTypedValue sets it back to null.
	 */
	private String lastTypedValue = null;

	public String getLastTypedValue() {
		return this.lastTypedValue;
	}

	/**
	 * Clears the entry and notifies listeners through onUnosGotov; the comma button's listener
	 * relies on this to become enabled again.
	 */
	public void resetLastTypedValue() {
		this.lastTypedValue = null;
		fireUnosGotov();
	}

	private JPanel main;

	private AbstractBorder buttonBorder;

	private JButton cijenaButton;

	private JButton enterButton;

	private JButton unosKomentaraButton;

	private JButton promjenaKolicineButton;

	/**
	 * Runs in the superclass constructor, and the lazy getters called from layoutForm invoke
	 * registerKeyAction, so a subclass's implementation runs before the subclass's own fields are
	 * assigned.
	 */
	public NumericKeyboardPanel() {
		this.initialize();
		this.layoutForm();
	}

	private void initialize() {
		// Load settings from prefs
		buttonFont = preferences.get("activateLogon.font",
				"Lucida Sans Typewriter Regular");
		buttonFontSize = preferences.getInt("activateLogon.font.size", 18);
		enterButtonText = preferences.get("enter.button.text", "ENT");
		kolicinaButton = preferences.get("kolicina.button.text", "KOL");
		// Color preferences are hex RGB strings parsed in base 16; a value that is not valid hex
		// throws NumberFormatException out of the constructor.
		operatorColor = Integer.parseInt(preferences.get("operator.color",
				"C9C299"), 16);
		buttonColor = Integer.parseInt(preferences.get("button.color",
				"FFF8C6"), 16);
		backgroundColor = Integer.parseInt(preferences.get(
				"background.color", "FFFFFF"), 16);

		buttonBorder = null;

	}

	private void layoutForm() {
		this.setLayout(new BorderLayout(0, 0));
		main = new JPanel();
		main.setBackground(new Color(backgroundColor));
		main.setBorder(new LineBorder(Color.gray));
		GridBagLayout gbl = new GridBagLayout();

		main.setLayout(gbl);
		// A single constraints object is reused for every button; GridBagLayout.setConstraints
		// stores a copy, so later changes to con do not move buttons that were already added.
		GridBagConstraints con = new GridBagConstraints();
		con.fill = GridBagConstraints.BOTH;
		con.weightx = .5;
		con.weighty = .5;
		con.gridx = 3;
		con.gridy = 0;
		con.gridheight = 1;
		con.gridwidth = 1;

		int x = 2;
		int y = 0;
		Collection<AbstractButton> keys = new ArrayList<AbstractButton>();
		// Digits are placed from 9 down to 1, filling each row right to left: 9, 8 and 7 land at x
		// 2, 1 and 0 of row 0. When i is 7, 4 or 1, y advances and x resets to 2, so the loop ends
		// with y equal to 3 for the bottom row.
		for (int i = 9; i > 0; i--) {

			final String value = Integer.toString(i);

			JButton btn = new JButton(value);

			btn.addActionListener(new KeyAction(value));

			keys.add(btn);

			btn.setBorder(buttonBorder);

			btn.setFont(new Font(buttonFont, Font.PLAIN, buttonFontSize));
			btn.setBackground(new Color(buttonColor));

			// The post-decrement gives this button the current x before the next button moves one
			// column left.
			con.gridx = x--;
			con.gridy = y;
			if (i % 3 == 1) {
				y++;
				x = 2;
			}

			gbl.setConstraints(btn, con);
			main.add(btn);
			// One action is shared by both bindings, so the main-row digit key and the numpad key
			// click the same button; an unparseable preference string makes KeyStroke.getKeyStroke
			// return null, and that null is passed on to registerKeyAction.
			ButtonAction action = new ButtonAction(btn);
			{
				String actionName = "NUMERIC_KEYBOARD_"
					.concat(value);
				registerKeyAction(actionName, action,
					KeyStroke.getKeyStroke(preferences.get(actionName,
						value)));
			}
			{
				String actionName = "NUMERIC_KEYBOARD_NUM_".concat(value);
				registerKeyAction(actionName, action,
					KeyStroke.getKeyStroke(preferences.get(actionName,
						"NUMPAD" + value)));
			}
		}

		{
			final String value = "0";
			JButton btn = new JButton(value);
			keys.add(btn);
			btn.setBorder(buttonBorder);

			btn.setFont(new Font(buttonFont, Font.PLAIN, buttonFontSize));
			btn.setBackground(new Color(buttonColor));
			btn.addActionListener(new KeyAction("0"));
			ButtonAction action = new ButtonAction(btn);
			{
				String actionName = "NUMERIC_KEYBOARD_"
					.concat(value);
				registerKeyAction(actionName, action,
					KeyStroke.getKeyStroke(preferences.get(actionName,
						value)));
			}
			{
				String actionName = "NUMERIC_KEYBOARD_NUM_".concat(value);
				registerKeyAction(actionName, action,
					KeyStroke.getKeyStroke(preferences.get(actionName,
						"NUMPAD" + value)));
			}
			// Zero goes in column 0 of row 3, below 7, 4 and 1.
			con.gridx = 0;
			con.gridy = y;
			con.gridheight = 1;
			con.gridwidth = 1;
			gbl.setConstraints(btn, con);
			main.add(btn);
		}

		{
			final JButton btn = new JButton(",");
			keys.add(btn);
			btn.setBorder(buttonBorder);
			btn.setFont(new Font(buttonFont, Font.PLAIN, buttonFontSize));
			btn.setBackground(new Color(buttonColor));
			btn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// A comma typed with no entry in progress gives "0." rather than a bare ".";
					// the entry always stores '.', whatever the button shows.
					if (null == lastTypedValue || "".equals(lastTypedValue)) {
						lastTypedValue = "0";
					}
					lastTypedValue = lastTypedValue
							+ String.valueOf((Character) '.');
					fireNumericKeyPressed('.');
				}
			});

			// The comma's enabled state is recomputed on key-press events and on
			// onUnosGotov. It stays disabled while the current entry already contains a '.'.
			addNumericKeyListener(new NumericKeyListener() {
				@Override
				public void onNumericKeyPressed(NumericKeyEvent event) {
					updateZarezEnabled(btn);
				}

				@Override
				public void onUnosGotov(ActionEvent e) {
					updateZarezEnabled(btn);
				}
			});
			// Sets the initial state; lastTypedValue is null at this point, so the comma starts
			// enabled.
			updateZarezEnabled(btn);
			{
				String actionName = "COMMA";
				registerKeyAction(actionName, new ButtonAction(btn),
					KeyStroke.getKeyStroke(preferences.get(actionName,
						actionName)));
			}
			con.gridx = 1;
			con.gridy = y;
			con.gridheight = 1;
			con.gridwidth = 1;
			gbl.setConstraints(btn, con);
			main.add(btn);
		}

		{
			JButton btn = getUnosKomentaraButton();
			keys.add(btn);
			btn.setBorder(buttonBorder);

			btn.setFont(new Font(buttonFont, Font.PLAIN, buttonFontSize));
			btn.setBackground(new Color(operatorColor));

			con.gridx = 2;
			con.gridy = y;
			con.gridheight = 1;
			con.gridwidth = 1;
			gbl.setConstraints(btn, con);
			main.add(btn);
		}

		// Equalizes the twelve buttons collected in keys (nine digits, zero, comma and the comment
		// button); the buttons in column 3 are not included.
		UtilitiesSwing.equalizeButtonSizes(keys.toArray(new AbstractButton[] {}));

		{
			JButton btn = getPromjenaKolicineButton();

			// Column 3 holds the operator buttons; enter and cijena below keep gridx 3 because con
			// is not reset.
			con.gridx = 3;
			con.gridy = 0;
			con.gridheight = 1;
			con.gridwidth = 1;
			gbl.setConstraints(btn, con);
			main.add(btn);
		}

		{
			JButton btn = getEnterButton();

			con.gridy = 1;
			// Enter spans rows 1 and 2, so cijena goes in row 3.
			con.gridheight = 2;
			gbl.setConstraints(btn, con);
			main.add(btn);

			btn.requestFocus();

			this.add(main, BorderLayout.CENTER);

			ButtonAction action = new ButtonAction(btn);
			{
				String actionName = "NUMERIC_KEYBOARD_ENTER";
				// Enter is bound twice, to the main ENTER key and to the numpad enter key, both
				// clicking the same button.
				registerKeyAction(actionName, action,
					KeyStroke.getKeyStroke(preferences.get(actionName,
						"ENTER")));
			}
			{
				String actionName = "NUMERIC_KEYBOARD_NUM_ENTER";
				registerKeyAction(actionName, action,
					KeyStroke.getKeyStroke(preferences.get(actionName,
						"NUMPAD ENTER")));
			}
		}

		{
			JButton btn = getCijenaButton();

			con.gridy = 3;
			con.gridheight = 1;
			gbl.setConstraints(btn, con);
			main.add(btn);
		}
	}

	/**
	 * Created on first call and cached, so the keystroke binding is registered once; later calls
	 * return the same button. The default key is BACK_SPACE unless a preference overrides it.
	 */
	public JButton getPromjenaKolicineButton() {
		if (null != promjenaKolicineButton) {
			return promjenaKolicineButton;
		}
		promjenaKolicineButton = new JButton(kolicinaButton);
		promjenaKolicineButton.setBorder(buttonBorder);

		promjenaKolicineButton.setFont(new Font(buttonFont, Font.PLAIN,
				buttonFontSize));
		promjenaKolicineButton.setBackground(new Color(operatorColor));

		promjenaKolicineButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});
		String keyStrokeName = "NUMERIC_KEYBOARD_KOLICINA";
		registerKeyAction(keyStrokeName, new ButtonAction(promjenaKolicineButton),
			KeyStroke.getKeyStroke(preferences.get(keyStrokeName,"BACK_SPACE")));
		return promjenaKolicineButton;
	}

	protected abstract void registerKeyAction(String keyStrokeName,
		Action action, KeyStroke keyStroke);

	/**
	 * Same lazy pattern as the other getters; the default binding is ctrl K. This button's styling
	 * is applied in layoutForm rather than here.
	 */
	public JButton getUnosKomentaraButton() {
		if (null != unosKomentaraButton) {
			return unosKomentaraButton;
		}
		unosKomentaraButton = new JButton("abc");
		String actionName = "NUMERIC_KEYBOARD_KOMENTAR";
		registerKeyAction(actionName, new ButtonAction(unosKomentaraButton),
			KeyStroke.getKeyStroke(preferences.get(actionName, "ctrl K")));
		return unosKomentaraButton;
	}

	/**
	 * Example: an entry of "12." contains '.', so the comma is disabled; for null or "12" it is
	 * enabled.
	 */
	private void updateZarezEnabled(JButton btn) {
		boolean enabled = true;
		if (null != lastTypedValue && lastTypedValue.indexOf('.') > -1) {
			enabled = false;
		}
		btn.setEnabled(enabled);
	}

	/**
	 * Unlike the other buttons, its keystroke comes from IzradaRacunaShortcut, not from
	 * preferences.
	 */
	public JButton getCijenaButton() {
		if (null != cijenaButton) {
			return cijenaButton;
		}
		cijenaButton = new JButton(
				UtilitiesGraphics.loadImageIcon("images/coins32.gif"));
		cijenaButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});
		cijenaButton.setBorder(buttonBorder);
		cijenaButton.setFont(new Font(buttonFont, Font.PLAIN, buttonFontSize));
		cijenaButton.setBackground(new Color(operatorColor));
		registerKeyAction("NUMERIC_KEYBOARD_PROMJENA_CIJENE",
			new ButtonAction(cijenaButton),
			IzradaRacunaShortcut.STAVKA_PROMJENA_CIJENE.getKeyStroke());
		return cijenaButton;
	}

	public void addNumericKeyListener(NumericKeyListener listener) {
		listenerList.add(NumericKeyListener.class, listener);
	}

	public void removeNumericKeyListener(NumericKeyListener listener) {
		listenerList.remove(NumericKeyListener.class, listener);
	}

	/**
	 * The same event object is delivered to every listener registered under
	 * NumericKeyListener.class.
	 */
	private void fireNumericKeyPressed(Character c) {
		NumericKeyEvent evt = new NumericKeyEvent(this, c);
		EventListener eventListeners[] = listenerList
				.getListeners(NumericKeyListener.class);

		int i = 0, n = eventListeners.length;
		for (; i < n; i++)
			((NumericKeyListener) eventListeners[i])
					.onNumericKeyPressed(evt);
	}

	private void fireUnosGotov() {
		ActionEvent evt = new ActionEvent(this, 0, "UNOS_GOTOV");
		EventListener eventListeners[] = listenerList
				.getListeners(NumericKeyListener.class);

		int i = 0, n = eventListeners.length;
		for (; i < n; i++)
			((NumericKeyListener) eventListeners[i]).onUnosGotov(evt);
	}

	public JButton getEnterButton() {
		if (null != enterButton) {
			return enterButton;
		}
		enterButton = new JButton(enterButtonText);
		enterButton.setBorder(buttonBorder);

		enterButton.setFont(new Font(buttonFont, Font.PLAIN, buttonFontSize));
		enterButton.setBackground(new Color(operatorColor));

		enterButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// '\n' is fired before the reset, so listeners can still read the finished entry
				// through getLastTypedValue; resetLastTypedValue then clears it and sends
				// onUnosGotov.
				fireNumericKeyPressed('\n');
				resetLastTypedValue();
			}
		});
		return enterButton;
	}

	private class KeyAction implements ActionListener {

		String value;

		public KeyAction(String value) {
			this.value = value;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Treats null as empty before appending: pressing 1 and then 2 on a fresh entry gives
			// "1" and then "12".
			lastTypedValue = (null == lastTypedValue) ? "" : lastTypedValue;
			lastTypedValue = lastTypedValue + value;
			// Reports only the first character of the value; each digit key's value is a single
			// character.
			fireNumericKeyPressed(value.toCharArray()[0]);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Returns early when the state is unchanged, so the child buttons are updated only on a
		// real change.
		if (enabled == this.isEnabled()) {
			return;
		}
		// Only the direct children of main are switched, which covers every button in the grid.
		Component components[] = main.getComponents();
		for (int i = 0; i < components.length; i++) {
			Component component = components[i];
			if (component instanceof JComponent) {
				JComponent jcomponent = (JComponent) component;
				jcomponent.setEnabled(enabled);
			}
		}

		super.setEnabled(enabled);
	}

}
