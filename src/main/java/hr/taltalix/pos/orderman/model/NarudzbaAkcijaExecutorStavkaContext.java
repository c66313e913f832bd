/*
 * Narrows the order-action context to one that also supplies the Stavka being acted on.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.pos.data.Stavka;

public interface NarudzbaAkcijaExecutorStavkaContext extends NarudzbaAkcijaExecutorContext {

    Stavka getStavka();

}
