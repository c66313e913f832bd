/*
 * Backs a settings step for the magnetic stripe and NFC readers by loading saved preferences into
 * fields, letting the caller edit them, and writing them back. The two NFC toggles load at
 * construction and the stripe-reader settings load in setKasa. doProcessorStuff stores every field
 * and reloads the NFC toggles. Many accessors call checkProcessorState, which throws until setKasa
 * has supplied a Kasa. ProcessorException must be unchecked, because several overrides that call
 * the check declare no throws clause.
 */
package hr.taltalix.pos.plugins.model.impl;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.processor.ProcessorState;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.MagneticStripeCardParser;
import hr.taltalix.pos.nfc.NfcReader;
import hr.taltalix.pos.plugins.model.MagneticStripeReaderProcessor;

import java.util.prefs.Preferences;

public class MagneticStripeReaderProcessorImpl extends AbstractProcessor implements MagneticStripeReaderProcessor {

    /**
     * NFC_PREFS is this class's own node and holds only the two NFC toggles. MSR_PREFS is the same
     * Preferences object as MagneticStripeCardParser.PREFERENCES.
     */
    public static final Preferences NFC_PREFS = UtilitiesConfiguration.getClassPreferences(MagneticStripeReaderProcessorImpl.class);
    public static final Preferences MSR_PREFS = MagneticStripeCardParser.PREFERENCES;

    private Kasa kasa;

    private boolean phoneEnabled = false;  // NFC telefon reader

    private boolean cardEnabled = false;

    private NfcReader nfcReader;

    private String pocetakSloga;// pocetak sloga sa kojim msr cita
    private String dataSeparator;// separator s kojeg msr cita
    private String addBegining;// vrijednost koja će se dodati na početku MSR očitanja
    private String addEnd;// vrijednost koja će se dodati nakon MSR očitanja
    private Boolean razdvojiNoviRed;
    private boolean regexKoristi; //ako se koristi regex
    private boolean decimalToHexKoristi; //Ako se koristi decimalToHex pretvorba
    private boolean hexToDecimalPostKoristi;// ako se pretvaranje radi post ili samo regex
    private String regexPattern;  //regex pattern
    private String stepLabel;

    private ParserProvider parserProvider;

    /**
     * Only the NFC toggles are loaded here, so the stripe-reader fields stay null or false until
     * setKasa runs.
     */
    public MagneticStripeReaderProcessorImpl() {
        super();
        initToSavedValues();
    }

    private void initToSavedValues() {
        phoneEnabled = NFC_PREFS.getBoolean("NFC_PHONE_ENABLE", false);
        cardEnabled = NFC_PREFS.getBoolean("NFC_CARD_ENABLED", false);
    }

    @Override
    public void setKasa(Kasa kasa) throws ProcessorException {
        this.kasa = kasa;
        pocetakSloga = MSR_PREFS.get("slog.pocetak", "%");
        dataSeparator = MSR_PREFS.get("card.data.separator", ";");
        addBegining = MSR_PREFS.get("dodaj.pocetak", "");
        addEnd = MSR_PREFS.get("dodaj_kraj", "");
        razdvojiNoviRed = MSR_PREFS.getBoolean("razdvoji.red", MagneticStripeCardParser.RAZDVOJI_RED_DEFAULT);
        regexKoristi = MSR_PREFS.getBoolean("koristi.regex", MagneticStripeCardParser.KORISTI_REGEX_DEFAULT);
        regexPattern = MSR_PREFS.get("regex.pattern", "([0-9a-zA-Z]+){7,12}"); //default pattern
        decimalToHexKoristi = MSR_PREFS.getBoolean("koristi.decimaltohex", MagneticStripeCardParser.KORISTI_DECIMAL_TO_HEX_DEFAULT);
        hexToDecimalPostKoristi = MSR_PREFS.getBoolean("hextodecimalpost", MagneticStripeCardParser.HEX_TO_DECIMAL_POST_DEFAULT);
    }

    @Override
    public Kasa getKasa() throws ProcessorException {
        return kasa;
    }

    @Override
    public void checkStateForFinish() throws ProcessorException {
    }

    @Override
    public void setStepLabel(String stepLabel) {
        this.stepLabel = stepLabel;
    }

