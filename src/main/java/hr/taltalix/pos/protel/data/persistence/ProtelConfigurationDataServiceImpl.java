/*
 * Stores the Protel settings as four keys in the Java Preferences node obtained for the
 * ProtelPlugin class. find builds a new configuration object on each call and fills every field
 * from its key, using a default when the key is absent, so it never returns null. save writes all
 * four fields back under the same keys.
 */
package hr.taltalix.pos.protel.data.persistence;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.plugins.ProtelPlugin;
import hr.taltalix.pos.protel.data.ProtelConfiguration;

import java.io.File;
import java.util.prefs.Preferences;

public class ProtelConfigurationDataServiceImpl implements
		ProtelConfigurationDataService {

	public static final Preferences PREFERENCES = UtilitiesConfiguration
			.getClassPreferences(ProtelPlugin.class);
	private static final String PROTEL_DIRECTORY = "protel.directory";
	private static final String PROTEL_RETRY_TIMEOUT = "protel.retry.timeout";
	private static final String PROTEL_FILE_ACCESS_TIMEOUT = "protel.file.access.timeout";
	private static final String PROTEL_FILE_ENCODING = "protel.file.encoding";

	private static final String WINDOWS_1250 = "windows-1250";

	public ProtelConfiguration find() {
		final ProtelConfiguration protelConfiguration = new ProtelConfiguration();
		// The default directory is the absolute path of the working directory at the time of the
		// call. Both timeouts default to 1, and the encoding defaults to windows-1250.
		protelConfiguration.setDirectory(PREFERENCES.get(PROTEL_DIRECTORY,
				new File(".").getAbsolutePath()));
		protelConfiguration.setRetryTimeout(PREFERENCES.getInt(
				PROTEL_RETRY_TIMEOUT, 1));
		protelConfiguration.setFileAccessTimeout(PREFERENCES.getInt(
				PROTEL_FILE_ACCESS_TIMEOUT, 1));
		protelConfiguration.setFileEncoding(PREFERENCES.get(PROTEL_FILE_ENCODING, WINDOWS_1250));
		return protelConfiguration;
	}

	/**
	 * Preferences.put throws a NullPointerException for a null value, so the directory and
	 * encoding must be non-null before save.
	 */
	public void save(final ProtelConfiguration protelConfiguration) {
		PREFERENCES.put(PROTEL_DIRECTORY, protelConfiguration.getDirectory());
		PREFERENCES.putInt(PROTEL_RETRY_TIMEOUT, protelConfiguration
				.getRetryTimeout());
		PREFERENCES.putInt(PROTEL_FILE_ACCESS_TIMEOUT, protelConfiguration
				.getFileAccessTimeout());
		PREFERENCES.put(PROTEL_FILE_ENCODING, protelConfiguration
				.getFileEncoding());
	}
}
