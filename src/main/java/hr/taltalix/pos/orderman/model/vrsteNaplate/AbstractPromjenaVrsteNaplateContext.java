/*
 * Adds no members; it combines the shared payment state with PromjenaVrsteNaplateDetaljiContext.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

public abstract class AbstractPromjenaVrsteNaplateContext extends AbstractNaplataContext
    implements PromjenaVrsteNaplateDetaljiContext {
}
