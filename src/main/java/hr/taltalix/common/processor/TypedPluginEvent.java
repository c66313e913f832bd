package hr.taltalix.common.processor;

import org.springframework.context.ApplicationEvent;

/**
 * Application event for the plugins, with a type code telling the listeners what happened (e.g.
 * "0" for adding).
 */
public abstract class TypedPluginEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final String type;

	protected TypedPluginEvent(Object source, String type) {
		super(source);
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
