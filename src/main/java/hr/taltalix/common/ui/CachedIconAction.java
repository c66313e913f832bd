package hr.taltalix.common.ui;

import hr.taltalix.common.utilities.UtilitiesGraphics;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * AbstractAction bez teksta ali sa sličicom koja je cacheirana.
 */
public abstract class CachedIconAction extends AbstractAction {
	/**
	 * Loads the icon through UtilitiesGraphics and shows it without a label.
	 */
	protected CachedIconAction(String icon) {
		this(UtilitiesGraphics.loadImageIcon(icon));
	}

	protected CachedIconAction(Icon icon) {
		super("", icon);
	}
}
