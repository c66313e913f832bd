/*
 * Enumerates the categories of log entries, each pairing a resource-bundle key for its display
 * title with a LogDbType that says which database kind the category belongs to. The bundle is
 * loaded once with the enum class, and each title is looked up only when it is requested.
 */
package hr.taltalix.pos.data;

import java.util.ResourceBundle;

public enum LogType {
    /**
     * Every constant uses LogDbType.BOTH except MISH, which is ONLINE only, and OFFLINE_IZVOZ,
     * which is OFFLINE only.
     */
    OPERA_RACUNI ("title.opera", LogDbType.BOTH),
    PROTEL ("title.protel", LogDbType.BOTH),
    MISH ("title.sinkronizacijaMishRacuna", LogDbType.ONLINE),
    FISKALIZACIJA ("title.racun", LogDbType.BOTH),
    OFFLINE_IZVOZ ("title.izvozPrometnihZaOffline", LogDbType.OFFLINE),
    KONFIGURACIJA ("title.izmjenaKonfiguracijeKase", LogDbType.BOTH),
    PRIJENOS_PODATAKA ("title.prijenosPrometnihIMaticnih", LogDbType.BOTH),
    STATUS_KASE ("title.statusKase", LogDbType.BOTH),
    GANTNER ("title.gantner", LogDbType.BOTH),
    RAD_APLIKACIJE ("title.radAplikacije", LogDbType.BOTH),
    AUTOMATSKI_PROCESI ("title.automatskiProcesi", LogDbType.BOTH),
    PREDRACUN ("title.predracun", LogDbType.BOTH),
    BLAGAJNICKI ("title.blagajnicki", LogDbType.BOTH),
    ZBIRNI_BLAGAJNICKI ("title.zbirniBlagajnicki", LogDbType.BOTH),
    POST_BLAGAJNICKI ("title.postBlagajnicki", LogDbType.BOTH),
    BRZI_RESTART ("title.brziRestart", LogDbType.BOTH),
    SMJENA_KONOBARA ("title.smjenaKonobara", LogDbType.BOTH),
    PROMJENA_CJENIKA ("title.promjenaCjenika", LogDbType.BOTH),
    MONRI_STORNO_FAILED ("title.monriStornoFailed", LogDbType.BOTH)
    ;

    private final LogDbType logDBType;
    private final String naziv;
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles/CommonsBundle"); 

    LogType(String naziv, LogDbType logDBType) {
        this.naziv = naziv;
        this.logDBType = logDBType;

    }
    public String getNaziv() {
        // The key is looked up on each call, so a key missing from the bundle throws
        // MissingResourceException here rather than when the enum loads.
        return BUNDLE.getString(naziv);
    }
    public LogDbType getLogDBType() {
        return logDBType;
    }

}
