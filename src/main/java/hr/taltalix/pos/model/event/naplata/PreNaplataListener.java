package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.pos.ui.naplata.NaplataPluginPanel;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * A plugin that takes part in paying a bill before the payment is made: it may add a panel to the
 * payment window and handles the PreNaplataPluginEvent with what the panel collected. A disabled
 * plugin has nothing to do and counts the event as consumed at once.
 */
public abstract class PreNaplataListener implements ApplicationListener<ApplicationEvent> {

	private String tip;

	/**
	 * The plugin's type code, by which it is looked up.
	 */
	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public abstract boolean isEnabled() throws PluginException;

	/**
	 * A new panel for the payment window; null when the plugin has none.
	 */
	public abstract NaplataPluginPanel getNewPanel() throws PluginException;

	protected abstract void consumeEvent(PreNaplataPluginEvent event) throws PluginException;

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (!(event instanceof PreNaplataPluginEvent)) {
			return;
		}
		PreNaplataPluginEvent preNaplataEvent = (PreNaplataPluginEvent) event;
		if (isEnabled()) {
			consumeEvent(preNaplataEvent);
		}
		preNaplataEvent.consume();
	}
}