    @Override
    public void doProcessorStuff() throws ProcessorException {
        MSR_PREFS.put("slog.pocetak", pocetakSloga);
        MSR_PREFS.put("dodaj.pocetak", addBegining);
        MSR_PREFS.put("dodaj_kraj", addEnd);
        MSR_PREFS.putBoolean("razdvoji.red", razdvojiNoviRed);
        MSR_PREFS.putBoolean("koristi.regex", regexKoristi);
        MSR_PREFS.putBoolean("koristi.decimaltohex", decimalToHexKoristi);
        MSR_PREFS.putBoolean("hextodecimalpost", hexToDecimalPostKoristi);
        MSR_PREFS.put("regex.pattern", regexPattern);
        MSR_PREFS.put("card.data.separator", dataSeparator);
        // The NFC toggles are stored as the strings "true" or "false", which getBoolean in
        // initToSavedValues reads back as booleans.
        NFC_PREFS.put("NFC_PHONE_ENABLE", String.valueOf(phoneEnabled));
        NFC_PREFS.put("NFC_CARD_ENABLED", String.valueOf(cardEnabled));
        initToSavedValues();
    }

    @Override
    public void cancel() throws ProcessorException {
        super.checkProcessorState();
        state = ProcessorState.CANCELLED;
    }

    @Override
    protected void checkProcessorState() throws ProcessorException {
        if (null == kasa) {
            throw new ProcessorException("Kasa == null");
        }
        super.checkProcessorState();
    }

    @Override
    public String getPocetakSloga() throws ProcessorException {
        checkProcessorState();
        return pocetakSloga;
    }

    @Override
    public void setPocetakSloga(String pocetakSloga) throws ProcessorException {
        checkProcessorState();
        this.pocetakSloga = pocetakSloga;
    }

    @Override
    public String getDataSeparator() throws ProcessorException {
        checkProcessorState();
        return dataSeparator;
    }

    @Override
    public void setDataSeparator(String dataSeparator) throws ProcessorException {
        checkProcessorState();
        this.dataSeparator = dataSeparator;
    }

    @Override
    public String getAddBegining() {
        checkProcessorState();
        return addBegining;
    }

    @Override
    public String getAddEnd() {
        checkProcessorState();
        return addEnd;
    }

    @Override
    public void setAddBegining(String addBegining) {
        checkProcessorState();
        this.addBegining = addBegining;
    }

    @Override
    public void setAddEnd(String addEnd) {
        checkProcessorState();
        this.addEnd = addEnd;
    }

    /**
     * This accessor and the regex, hex and pattern accessors below skip the state check. Before
     * setKasa they return null or false rather than throwing.
     */
    @Override
    public Boolean getRazdvojiNoviRed() {
        return this.razdvojiNoviRed;
    }

    @Override
    public void setRazdvojiNoviRed(Boolean razdvojiOibIzSlogaSlog) {
        this.razdvojiNoviRed = razdvojiOibIzSlogaSlog;
    }

    @Override
    public boolean isRegexKoristi() {
        return regexKoristi;
    }

    @Override
    public void setRegexKoristi(boolean regexKoristi) {
        this.regexKoristi = regexKoristi;
    }

    @Override
    public boolean isDecimalToHex() {
        return decimalToHexKoristi;
    }

    @Override
    public boolean isHexToDecimalPost() {
        return hexToDecimalPostKoristi;
    }

    @Override
    public void setDecimalToHex(boolean decimalToHex) {
        this.decimalToHexKoristi = decimalToHex;
    }

    @Override
    public void setHexToDecimalPost(boolean hexToDecimalPost) {
        this.hexToDecimalPostKoristi = hexToDecimalPost;
    }

    @Override
    public String getRegexPattern() {
        return regexPattern;
    }

    @Override
    public void setRegexPattern(String regexPattern) {
        this.regexPattern = regexPattern;
    }

    @Override
    public boolean isPhoneEnabled() {
        return phoneEnabled;
    }

    @Override
    public void setPhoneEnabled(boolean phoneEnabled) {
        checkProcessorState();
        this.phoneEnabled = phoneEnabled;
    }

    @Override
    public boolean isCardEnabled() {
        return cardEnabled;
    }

    @Override
    public void setCardEnabled(boolean cardEnabled) {
        checkProcessorState();
        this.cardEnabled = cardEnabled;
    }

    @Override
    public NfcReader getNfcReader() {
        return nfcReader;
    }

    @Override
    public ParserProvider getParserProvider() {
        return this.parserProvider;
    }

    public void setNfcReader(NfcReader nfcReader) {
        this.nfcReader = nfcReader;
    }

    public void setParserProvider(ParserProvider parserProvider) {
        this.parserProvider = parserProvider;
    }

}
