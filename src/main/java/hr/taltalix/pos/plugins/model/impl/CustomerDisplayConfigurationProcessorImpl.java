/*
 * Holds the customer display settings as fields whose initial values are read from the shared
 * Preferences node when an instance is created, so each new processor starts from what was last
 * stored. Setters change only these fields. On finish, doProcessorStuff checks that an enabled
 * display has a port and then writes every field back under its key. Nothing is written if that
 * check fails.
 */
package hr.taltalix.pos.plugins.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesConfiguration;

import java.util.prefs.Preferences;

/**
 * Settings of the customer (pole) display, kept in this class's Preferences node: whether it is
 * used, its serial port, the idle and goodbye texts and what is shown while a bill is entered.
 * The values set here are stored when the processor finishes.
 */
public class CustomerDisplayConfigurationProcessorImpl extends AbstractProcessor {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so the node is resolved once per class load and shared by every instance and by any
	 * reader of these keys.
	 */
	public static final Preferences PREFERENCES = UtilitiesConfiguration.getClassPreferences(CustomerDisplayConfigurationProcessorImpl.class);

	public static final String ENABLED_KEY = "customerDisplayEnabled";
	public static final String PORT_KEY = "customerDisplayPort";
	public static final String BAUD_RATE_KEY = "customerDisplayBaudRate";
	public static final String LINE_LENGTH_KEY = "customerDisplayLineLength";
	public static final String IDLE_MESSAGE_KEY = "customerDisplayIdleMessage";
	public static final String GOODBYE_MESSAGE_KEY = "customerDisplayGoodbyeMessage";
	public static final String DISPLAY_ADD_STAVKA_KEY = "customerDisplayAddStavka";
	public static final String KRACI_NAZIV_KEY = "customerDisplayKraciNaziv";

	/**
	 * Field initialisers run per instance. Defaults when a key is absent are off, empty port and
	 * messages, shown added items, and full article names.
	 */
	private boolean enabled = PREFERENCES.getBoolean(ENABLED_KEY, false);
	private String port = PREFERENCES.get(PORT_KEY, "");
	private String idleMessage = PREFERENCES.get(IDLE_MESSAGE_KEY, "");
	private String goodbyeMessage = PREFERENCES.get(GOODBYE_MESSAGE_KEY, "");
	private boolean displayAddStavka = PREFERENCES.getBoolean(DISPLAY_ADD_STAVKA_KEY, true);
	private boolean kraciNazivArtikla = PREFERENCES.getBoolean(KRACI_NAZIV_KEY, false);

	public void setEnabled(boolean enabled) {
		// Each setter first calls the base class state check before changing the field.
		checkProcessorState();
		this.enabled = enabled;
	}

	public void setPort(String port) {
		checkProcessorState();
		this.port = port;
	}

	public void setIdleMessage(String idleMessage) {
		checkProcessorState();
		this.idleMessage = idleMessage;
	}

	public void setGoodbyeMessage(String goodbyeMessage) {
		checkProcessorState();
		this.goodbyeMessage = goodbyeMessage;
	}

	public void setDisplayAddStavka(boolean displayAddStavka) {
		checkProcessorState();
		this.displayAddStavka = displayAddStavka;
	}

	public void setKraciNazivArtikla(boolean kraciNazivArtikla) {
		checkProcessorState();
		this.kraciNazivArtikla = kraciNazivArtikla;
	}

	/**
	 * An enabled display needs a port.
	 */
	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// A port of only spaces counts as missing. For example, enabled with port "  " throws
		// before any put, so nothing is stored. A disabled display may keep an empty port.
		if (enabled && (null == port || port.trim().isEmpty())) {
			throw new ProcessorException("Port zaslona za kupca nije upisan");
		}
		PREFERENCES.putBoolean(ENABLED_KEY, enabled);
		// The port is stored trimmed and null is stored as "", because Preferences.put rejects a
		// null value.
		PREFERENCES.put(PORT_KEY, null == port ? "" : port.trim());
		// Messages are stored as typed, without trimming, and null becomes "".
		PREFERENCES.put(IDLE_MESSAGE_KEY, null == idleMessage ? "" : idleMessage);
		PREFERENCES.put(GOODBYE_MESSAGE_KEY, null == goodbyeMessage ? "" : goodbyeMessage);
		PREFERENCES.putBoolean(DISPLAY_ADD_STAVKA_KEY, displayAddStavka);
		PREFERENCES.putBoolean(KRACI_NAZIV_KEY, kraciNazivArtikla);
	}
}
