package hr.taltalix.orderman.framework.gui;

import java.awt.Rectangle;

/**
 * Controls are placed either by the container or at a given start position. getClientArea reports
 * absolute coordinates.
 */
public interface OmanScreenContainer extends OmanControl {
	
	/** 
	 * Dodaje kontrolu na touchscreen koristeci next-left layout
	 */
	public void add(OmanScreenControl control);

	/** 
	 * Dodaje kontrolu na pocetnu poziciju touchscreena odredjenu parametrima
	 */
	public void add(OmanScreenControl control, int x, int y);
	
	/**
	 * Vraca dimenzije klijentskog podrucja. Koordinate nisu relativne na sto!
	 */
	public Rectangle getClientArea();
}
