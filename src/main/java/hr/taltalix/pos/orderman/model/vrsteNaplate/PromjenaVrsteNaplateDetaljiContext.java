/*
 * Marks contexts that change the payment method of an existing bill.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

public interface PromjenaVrsteNaplateDetaljiContext extends NaplataContext{
}
