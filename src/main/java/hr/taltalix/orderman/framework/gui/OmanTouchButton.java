package hr.taltalix.orderman.framework.gui;

/**
 * Encapsuliramo osnovna svojstva za button na orderman ureðaju
 */
public abstract class OmanTouchButton 
extends AbstractOmanTouchArea {
	/** Opcije koje su podržane kod funkcionalnosti buttona na ekranu */
	public static final int PROP_NEXT_RIGHT = 1;
	/** Opcije koje su podržane kod funkcionalnosti buttona na ekranu */
	public static final int PROP_SPACING = 2;

	/** Opcije koje su podržane kod funkcionalnosti buttona na ekranu */
	protected int properties = 0;
	/** Naslov buttona */
	protected String caption = "";

	/**
	 * Poziva roditeljev konstruktor
	 */
	public OmanTouchButton() {
    }
	
	/**
	 * Poziva roditeljev konstruktor i postavlja krakterisitke funkcionalnosti
	 * @param mode Mod funkcionalnosti komponente
	 * @param caption Naslov na ekranu
	 */
	public OmanTouchButton(final int mode, final String caption) {
        // mode is inherited. The no-argument constructor leaves it unchanged and keeps the caption
        // empty rather than null.
        this.mode = mode;
        this.caption = caption;
    }
	
	/**
	 * @return Vraca krakteristike i osobine komponente
	 */
	public int getProperties() {
		return properties;
	}

	/** 
	 * Predefiniirane krakteristike komponente 
	 * @param properties
	 */
	public void setProperties(final int properties) {
		// Stored as given; PROP_NEXT_RIGHT and PROP_SPACING are the defined values.
		this.properties = properties;
	}

	/**
	 * Dohvaca naslov buttona
	 */	
	public String getCaption() {
		return caption;
	}

	/**
	 * Postavlja custumize-abilni naslov
	 * @param caption Novi naslov
	 */
	public void setCaption(final String caption) {
		this.caption = caption;
	}
	
}
