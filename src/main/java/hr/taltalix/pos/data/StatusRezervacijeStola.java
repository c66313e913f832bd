/*
 * Lists a fixed set of statuses, each holding a key into the bundles/CommonsBundle resource
 * bundle, from which getNaziv returns display text for the default locale.
 */
package hr.taltalix.pos.data;

import java.util.ResourceBundle;

public enum StatusRezervacijeStola {
    NEODRADJENO("title.neodradjeno"),
    OTKAZANO("title.otkazano"),
    KONZUMIRANO("title.konzumirano"),
    NEPOTVRDJENO("title.nepotvrdjeno"),
    NEPRIMLJENO("title.neprimljeno"),
    NO_SHOW("title.noShow");
    /**
     * Loaded once when the enum initializes, so a missing bundle makes the enum class fail to
     * load.
     */
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("bundles/CommonsBundle");
    private final String naziv;

    private StatusRezervacijeStola(String naziv) {
        this.naziv = naziv;
    }

    public String getNaziv() {
        // The key is looked up on every call, so a key missing from the bundle throws
        // MissingResourceException here and not at startup.
        return BUNDLE.getString(naziv);
    }
}
