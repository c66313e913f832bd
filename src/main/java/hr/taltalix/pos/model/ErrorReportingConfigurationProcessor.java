/*
 * Holds error-report mail settings in memory between loading and saving. setKasa checks the
 * processor state and fills every field from the shared Preferences node, using defaults for
 * missing keys. The setters change only the fields. doProcessorStuff writes all of them back.
 * isLoggingConfigurable reports only whether the log4j.configuration system property is present.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * Postavke slanja izvjestaja o greskama e-postom (SMTP posluzitelj, posiljatelj, primatelj,
 * direktorij s datotekama za slanje, ukljuceno). Cuvaju se u Preferences cvoru ove klase; setKasa
 * ih ucitava, finish sprema. Ako je logiranje konfigurirano izvana (sistemsko svojstvo
 * log4j.configuration), posluzitelj i primatelj dolaze iz te konfiguracije.
 */
public class ErrorReportingConfigurationProcessor extends AbstractProcessor implements PluginConfigurationProcessor {

	private static final long serialVersionUID = 1L;

	/**
	 * A static node, so every instance reads and writes the same stored values.
	 */
	public static final Preferences PREFERENCES = UtilitiesConfiguration.getClassPreferences(ErrorReportingConfigurationProcessor.class);

	private Kasa kasa;
	private boolean enabled;
	private String smtpServer;
	private String from;
	private String to;
	private File path;

	@Override
	public void setKasa(Kasa kasa) throws ProcessorException {
		checkProcessorState();
		this.kasa = kasa;
		// Defaults for absent keys: disabled, empty server, sender and recipient, and no path.
		enabled = PREFERENCES.getBoolean("enabled", false);
		smtpServer = PREFERENCES.get("smtpServer", "");
		from = PREFERENCES.get("from", "");
		to = PREFERENCES.get("to", "");
		String putanja = PREFERENCES.get("path", null);
		path = null == putanja ? null : new File(putanja);
	}

	@Override
	public Kasa getKasa() throws ProcessorException {
		return kasa;
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		PREFERENCES.putBoolean("enabled", enabled);
		// Null strings are stored as "" because Preferences.put rejects null values.
		PREFERENCES.put("smtpServer", null == smtpServer ? "" : smtpServer);
		PREFERENCES.put("from", null == from ? "" : from);
		PREFERENCES.put("to", null == to ? "" : to);
		// A null path removes the key, so the next load yields null again instead of an empty
		// path.
		if (null == path) {
			PREFERENCES.remove("path");
		} else {
			PREFERENCES.put("path", path.getAbsolutePath());
		}
	}

	public boolean isLoggingConfigurable() {
		// Only the presence of the property is tested; its value is not read here.
		return null != System.getProperty("log4j.configuration");
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public File getPath() {
		return path;
	}

	public void setPath(File path) {
		this.path = path;
	}
}
