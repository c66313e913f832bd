package hr.taltalix.pos;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

/**
 * Points java.util.prefs.userRoot at a temp folder before the preferences load, and tells whether
 * that took (it cannot if an earlier test in this JVM loaded the preferences): tests using it
 * skip unless {@link #ACTIVE}, so the real user preferences are never touched. A root given to
 * the JVM at start (-Djava.util.prefs.userRoot=..., not the home folder) is used as it is.
 */
public final class PrivatePrefsRoot {

	public static final boolean ACTIVE;

	static {
		ACTIVE = System.getProperty("java.util.prefs.userRoot") != null ? givenRootIsNotHome() : probeTempRoot();
	}

	private static boolean givenRootIsNotHome() {
		try {
			return !new File(System.getProperty("java.util.prefs.userRoot")).getCanonicalFile()
					.equals(new File(System.getProperty("user.home")).getCanonicalFile());
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean probeTempRoot() {
		try {
			File dir = Files.createTempDirectory("pos-prefs").toFile();
			String probe = "zzprobe" + System.nanoTime();
			if (!new File(dir, ".java/.userPrefs/" + probe).mkdirs()) {
				return false;
			}
			System.setProperty("java.util.prefs.userRoot", dir.getPath());
			return Preferences.userRoot().nodeExists(probe);
		} catch (Exception e) {
			return false;
		}
	}

	private PrivatePrefsRoot() {
	}
}
