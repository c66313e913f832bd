package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.ui.naplata.NaplataPluginPanel;

/**
 * A plugin that acts after a bill is paid; it may add a panel to the payment window and works
 * with the controller of the waiter who pays.
 */
public interface PostNaplataListener {

	boolean isEnabled() throws PluginException;

	/**
	 * A new panel for the payment window; null when the plugin has none.
	 */
	NaplataPluginPanel getNewPanel() throws PluginException;

	void setController(RacuniController controller);
}
