package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

/**
 * A chain link defined as a Spring bean (of a plugin), fetched by name from the application context
 * and attached to the chain only when the plugin is present.
 */
public interface RequestHandlerChainLinkBean extends RequestHandlerChainLink {
}
