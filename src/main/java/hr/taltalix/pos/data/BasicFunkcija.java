/*
 * Models a configurable cash-register function with up to three attached AkcijaKase actions.
 * Equality depends only on its name. The display text and description are keys into the Funkcije
 * bundles, and colours are kept as hex strings. When a bundle lacks a key, the lookup falls back
 * to the raw key, so free text is shown unchanged. The public int constants are not read anywhere
 * in this class.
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

public class BasicFunkcija {
    private static final ResourceBundle HR_BUNDLE = UtilitiesText.getHRResourceBundleForName("Funkcije");
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Funkcije");
    protected static Log logger = LogFactory.getLog(BasicFunkcija.class);

    public static final Preferences preferences = Preferences.userNodeForPackage(BasicFunkcija.class);

    public static final int OTVORENI_TYPE = 0;
    public static final int ZATVORENI_TYPE = 1;
    public static final int STORNIRANI_TYPE = 2;
    public static final int PONISTENI_TYPE = 3;

    public static final int VLASTITI_RACUNI_MODE = 0;
    public static final int RACUNI_SVIH_KONOBARA_MODE = 1;

    public static final int SINGLE_NARUDZBA_MODE = 0;
    public static final int BATCH_NARUDZBA_MODE = 1;

    private String naziv;
    protected String displayText;
    /**
     * Integer.toHexString of a colour that includes alpha gives eight digits, e.g. "ff202020"; the
     * int getters drop the first two characters, so "202020" parses to 0x202020 = 2105376.
     */
    protected String bgColor = Integer.toHexString(AbstractApplicationUIManager.COLOR_BUTTON_DARK.getRGB());
    protected String fgColor = Integer.toHexString(AbstractApplicationUIManager.COLOR_DEFAULT_FOREGROUND_FUNKCIJA.getRGB());

    private AkcijaKase akcija;
    private AkcijaKase akcija2;
    private AkcijaKase akcija3;

    private String description = "";

    public BasicFunkcija(String naziv) {
        this.naziv = naziv;
    }

    public String getBgColor() {
        return bgColor;
    }

    public Integer getBgColorInt() {
        // A stored string shorter than two characters throws StringIndexOutOfBoundsException, and
        // non-hex digits throw NumberFormatException; a six-digit "202020" would parse only
        // "2020".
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

    public String getDescription() {
        try {
            return HR_BUNDLE.getString(description);
        } catch (MissingResourceException e) {
            return description;
        }
    }

    /**
     * Unlike displayText, the description is translated once here through the current-locale
     * bundle. getDescription then tries that stored result as a key in the Croatian bundle and
     * falls back to it unchanged.
     */
    public void setDescription(String description) {
        try {
            this.description = BUNDLE.getString(description);
        } catch (MissingResourceException e) {
            this.description = description;
        }
    }

    public String getFgColor() {
        return fgColor;
    }

    public Integer getFgColorInt() {
        return Integer.parseInt(fgColor.substring(2), 16);
    }

    public void setFgColor(String fgColor) {
        this.fgColor = fgColor;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a BasicFunkcija with
        // the same name.
        if (o == null || getClass() != o.getClass()) return false;

        BasicFunkcija funkcija = (BasicFunkcija) o;

        return naziv.equals(funkcija.naziv);
    }

    public int hashCode() {
        return naziv.hashCode();
    }

    public String getName() {
        return naziv;
    }

    /**
     * Outside the hr locale, the localized display text is appended in parentheses.
     */
    public String toString() {
        if (!BUNDLE.getLocale().equals(new Locale("hr"))) {
            String localText;
            // Either bundle falling back leaves the raw key, e.g. an unkeyed "X" gives "X(X)".
            try {
                localText = BUNDLE.getString(displayText);
            } catch (MissingResourceException e) {
                localText = displayText;
            }
            return getDisplayText() + "(" + localText + ")";
        }
        return getDisplayText();
    }

    public void setListable(Boolean listable) {
    }

    public void setAkcija(AkcijaKase akcija) {
        this.akcija = akcija;
    }

    public void setAkcija2(AkcijaKase akcija2) {
        this.akcija2 = akcija2;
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

    public void setAkcija3(AkcijaKase akcija3) {
        this.akcija3 = akcija3;
    }
}
