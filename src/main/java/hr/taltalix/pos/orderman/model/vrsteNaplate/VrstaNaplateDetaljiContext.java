package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.pos.print.RacunPrinter;

import java.util.Collection;

/**
 * Context that collects the details of one payment type (plugin type) and pays the bill; the
 * printers are those the bill may be printed on.
 */
public interface VrstaNaplateDetaljiContext extends NaplataContext {

    void setPrinteri(Collection<RacunPrinter> printeri);
}
