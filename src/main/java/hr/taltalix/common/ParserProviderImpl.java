/*
 * Picks one of four injected parsers for each value read from a card. The QR separator is read
 * from the Preferences node of MagneticStripeCardParser, with ";" as the default. All four setters
 * must be called before getParser is used. setCardParserConfigData needs both paycard parsers set,
 * or it throws NullPointerException.
 */
package hr.taltalix.common;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.CardParserConfigData;
import hr.taltalix.paycardplugin.model.PaycardParser;
import hr.taltalix.pos.model.MagneticStripeCardParser;
import hr.taltalix.pos.model.PasswordParser;

import java.util.Objects;
import java.util.prefs.Preferences;

/**
 * Klasa koja zna vratiti instance parsera za razne situacije.
 */
public class ParserProviderImpl implements ParserProvider {

    private static final Preferences PREFERENCES = UtilitiesConfiguration.getClassPreferences(MagneticStripeCardParser.class);

    /**
     * Read once per instance, when the object is built. A later change to the preference has no
     * effect on an existing provider.
     */
    private final String dataSeparator = PREFERENCES.get("card.data.separator", ";");

    protected PaycardParser paycardParser;
    protected QRParser qrParser;
    protected PaycardParser postPmsPaycardParser;
    protected PasswordParser passwordParser;


    @Override
    public MagneticStripeCardParser getParser(String brojKartice, boolean isRacunZaBBPMS, boolean isPassword) {
        return getParser(brojKartice, isRacunZaBBPMS, isPassword, dataSeparator);
    }

    /**
     * The checks run in a fixed order. A null number returns paycardParser whatever the flags say.
     * After that, a separator found in the number beats the BBPMS flag, which beats the password
     * flag. For example, "123;abc" with isPassword true still gets qrParser. A null or empty
     * separator turns off the QR branch entirely.
     */
    protected MagneticStripeCardParser getParser(String brojKartice, boolean isRacunZaBBPMS, boolean isPassword, String dataSeparator) {
        if (Objects.isNull(brojKartice)) {
            return paycardParser;
        }
        if (!UtilitiesText.isNullOrEmpty(dataSeparator) && brojKartice.contains(dataSeparator)) {
            return qrParser;
        } else if (isRacunZaBBPMS) {
            return postPmsPaycardParser;
        } else if (isPassword){
            return passwordParser;
        } else {
            return paycardParser;
        }
    }

    @Override
    public void setCardParserConfigData(CardParserConfigData cardParserConfigData) {
        // Only the two paycard parsers receive this configuration; the QR and password parsers are
        // left untouched.
        postPmsPaycardParser.setParserConfigData(cardParserConfigData);
        paycardParser.setParserConfigData(cardParserConfigData);
    }

    public void setQrParser(QRParser qrParser) {
        this.qrParser = qrParser;
    }

    public void setPasswordParser(PasswordParser passwordParser) {
        this.passwordParser = passwordParser;
    }

    public void setPaycardParser(PaycardParser paycardParser) {
        this.paycardParser = paycardParser;
    }

    public void setPostPmsPaycardParser(PaycardParser postPmsPaycardParser) {
        this.postPmsPaycardParser = postPmsPaycardParser;
    }
}
