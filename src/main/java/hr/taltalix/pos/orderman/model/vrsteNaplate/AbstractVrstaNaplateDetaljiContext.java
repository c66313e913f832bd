/*
 * Adds a collection of bill printers to the shared payment state; it is given through setPrinteri
 * and subclasses read it from the protected field.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.pos.print.RacunPrinter;

import java.util.Collection;

/**
 * {@link VrstaNaplateDetaljiContext}
 * 
 * 
 */
public abstract class AbstractVrstaNaplateDetaljiContext extends AbstractNaplataContext
   implements VrstaNaplateDetaljiContext{
    
    protected Collection<RacunPrinter> printeri;
    
    /* (non-Javadoc)
     * @see hr.taltalix.pos.orderman.model.vrsteNaplate.VrstaNaplateDetaljiContext#setPrinteri(java.util.Collection)
     */
    @Override
    public void setPrinteri(Collection<RacunPrinter> printeri){
        // The reference is stored as given, without copying.
        this.printeri = printeri;
    }

}
