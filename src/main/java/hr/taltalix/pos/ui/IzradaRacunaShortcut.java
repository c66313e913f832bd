package hr.taltalix.pos.ui;

import hr.taltalix.common.utilities.UtilitiesConfiguration;

import javax.swing.KeyStroke;

/**
 * Keyboard shortcuts of the bill-entry screen. Each may be set in this enum's preferences (key:
 * the constant's name, value: a KeyStroke text such as "ctrl PAGE_UP"); otherwise its default
 * applies.
 */
public enum IzradaRacunaShortcut {

	RACUN_NOVI("F2"),
	RACUN_STORNO("F8"),
	RACUN_PREVIOUS("PAGE_UP"),
	RACUN_NEXT("PAGE_DOWN"),
	RACUN_TOP("ctrl PAGE_UP"),
	RACUN_BOTTOM("ctrl PAGE_DOWN"),
	STAVKE_UP("UP"),
	STAVKE_DOWN("DOWN"),
	STAVKE_TOP("HOME"),
	STAVKE_BOTTOM("END"),
	STAVKA_REMOVE("DELETE"),
	STAVKA_PROMJENA_CIJENE("F6");

	private final String defaultKeyStroke;

	IzradaRacunaShortcut(String defaultKeyStroke) {
		this.defaultKeyStroke = defaultKeyStroke;
	}

	/**
	 * The configured key stroke; an unreadable setting gives the default.
	 */
	public KeyStroke getKeyStroke() {
		String configured = UtilitiesConfiguration.getClassPreferences(IzradaRacunaShortcut.class).get(name(), defaultKeyStroke);
		KeyStroke keyStroke = KeyStroke.getKeyStroke(configured);
		return null == keyStroke ? KeyStroke.getKeyStroke(defaultKeyStroke) : keyStroke;
	}
}
