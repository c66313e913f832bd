package hr.taltalix.common.ui.actions;

import hr.taltalix.common.ui.ImageCache;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Akcija izbornika ili alatne trake: ikona se ucitava s classpatha iz iconResource, a izvodjenje je
 * u performAction.
 */
public abstract class BaseAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	protected BaseAction() {
		String name = iconResource();
		if (null != name && null != ImageCache.getInstance().getImage(name)) {
			putValue(Action.SMALL_ICON, ImageCache.getInstance().getImageIcon(name));
		}
	}

	/**
	 * Ime slike ikone na classpathu; null znaci bez ikone.
	 */
	protected abstract String iconResource();

	protected abstract void performAction();

	@Override
	public void actionPerformed(ActionEvent e) {
		performAction();
	}
}
