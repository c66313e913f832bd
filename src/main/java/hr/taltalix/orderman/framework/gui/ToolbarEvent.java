package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanEventObject;

/** 
 * Event koji se šalje kad klijent pritinne na tipku
 */
public class ToolbarEvent
	extends OmanEventObject {
	
	/** Static vrijednost za X tipku <br/> */
	public static final int X_BUTTON = 0x01; 
	/** Static vrijednost za C tipku <br/> */
	public static final int C_BUTTON = 0x02; 
	/** Static vrijednost za Printer tipku <br/> */
	public static final int PRINTER_BUTTON = 0x03; 
	/** Static vrijednost za FAX tipku <br/> */
	public static final int FAX_BUTTON = 0x04; 
	/** Static vrijednost za Device tipku <br/> */
	public static final int DEVICE_BUTTON = 0x05;
	
	/** Vrijednost pritisnute tipke */
	private int key;
	
	/**
	 * Kreira instancu event-sica
	 * 
	 * @param source Instanca toolbara
	 * @param orderman Instanca ureðaja
	 * @param key Tipka koja je pritisnuta
	 */
	public ToolbarEvent(final OmanToolbar source, final OrdermanDevice orderman, final int key) {
		// key holds X_BUTTON to DEVICE_BUTTON (1 to 5). These are the event's own codes, not the
		// toolbar scan codes.
		super(source, orderman);
		this.key = key;
	}
	
	/**
	 * Override super metodu
	 * @see EventObject#getSource()
	 * 
	 * @return Vraca izvor u formatu OmanToolbar
	 */
	public OmanToolbar getSource() {
		// The constructor accepts only an OmanToolbar as source, so this cast holds.
		return (OmanToolbar)super.getSource();
	}

	/**
	 * Dohvaca koja je tipka pritisnuta
	 * 
	 * @return Tipka koja je pritisnuta
	 */
	public int getKey() {
		return key;
	}
}
