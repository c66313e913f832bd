package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.framework.OrdermanDevice;

/**
 * Holds the device an object works on. Subclasses reach it through the protected field.
 */
public abstract class AbstractOrdermanDeviceAware implements OrdermanDeviceAware {

	/** Uredjaj na kojem objekt radi */
	protected OrdermanDevice orderman;

	public void setOrderman(OrdermanDevice orderman) {
		this.orderman = orderman;
	}

	public OrdermanDevice getOrderman() {
		return orderman;
	}
}
