/*
 * Declares a receipt processor that receives a new price list, tax event, note and card value.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.PorezniDogadjaj;

public interface PromjenaCjenikaIPoreznogDogadjaja extends RacunProcessor {

    void setPorezniDogadjaj(PorezniDogadjaj porezniDogadjaj);

    void setCjenik(Cjenik cjenik);

    void setNapomena(String napomena);

    void setNpCard(String npCard);
}
