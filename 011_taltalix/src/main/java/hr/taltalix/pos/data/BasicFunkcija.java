/*
 * Describes one named function of the sales process: a display-text key resolved through resource
 * bundles, button colours stored as hex strings, and up to three AkcijaKase actions, each set on
 * its own. Identity rests on the name alone, which equals and hashCode use, so the name must be
 * non-null. Display text is looked up in the Croatian bundle, and in toString also in the locale
 * bundle; the raw key is used whenever a lookup fails.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.AbstractApplicationUIManager;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Definira funkciju u gastro prodajnom procesu
 */
public class BasicFunkcija {
	//All MissingResourceException are handled inside the methods of this class
	private static final ResourceBundle HR_BUNDLE = UtilitiesText
			.getHRResourceBundleForName("Funkcije");
	private static final ResourceBundle BUNDLE = UtilitiesText
			.getResourceBundleForName("Funkcije");

	protected static Log logger = LogFactory.getLog(BasicFunkcija.class);

	public static final java.util.prefs.Preferences preferences = Preferences.userNodeForPackage
			(BasicFunkcija.class);

	private String naziv;
	protected String displayText;
	/**
	 * Integer.toHexString of getRGB includes the alpha byte, so an opaque colour gives eight
	 * digits such as ff336699.
	 */
	protected String bgColor = Integer.toHexString(AbstractApplicationUIManager.COLOR_BUTTON_DARK.getRGB());
	protected String fgColor = Integer.toHexString(AbstractApplicationUIManager
			.COLOR_DEFAULT_FOREGROUND_FUNKCIJA.getRGB());

	private AkcijaKase akcija;
	private AkcijaKase akcija2;
	private AkcijaKase akcija3;

	/**
	 * Definira osnovni tip gastro funkcije.
	 *
	 * @param naziv Naziv funkcije
	 */
	public BasicFunkcija(final String naziv) {
		this.naziv = naziv;
	}

	public String getBgColor() {
		return bgColor;
	}

	public Integer getBgColorInt() {
		// Drops the first two characters (alpha) and parses the rest as RGB. For example, ff336699
		// gives 0x336699 = 3368601. Strings passed to setBgColor must follow the same layout.
		return Integer.parseInt(bgColor.substring(2), 16);
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getDisplayText() {
		try {
			return HR_BUNDLE.getString(displayText);
		} catch (MissingResourceException e) {
			return displayText;
		}
	}

	/**
	 * Stores the raw key. getDisplayText then looks that key up in the Croatian bundle.
	 */
	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getFgColor() {
		return fgColor;
	}

	public Integer getFgColorInt() {
		// Decodes the same way as getBgColorInt.
		return Integer.parseInt(fgColor.substring(2), 16);
	}

	public void setFgColor(String fgColor) {
		this.fgColor = fgColor;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Uses getClass rather than instanceof, so a subclass instance never equals a plain
		// BasicFunkcija with the same name.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		BasicFunkcija funkcija = (BasicFunkcija) o;

		return naziv.equals(funkcija.naziv);
	}

	@Override
	public int hashCode() {
		return naziv.hashCode();
	}

	public String getName() {
		return naziv;
	}

	@Override
	public String toString() {
		// Outside the Croatian locale, the localized text is shown in parentheses after the Croatian
		// one.
		if (!BUNDLE.getLocale().equals(new Locale("hr"))) {
			String localText;
			try {
				localText = BUNDLE.getString(displayText);
			} catch (MissingResourceException e) {
				localText = displayText;
			}
			return this.getDisplayText() + "(" + localText + ")";
		} else {
			return this.getDisplayText();
		}
	}

	/**
	 * Accepts the flag and discards it.
	 */
	public void setListable(final Boolean listable) {
	}

	public static final int OTVORENI_TYPE = 0;
	public static final int ZATVORENI_TYPE = 1;
	public static final int STORNIRANI_TYPE = 2;
	public static final int PONISTENI_TYPE = 3;

	public static final int VLASTITI_RACUNI_MODE = 0;
	public static final int RACUNI_SVIH_KONOBARA_MODE = 1;

	public static final int SINGLE_NARUDZBA_MODE = 0;
	public static final int BATCH_NARUDZBA_MODE = 1;

	public void setAkcija(AkcijaKase action1) {
		akcija = action1;
	}

	public void setAkcija2(AkcijaKase action2) {
		akcija2 = action2;
	}

	public AkcijaKase getAkcija() {
		return akcija;
	}

	public AkcijaKase getAkcija2() {
		return akcija2;
	}

	public AkcijaKase getAkcija3() {
		return akcija3;
	}

	public void setAkcija3(AkcijaKase action3) {
		akcija3 = action3;
	}
}
