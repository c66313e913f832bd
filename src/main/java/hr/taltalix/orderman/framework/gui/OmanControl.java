package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.framework.Disposable;

/**
 * Anything that is shown on a device and released afterwards.
 */
public interface OmanControl extends OrdermanDeviceAware, Disposable {

	/**
	 * Salje komponentu na ekran uredjaja
	 */
	public void show();
}
