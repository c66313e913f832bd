package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.common.utilities.UtilitiesConfiguration;

import java.util.prefs.Preferences;

/**
 * Čvor postavki wellness dodatka (enabled, internaKasa, naplataBarcode, proxy.host, proxy.port, ...)
 * koji dijele listener, funkcije, paneli i GAT writer klijent.
 */
public class WellnessStorageListener {

	public static final Preferences PREFS = UtilitiesConfiguration.getClassPreferences(WellnessStorageListener.class);
}
