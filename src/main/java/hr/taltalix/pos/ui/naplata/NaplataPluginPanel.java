package hr.taltalix.pos.ui.naplata;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;

/**
 * Panel a payment plugin adds to the payment window (as a tab when it is a Component). What the
 * user entered in it is handed, as its result, to the plugin's payment listener.
 */
public interface NaplataPluginPanel {

	void setRacun(Racun racun);

	void setStavkaService(StavkaService stavkaService);

	/**
	 * What the user entered in the panel.
	 */
	Object getResult();

	/**
	 * The payment listener class the result is meant for (the key of the payment's argument map).
	 */
	Class getPreNaplataListenerClass();
}
