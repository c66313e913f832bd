package hr.taltalix.pos;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

/**
 * Points java.util.prefs.userRoot at a temp folder before the preferences load (a root given to
 * the JVM at start, other than the home folder, is kept). ACTIVE is false if an earlier test in this
 * JVM already loaded the real root: tests then skip, so real user preferences are never touched.
 */
public final class PrivatePrefsRoot {

	public static final boolean ACTIVE = System.getProperty("java.util.prefs.userRoot") != null
			? !new File(System.getProperty("java.util.prefs.userRoot")).getAbsoluteFile()
					.equals(new File(System.getProperty("user.home")).getAbsoluteFile())
			: probeTempRoot();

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
}
