/*
 * Models a named cash-register action. Its displayText is a key into the Akcije bundles: the
 * Croatian bundle gives getDisplayText, the current-locale bundle gives the translation, and
 * toString joins the two outside the hr locale. Equality and hashCode both rest on the name alone.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

public class AkcijaKase implements Serializable {
    private static final ResourceBundle HR_BUNDLE = UtilitiesText.getHRResourceBundleForName("Akcije");
    /**
     * Transient because ResourceBundle is not Serializable, so readObject must reassign it or the
     * translated lookups would find it null.
     */
    private transient ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Akcije");

    protected static Preferences preferences = Preferences.userNodeForPackage(AkcijaKase.class);

    protected final String myName;
    protected String displayText;

    public AkcijaKase(String name) {
        myName = name;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        BUNDLE = UtilitiesText.getResourceBundleForName("Akcije");
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getDisplayText() {
        // Throws MissingResourceException for an unknown key, and NullPointerException if
        // setDisplayText was never called.
        return HR_BUNDLE.getString(displayText);
    }

    public String getTranslatedDisplayText() {
        return BUNDLE.getString(displayText);
    }

    public String toString() {
        if (!BUNDLE.getLocale().equals(new Locale("hr"))) {
            return getDisplayText() + "(" + getTranslatedDisplayText() + ")";
        }
        return getDisplayText();
    }

    public String getName() {
        return myName;
    }

    public boolean equals(AkcijaKase funkcija) {
        // Used by equals(Object); a null argument throws NullPointerException.
        return getName().equals(funkcija.getName());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AkcijaKase && equals((AkcijaKase) o);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getName());
    }
}
