/*
 * Saves a window's location and size to Preferences under keys starting with a prefix, and
 * restores them only if the saved rectangle lies wholly on the current screen. Otherwise the
 * window is sized to the full screen and centred. The short constructor uses the window class's
 * package node and its class name without the package as the prefix.
 */
package hr.taltalix.common.ui;

import hr.taltalix.common.utilities.UtilitiesSwing;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class WindowPosition {

	private Window window;
	private Preferences prefs;
	private String propertyPrefix;

	public WindowPosition(Window w) {
		this(w, Preferences.userNodeForPackage(w.getClass()), removePackageName(w.getClass().getName()));
	}

	public WindowPosition(Window w, Preferences prefs, String prefix) throws IllegalArgumentException {
		if (w == null || prefs == null || prefix == null) {
			throw new IllegalArgumentException();
		}
		this.window = w;
		this.prefs = prefs;
		this.propertyPrefix = prefix;
	}

	public void save() throws RuntimeException {
		try {
			Point curWindowLocation = window.getLocation();
			Dimension curWindowSize = window.getSize();
			// With prefix MainFrame the keys are MainFrame.window.location.x, .location.y, .height
			// and .width.
			prefs.putInt(propertyPrefix + ".window.location.x", curWindowLocation.x);
			prefs.putInt(propertyPrefix + ".window.location.y", curWindowLocation.y);
			prefs.putInt(propertyPrefix + ".window.height", curWindowSize.height);
			prefs.putInt(propertyPrefix + ".window.width", curWindowSize.width);
			// Writes to the backing store at once; a failure is rethrown as an unchecked
			// RuntimeException.
			prefs.flush();
		} catch (BackingStoreException e) {
			throw new RuntimeException(e);
		}
	}

	public void restore() {
		boolean posWasSet = false;

		Dimension curScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// With nothing saved, the defaults are the full screen size at 0,0. That passes the check
		// below, so a first run also fills the screen.
		Dimension lastWindowSize = new Dimension(
				prefs.getInt(propertyPrefix + ".window.width", curScreenSize.width),
				prefs.getInt(propertyPrefix + ".window.height", curScreenSize.height));
		Point lastWindowLocation = new Point(
				prefs.getInt(propertyPrefix + ".window.location.x", 0),
				prefs.getInt(propertyPrefix + ".window.location.y", 0));

		// Restore to last window size/location?
		if (lastWindowSize.width <= curScreenSize.width
				&& lastWindowSize.height <= curScreenSize.height
				&& lastWindowLocation.x >= 0 && lastWindowLocation.y >= 0
				&& lastWindowLocation.x + lastWindowSize.width <= curScreenSize.width
				&& lastWindowLocation.y + lastWindowSize.height <= curScreenSize.height) {
			window.setLocation(lastWindowLocation);
			window.setSize(lastWindowSize);
			posWasSet = true;
		}

		// Restore to default size/location?
		if (!posWasSet) {
			window.setSize(curScreenSize);
			UtilitiesSwing.centerOnScreen(window);
		}
	}

	/**
	 * Example: "a.b.MainFrame" gives "MainFrame", and a name without a dot comes back unchanged.
	 */
	private static String removePackageName(String name) {
		char[] ca = name.toCharArray();
		for (int i = ca.length - 1; i >= 0; i--) {
			char c = ca[i];
			if (c == '.') {
				return name.substring(i + 1);
			}
		}
		return name;
	}
}
