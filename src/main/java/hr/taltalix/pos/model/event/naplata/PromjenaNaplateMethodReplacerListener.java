package hr.taltalix.pos.model.event.naplata;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Plugin koji zamjenjuje zadani postupak promjene vrste naplate izdanog racuna: preuzima samo
 * dogadjaje koje prihvati isConsumable, i to samo ako ih nije vec preuzeo drugi plugin.
 */
public abstract class PromjenaNaplateMethodReplacerListener implements ApplicationListener<ApplicationEvent> {

	protected abstract boolean isConsumable(PromjenaNaplateMethodReplacerPluginEvent pluginEvent);

	public abstract void consumeEvent(PromjenaNaplateMethodReplacerPluginEvent pluginEvent);

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (!(event instanceof PromjenaNaplateMethodReplacerPluginEvent)) {
			return;
		}
		PromjenaNaplateMethodReplacerPluginEvent pluginEvent = (PromjenaNaplateMethodReplacerPluginEvent) event;
		if (!pluginEvent.isConsumed() && isConsumable(pluginEvent)) {
			consumeEvent(pluginEvent);
			pluginEvent.setConsumed(true);
		}
	}
}
