/*
 * Chooses the magnetic-stripe card parser for a read card value and bill context, and passes
 * parser configuration to the parsers.
 */
package hr.taltalix.common;

import hr.taltalix.paycardplugin.model.CardParserConfigData;
import hr.taltalix.pos.model.MagneticStripeCardParser;

public interface ParserProvider {
    MagneticStripeCardParser getParser(String brojKartice, boolean isRacunZaBBPMS, boolean isPassword);

    void setCardParserConfigData(CardParserConfigData cardParserConfigData);
}
