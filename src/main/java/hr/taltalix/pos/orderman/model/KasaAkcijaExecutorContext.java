package hr.taltalix.pos.orderman.model;

/**
 * Marker interface za kontekst akcija kase.
 */
public interface KasaAkcijaExecutorContext extends AkcijaExecutorContext {

}
