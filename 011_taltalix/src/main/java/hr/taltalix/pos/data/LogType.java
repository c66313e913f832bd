/*
 * Fixed set of log categories, each pairing a key in bundles/CommonsBundle with a LogDbType value;
 * getNaziv resolves the key to display text.
 */
package hr.taltalix.pos.data;

import java.util.ResourceBundle;

public enum LogType {

    OPERA_RACUNI("title.opera", LogDbType.BOTH),
    PROTEL("title.protel", LogDbType.BOTH),
    MISH("title.sinkronizacijaMishRacuna", LogDbType.ONLINE),
    FISKALIZACIJA("title.fiskalizacija", LogDbType.BOTH),
    OFFLINE_IZVOZ("title.izvozPrometnihZaOffline", LogDbType.OFFLINE),
    KONFIGURACIJA("title.izmjenaKonfiguracijeKase", LogDbType.BOTH),
    PRIJENOS_PODATAKA("title.prijenosPrometnihIMaticnih", LogDbType.BOTH);
    private final LogDbType logDBType;
    private final String naziv;
    private static final ResourceBundle BUNDLE;

    static {
        // Loaded once when the enum initialises; a missing bundle makes that initialisation fail.
        BUNDLE = ResourceBundle.getBundle("bundles/CommonsBundle");
    }

    LogType(String naziv, LogDbType logDBType) {
        this.naziv = naziv;
        this.logDBType = logDBType;

    }

    /**
     * Looks the key up on every call, so a key absent from the bundle throws
     * MissingResourceException here, not at startup.
     */
    public String getNaziv() {
        return BUNDLE.getString(naziv);
    }

    public LogDbType getLogDBType() {
        return logDBType;
    }


}
