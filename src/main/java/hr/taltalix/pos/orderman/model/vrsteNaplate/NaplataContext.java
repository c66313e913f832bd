/*
 * Through this interface callers can read the plugin type and name but can set only the payment
 * kind, bill and waiter. PromjenaVrstaNaplateDetaljiAdresa refuses to activate while the payment
 * kind or bill is null.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.model.Context;

/**
 * Osnovno svojstvo za kontextove koji omogucavaju naplacivanje racuna.
 * 
 * 
 */
public interface NaplataContext extends Context{

    int getPluginTip();

    String getNaziv();

    VrstaNaplate getVrstaNaplate();

    void setVrstaNaplate(VrstaNaplate vn);

    Racun getRacun();

    void setRacun(Racun racun);

    void setOrdermanKonobar(OrdermanKonobar ordermanKonobar);

}
