package hr.taltalix.pos.orderman.model;

/**
 * Marker interface za kontekst akcija narudžbe.
 */
public interface NarudzbaAkcijaExecutorContext extends AkcijaExecutorContext {

}
