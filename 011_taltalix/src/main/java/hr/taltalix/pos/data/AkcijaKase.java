package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

public class AkcijaKase implements Serializable {

    private static final ResourceBundle HR_BUNDLE = UtilitiesText.getHRResourceBundleForName("Akcije");
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Akcije");

    protected static Preferences preferences = Preferences.userNodeForPackage(AkcijaKase.class);

    protected final String myName;
    protected String displayText;

    public AkcijaKase(String myName) {
        this.myName = myName;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getDisplayText() {
        // Always returns the Croatian text. There is no fallback, so a missing key throws
        // MissingResourceException and a null displayText throws NullPointerException.
        return HR_BUNDLE.getString(displayText);
    }


    public String getTranslatedDisplayText() {
        return BUNDLE.getString(displayText);
    }

    public String toString() {
        // Outside the hr locale both texts are shown, as "hrText(translated)" with no space
        // between them.
        return (!BUNDLE.getLocale().equals(new Locale("hr"))) ?
                this.getDisplayText() + "(" + this.getTranslatedDisplayText() + ")" :
                this.getDisplayText();
    }

    public String getName() {
        return myName;
    }

    /**
     * Compares by name only. As an overload, it is used only where the argument's static type is
     * AkcijaKase.
     */
    public boolean equals(AkcijaKase firstItem) {
        return getName().equals(firstItem.getName());
    }
}
