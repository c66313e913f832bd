package hr.taltalix.orderman.framework.gui;

/**
 * Svi ekran objekti moraju implementirati ovo svojstvo
 */
public interface OmanTouchArea {
	/** Definicja "Macro" na orderman ureðaju */
	public static final int MACRO = 0x02;
	/** Definicja "Lista" na orderman ureðaju */
	public static final int LIST = 0x04;
	/** Definicja "Enter" na orderman ureðaju */
	public static final int ENTER = 0x08;
	/** Definicja "Reset" na orderman ureðaju */
	public static final int RESET = 0x10;
	/** Definicja "Extended" na orderman ureðaju */
	public static final int EXT = 0x20;
	/** Definicija "Disabled" na orderman ureðaju */
	public static final int DISABLE = 0x40;
	
	/**
	 * Zadaje funkciju koju obavlja komponenta
	 * 
	 * @return buttonScancode Scan code
	 */
	public int getKey();

	/**
	 * Postavlja (promjenjuje) ScanCode komponente
 	 * Potreban je da znamo koja kontrola sa toga WSCREEN-a dolazi
	 * 
	 * @param key
	 */
	public void setKey(int key);
}
