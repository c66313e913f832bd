package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.framework.OrdermanDevice;

/**
 * Sucelje za objekte koji imaju referencu na uredjaj @see OrdermanDevice
 */
public interface OrdermanDeviceAware {
	/**
	 * Postavlja referencu na ureðaj u realnom vremenu
	 * @param orderman Instanca ureðaja
	 */
	public void setOrderman(OrdermanDevice orderman);
	
	/**
	 * Dohvaca postavljeni uredjaj
	 * @return Instancu ureðaja
	 */
	public OrdermanDevice getOrderman();
}
