package hr.taltalix.pos.orderman.model;

/**
 * Marker interface za kontekst iz kojeg je akcija pokrenuta (zaslon koji akciju nudi).
 */
public interface AkcijaExecutorContext {

}
