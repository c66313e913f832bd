/*
 * Lists the log categories the application writes. Each category pairs a resource bundle key for
 * its title with the log database it targets.
 */
package hr.taltalix.pos.data;

import java.util.ResourceBundle;

public enum LogType {

    /**
     * Every category targets both databases except MISH, which is online only, and OFFLINE_IZVOZ,
     * which is offline only.
     */
    OPERA_RACUNI("title.opera", LogDbType.BOTH),
    PROTEL("title.protel", LogDbType.BOTH),
    MISH("title.sinkronizacijaMishRacuna", LogDbType.ONLINE),
    FISKALIZACIJA("title.racun", LogDbType.BOTH),

    OFFLINE_IZVOZ("title.izvozPrometnihZaOffline", LogDbType.OFFLINE),

    KONFIGURACIJA("title.izmjenaKonfiguracijeKase", LogDbType.BOTH),
    PRIJENOS_PODATAKA("title.prijenosPrometnihIMaticnih", LogDbType.BOTH),
    STATUS_KASE("title.statusKase", LogDbType.BOTH),
    GANTNER("title.gantner", LogDbType.BOTH),
    RAD_APLIKACIJE("title.radAplikacije", LogDbType.BOTH),
    AUTOMATSKI_PROCESI("title.automatskiProcesi", LogDbType.BOTH),
    PREDRACUN("title.predracun", LogDbType.BOTH),
    BLAGAJNICKI("title.blagajnicki", LogDbType.BOTH),
    ZBIRNI_BLAGAJNICKI("title.zbirniBlagajnicki", LogDbType.BOTH),
    POST_BLAGAJNICKI("title.postBlagajnicki", LogDbType.BOTH),
    BRZI_RESTART("title.brziRestart", LogDbType.BOTH),
    SMJENA_KONOBARA("title.smjenaKonobara", LogDbType.BOTH),
    PROMJENA_CJENIKA("title.promjenaCjenika", LogDbType.BOTH),
    MONRI_STORNO_FAILED("title.monriStornoFailed", LogDbType.BOTH),
    WORLDLINE("title.worldlineTransactions", LogDbType.BOTH);

    private final LogDbType logDBType;
    /**
     * Holds the bundle key, not the display text.
     */
    private final String naziv;
    /**
     * Enum static fields are initialized after every constant is built, so the constructor must
     * not read BUNDLE.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles/CommonsBundle");

    LogType (String naziv, LogDbType logDBType) {
        this.naziv = naziv;
        this.logDBType = logDBType;
    }

    public String getNaziv() {
        // Resolves the key on each call using the default-locale bundle; a missing key makes
        // getString throw MissingResourceException.
        return BUNDLE.getString(naziv);
    }

    public LogDbType getLogDBType() {
        return logDBType;
    }
}
