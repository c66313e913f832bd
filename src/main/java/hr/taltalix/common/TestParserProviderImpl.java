/*
 * Same choice of parser as its parent, except the separator comes from the last
 * CardParserConfigData given rather than from Preferences. Call setCardParserConfigData before
 * getParser, because until then the separator passed on is null. The setter overrides write the
 * same inherited fields as the parent's setters.
 */
package hr.taltalix.common;

import hr.taltalix.paycardplugin.model.CardParserConfigData;
import hr.taltalix.paycardplugin.model.PaycardParser;
import hr.taltalix.pos.model.MagneticStripeCardParser;
import hr.taltalix.pos.model.PasswordParser;

public class TestParserProviderImpl extends ParserProviderImpl {

    /**
     * Shadows the parent's private, preference-based separator; it stays null until
     * setCardParserConfigData runs.
     */
    private String dataSeparator;


    @Override
    public MagneticStripeCardParser getParser(String brojKartice, boolean isRacunZaBBPMS, boolean isPassword) {
        return super.getParser(brojKartice, isRacunZaBBPMS, isPassword, dataSeparator);
    }

    @Override
    public void setCardParserConfigData(CardParserConfigData cardParserConfigData) {
        super.setCardParserConfigData(cardParserConfigData);
        // Runs after the parent call, so if a paycard parser is missing, the NullPointerException
        // comes before the separator is stored.
        dataSeparator = cardParserConfigData.getDataSeparator();
    }

    @Override
    public void setQrParser(QRParser qrParser) {
        this.qrParser = qrParser;
    }

    @Override
    public void setPasswordParser(PasswordParser passwordParser) {
        this.passwordParser = passwordParser;
    }

    @Override
    public void setPaycardParser(PaycardParser paycardParser) {
        this.paycardParser = paycardParser;
    }

    @Override
    public void setPostPmsPaycardParser(PaycardParser postPmsPaycardParser) {
        this.postPmsPaycardParser = postPmsPaycardParser;
    }
}
