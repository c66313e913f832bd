/*
 * Holds the preference keys and default values for a magnetic-stripe card parser, all stored under
 * one per-class Preferences node. getCardParserConfigData reads those settings into a
 * CardParserConfigData. An implementation is used by calling parse, which returns a parser, and
 * then reading getParsed from it.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.CardParserConfigData;

import java.text.ParseException;
import java.util.prefs.Preferences;

public interface MagneticStripeCardParser {

    /**
     * The node is resolved once when the interface is initialised, and every key below is looked
     * up in it, so renaming a key string stops the code from finding values already stored under
     * the old name.
     */
    public static final Preferences PREFERENCES = UtilitiesConfiguration.getClassPreferences(MagneticStripeCardParser.class);

    public static final String SLOG_POCETAK_KEY = "slog.pocetak";
    public static final String RED_KRAJ_KEY = "red.kraj";
    public static final String RED_NOVI_KEY = "red.novi";
    public static final String ADD_BEGIN_KEY = "dodaj.pocetak";
    public static final String ADD_END_KEY = "dodaj_kraj";

    public static final String SLOG_POCETAK_DEFAULT = "%";
    public static final String RED_KRAJ_DEFAULT = "_";
    public static final String RED_NOVI_DEFAULT = "č";
    public static final String ADD_BEGIN_DEFAULT = "";
    public static final String ADD_END_DEFAULT = "";
    
    public static final String RAZDVOJI_RED_KEY = "razdvoji.red";
    /**
     * The Boolean defaults are unboxed when passed to Preferences.getBoolean, which takes a
     * primitive default.
     */
    public static final Boolean RAZDVOJI_RED_DEFAULT = false;
    
    public static final String KORISTI_REGEX_KEY = "koristi.regex";
    public static final Boolean KORISTI_REGEX_DEFAULT = false;

    public static final String REGEX_PATTERN_KEY = "regex.pattern";
    public static final String REGEX_PATTERN_DEFAULT = "([0-9a-zA-Z]+){7,12}";
    
    public static final String KORISTI_DECIMAL_TO_HEX_KEY = "koristi.decimaltohex";
    public static final Boolean KORISTI_DECIMAL_TO_HEX_DEFAULT = false;

    public static final String HEX_TO_DECIMAL_POST_KEY = "hextodecimalpost";
    public static final Boolean HEX_TO_DECIMAL_POST_DEFAULT = false;
    
    public static final String DATA_SEPARATOR_KEY = "card.data.separator";
    public static final String DATA_SEPARATOR_DEFAULT = ";";

    public MagneticStripeCardParser parse(String cardData) throws ParseException;

    /**
     * The default ignores code and delegates to the one-argument parse, so an implementation only
     * needs to supply that one.
     */
    public default MagneticStripeCardParser parse(String cardData, String code) throws ParseException {
        return parse(cardData);
    }

    public String getParsed();

    /**
     * The default discards the given configuration, and the default getCardParserConfigData still
     * reads from preferences, so an implementation that wants injected settings must override both
     * methods.
     */
    public default void setParserConfigData(CardParserConfigData cardParserConfigData) {
    }
    
    public default CardParserConfigData getCardParserConfigData() {
        
        // The record start and the begin and end additions pass through UtilitiesText.regExFix
        // before they are stored in the config object.
        String pocetakSloga = UtilitiesText.regExFix(PREFERENCES.get(SLOG_POCETAK_KEY, SLOG_POCETAK_DEFAULT));
        Boolean koristiRegex = PREFERENCES.getBoolean(KORISTI_REGEX_KEY, KORISTI_REGEX_DEFAULT);
        Boolean decimalToHex = PREFERENCES.getBoolean(KORISTI_DECIMAL_TO_HEX_KEY, KORISTI_DECIMAL_TO_HEX_DEFAULT);
        String dodajPocetak = UtilitiesText.regExFix(PREFERENCES.get(ADD_BEGIN_KEY, ADD_BEGIN_DEFAULT));
        String dodajKraj = UtilitiesText.regExFix(PREFERENCES.get(ADD_END_KEY, ADD_END_DEFAULT));
        Boolean razdvojiNoviRed = PREFERENCES.getBoolean(RAZDVOJI_RED_KEY, RAZDVOJI_RED_DEFAULT);
        String regexPattern = PREFERENCES.get(REGEX_PATTERN_KEY, REGEX_PATTERN_DEFAULT);
        Boolean hexToDecimalPost = PREFERENCES.getBoolean(HEX_TO_DECIMAL_POST_KEY, HEX_TO_DECIMAL_POST_DEFAULT);
        // The separator and the regex pattern are not passed through UtilitiesText.regExFix, so they
        // reach CardParserConfigData exactly as stored.
        String dataSeparator = PREFERENCES.get(DATA_SEPARATOR_KEY, DATA_SEPARATOR_DEFAULT);
        
        // The constructor arguments are positional and do not follow the order in which the values
        // were read; for example, regexPattern goes third and hexToDecimalPost goes eighth.
        CardParserConfigData cardParserConfigData = new CardParserConfigData(pocetakSloga, koristiRegex, regexPattern, decimalToHex, dodajPocetak, dodajKraj, razdvojiNoviRed, hexToDecimalPost, dataSeparator);
        
        return cardParserConfigData;
    }
    
}
