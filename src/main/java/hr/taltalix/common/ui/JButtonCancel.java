/*
 * A cancel-style button whose background colour comes either from a fixed grey or from red, green
 * and blue integers in the class's resource bundle. Text-taking, icon-taking and Action-taking
 * constructors colour the button through initialize and getBgColor, while the no-argument
 * constructor sets the bundle's cancel label and the fixed colour.
 */
package hr.taltalix.common.ui;

import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;

@SuppressWarnings("serial")
public class JButtonCancel extends MnemonicAwareJButton {

    public static ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(JButtonCancel.class);
    /**
     * Loaded from the same class bundle as BUNDLE, but per instance; only the no-argument
     * constructor reads it.
     */
    private ResourceBundle BUNDLE_KONOBAR = UtilitiesText.getResourceBundleForClass(JButtonCancel.class);

    public static final String BUTTON_CANCEL = "button.cancel";
    public static final String BUTTON_RED = "button.red";
    public static final String BUTTON_GREEN = "button.green";
    public static final String BUTTON_BLUE = "button.blue";

    public static final Color CANCEL_COLOR = new Color(90, 89, 89);

    /**
     * Unlike the other constructors, this one uses CANCEL_COLOR and never reads the colour keys
     * from the bundle.
     */
    public JButtonCancel() {
        setText(BUNDLE_KONOBAR.getString(BUTTON_CANCEL));
        setBackground(CANCEL_COLOR);
    }

    public JButtonCancel(String text) {
        super(text);
        initialize();
    }

    public JButtonCancel(Icon icon) {
        // Delegates to the text-and-icon constructor with the bundle's cancel label, so this path
        // also ends in initialize.
        this(BUNDLE.getString(BUTTON_CANCEL), icon);
    }

    public JButtonCancel(String text, Icon icon) {
        super(text, icon);
        initialize();
    }

    public JButtonCancel(Action action) {
        super(action);
        initialize();
    }

    private void initialize() {
        setBackground(getBgColor());
    }

    /**
     * Each bundle value is parsed as a decimal int, so a missing key or a non-numeric value
     * throws, and Color rejects any component outside 0 to 255.
     */
    public static Color getBgColor() {

        int red = Integer.parseInt(BUNDLE.getString(BUTTON_RED));
        int green = Integer.parseInt(BUNDLE.getString(BUTTON_GREEN));
        int blue = Integer.parseInt(BUNDLE.getString(BUTTON_BLUE));
        return new Color(red, green, blue);
    }
}
