/*
 * OK button built like the cancel button: its default label and background colour come from a
 * resource bundle looked up for this class. The no-argument constructor replaces the bundle colour
 * with OK_COLOR taken from AbstractApplicationUIManager.
 */
package hr.taltalix.common.ui;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.AbstractApplicationUIManager;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;

public class JButtonOk extends MnemonicAwareJButton{

	public static ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(JButtonOk.class);

    public static final String BUTTON_OK = "button.ok";
    /**
     * These key strings match JButtonCancel's, but they are read from this class's own bundle, so
     * the two buttons can get different colours.
     */
    public static final String BUTTON_RED = "button.red";
    public static final String BUTTON_GREEN = "button.green";
    public static final String BUTTON_BLUE = "button.blue";

    public static final Color OK_COLOR = AbstractApplicationUIManager.COLOR_ISTRATECH;

	/**
	 * OK_COLOR wins because this setBackground runs after the delegated constructor's initialize.
	 */
	public JButtonOk() {
		this(BUNDLE.getString(BUTTON_OK));
		setBackground(OK_COLOR);
	}

    public JButtonOk(String text)
    {
        super(text);
        initialize();
    }

    public JButtonOk(Icon icon) {
        this(BUNDLE.getString(BUTTON_OK), icon);
    }

    public JButtonOk(String text, Icon icon) {
        super(text, icon);
        initialize();
    }
    
    public JButtonOk(Action a) {
    	super(a);
		initialize();
	}
    
    
    
    private void initialize(){
    	setBackground(getBgColor());
    }

    public static Color getBgColor(){
    	int red = Integer.parseInt(BUNDLE.getString(BUTTON_RED));
    	int green = Integer.parseInt(BUNDLE.getString(BUTTON_GREEN));
    	int blue = Integer.parseInt(BUNDLE.getString(BUTTON_BLUE));
    	
    	return new Color(red, green, blue);
    }

}
