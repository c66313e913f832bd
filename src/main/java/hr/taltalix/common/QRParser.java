package hr.taltalix.common;

import hr.taltalix.paycardplugin.model.CardParserConfigData;
import hr.taltalix.pos.model.MagneticStripeCardParser;

import java.text.ParseException;

public class QRParser implements MagneticStripeCardParser {


    private String cardNumber;
    protected CardParserConfigData cardParserConfigData;

    public QRParser() {
        this.cardParserConfigData = getCardParserConfigData();
    }

    @Override
    public void setParserConfigData(CardParserConfigData cardParserConfigData) {
        this.cardParserConfigData = cardParserConfigData;
    }

    @Override
    public MagneticStripeCardParser parse(String text) throws ParseException {
        // Null text is not accepted. Surrounding whitespace is removed before splitting.
        text = text.trim();

        parseNormal(text);

        return this;
    }

    private void parseNormal(String text) {
        String dataSeparator = cardParserConfigData.getDataSeparator();
        // The separator is taken literally, as the provider takes it. The card number is the part before
        // the first match, so "1234;x" gives "1234". Text without a separator is kept whole.
        String[] splitted = text.split(java.util.regex.Pattern.quote(dataSeparator));
        cardNumber = splitted[0];
    }

    @Override
    public String getParsed() {
        return cardNumber;
    }
}
