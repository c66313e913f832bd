/*
 * Builds an on-screen touch keyboard as a five-row grid of buttons, with an optional text strip
 * above it. The constructor passes the text component to the inherited Keyboard setup and then
 * lays everything out. Character keys take the first character of entries from the inherited
 * KEYBOARD_BUNDLE, keyed by row and position. Modifier keys such as Caps Lock, Shift, Ctrl, Alt
 * and AltGr are placed from inherited fields that this class does not create. Each row is filled
 * left to right by a running column counter that restarts on the next row.
 */
package hr.taltalix.plaf.touchscreen;

import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Standardna tipkovnica.
 *
 */
public class StandardKeyboard extends Keyboard {

    /**
     * This bundle, named Processor, is separate from the inherited KEYBOARD_BUNDLE that supplies
     * the key characters, and here it only provides the caption of the text strip.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");

    public StandardKeyboard(JTextComponent jt) {
        super(jt);
        // Layout runs only after super(jt) returns, because it reads inherited fields such as
        // textArea, editInplace and the modifier buttons, which must already hold their values.
        layoutComponents(); // Izgenerirajmo sve komponentne
    }

    /** Smjesti sve komponentne */
    @Override
    protected void layoutComponents() {
        // Two regions are used: the text strip goes in NORTH and the key grid in CENTER, so the
        // keys take whatever space remains when the panel grows.
        setLayout(new BorderLayout());

        // Text za ispisivanje znakova
        textPanel = new JPanel(new BorderLayout());
        // When editInplace is true, the strip and its label are still built and filled but never
        // added, so nothing appears above the keys.
        if (!editInplace) {    //samo ako vezujemo panel za in-place editing, njega netrebamo na podtop.
    	    add(textPanel, BorderLayout.NORTH);
        }
        JLabel textLabel = new JLabel(BUNDLE.getString("title.tekst"));
        textPanel.add(textLabel, BorderLayout.WEST);
        // textArea, held by the superclass, takes the CENTER of the strip, so it widens with the
        // panel while the label keeps its preferred width at the left.
        textPanel.add(textArea, BorderLayout.CENTER);

        // Tastatura
        keyboardPanel = new JPanel(new GridBagLayout());
        add(keyboardPanel, BorderLayout.CENTER); // Dodaj u sredinu glavnog panela

        // Stvarno smještanje gumbića:
        int x = 1, y = 0; // Koordinate gumbića
        {
            // The top row starts at column 1, leaving column 0 empty. Its twelve character keys
            // (entries 1_1 to 1_12) sit in columns 1 to 12, and Backspace lands in column 13,
            // lining up with Tab in column 0 and Enter in column 13 on the row below. charAt(0)
            // uses only the first character of each entry; an empty entry throws
            // StringIndexOutOfBoundsException and a missing key throws MissingResourceException,
            // either of which aborts the whole layout.
            button1 = createButton(KEYBOARD_BUNDLE.getString("1_1").charAt(0));
            putButton(button1, x, y);
            x++;
            button2 = createButton(KEYBOARD_BUNDLE.getString("1_2").charAt(0));
            putButton(button2, x, y);
            x++;
            button3 = createButton(KEYBOARD_BUNDLE.getString("1_3").charAt(0));
            putButton(button3, x, y);
            x++;
            button4 = createButton(KEYBOARD_BUNDLE.getString("1_4").charAt(0));
            putButton(button4, x, y);
            x++;
            button5 = createButton(KEYBOARD_BUNDLE.getString("1_5").charAt(0));
            putButton(button5, x, y);
            x++;
            button6 = createButton(KEYBOARD_BUNDLE.getString("1_6").charAt(0));
            putButton(button6, x, y);
            x++;
            button7 = createButton(KEYBOARD_BUNDLE.getString("1_7").charAt(0));
            putButton(button7, x, y);
            x++;
            button8 = createButton(KEYBOARD_BUNDLE.getString("1_8").charAt(0));
            putButton(button8, x, y);
            x++;
            button9 = createButton(KEYBOARD_BUNDLE.getString("1_9").charAt(0));
            putButton(button9, x, y);
            x++;
            button0 = createButton(KEYBOARD_BUNDLE.getString("1_10").charAt(0));
            putButton(button0, x, y);
            x++;
            buttonApostrof = createButton(KEYBOARD_BUNDLE.getString("1_11").charAt(0));
            putButton(buttonApostrof, x, y);
            x++;
            buttonPlus = createButton(KEYBOARD_BUNDLE.getString("1_12").charAt(0));
            putButton(buttonPlus, x, y);
            x++;
            // Backspace, like Tab and Space, is created from a KeyEvent key code rather than from
            // a bundle entry.
            buttonBackSpace = createButton(KeyEvent.VK_BACK_SPACE);
            putButton(buttonBackSpace, x, y);
        }
        {
            // Each row block resets x to 0 and advances y, so column numbering starts again at 0
            // for the new row.
            x = 0;
            y++;
	        buttonTab = createButton(KeyEvent.VK_TAB);
	        putButton(buttonTab, x, y);
            x++;
            buttonQ = createButton(KEYBOARD_BUNDLE.getString("2_1").charAt(0));
            putButton(buttonQ, x, y);
            x++;
            buttonW = createButton(KEYBOARD_BUNDLE.getString("2_2").charAt(0));
            putButton(buttonW, x, y);
            x++;
            buttonE = createButton(KEYBOARD_BUNDLE.getString("2_3").charAt(0));
            putButton(buttonE, x, y);
            x++;
            buttonR = createButton(KEYBOARD_BUNDLE.getString("2_4").charAt(0));
            putButton(buttonR, x, y);
            x++;
            buttonT = createButton(KEYBOARD_BUNDLE.getString("2_5").charAt(0));
            putButton(buttonT, x, y);
            x++;
            buttonZ = createButton(KEYBOARD_BUNDLE.getString("2_6").charAt(0));
            putButton(buttonZ, x, y);
            x++;
            buttonU = createButton(KEYBOARD_BUNDLE.getString("2_7").charAt(0));
            putButton(buttonU, x, y);
            x++;
            buttonI = createButton(KEYBOARD_BUNDLE.getString("2_8").charAt(0));
            putButton(buttonI, x, y);
            x++;
            buttonO = createButton(KEYBOARD_BUNDLE.getString("2_9").charAt(0));
            putButton(buttonO, x, y);
            x++;
            buttonP = createButton(KEYBOARD_BUNDLE.getString("2_10").charAt(0));
            putButton(buttonP, x, y);
            x++;
            buttonSH = createButton(KEYBOARD_BUNDLE.getString("2_11").charAt(0));
            putButton(buttonSH, x, y);
            x++;
            buttonDJ = createButton(KEYBOARD_BUNDLE.getString("2_12").charAt(0));
            putButton(buttonDJ, x, y);
            x++;
		    {
		        // ENTER je dugmic sa visinom 2 i širinom 1
		        putButton(getButtonEnter(), x, y, 1, 2);
		    }
        }
        {
            // Column 13 of this row gets no button because Enter, placed on the row above with
            // height 2, already covers it; the last key here, entry 3_12, ends in column 12.
            x = 0;
            y++;
            // buttonCapsLock is not created in this method; it is placed as the inherited field
            // already holds it.
            putButton(buttonCapsLock, x, y);
            x++;
            buttonA = createButton(KEYBOARD_BUNDLE.getString("3_1").charAt(0));
            putButton(buttonA, x, y);
            x++;
            buttonS = createButton(KEYBOARD_BUNDLE.getString("3_2").charAt(0));
            putButton(buttonS, x, y);
            x++;
            buttonD = createButton(KEYBOARD_BUNDLE.getString("3_3").charAt(0));
            putButton(buttonD, x, y);
            x++;
            buttonF = createButton(KEYBOARD_BUNDLE.getString("3_4").charAt(0));
            putButton(buttonF, x, y);
            x++;
            buttonG = createButton(KEYBOARD_BUNDLE.getString("3_5").charAt(0));
            putButton(buttonG, x, y);
            x++;
            buttonH = createButton(KEYBOARD_BUNDLE.getString("3_6").charAt(0));
            putButton(buttonH, x, y);
            x++;
            buttonJ = createButton(KEYBOARD_BUNDLE.getString("3_7").charAt(0));
            putButton(buttonJ, x, y);
            x++;
            buttonK = createButton(KEYBOARD_BUNDLE.getString("3_8").charAt(0));
            putButton(buttonK, x, y);
            x++;
            buttonL = createButton(KEYBOARD_BUNDLE.getString("3_9").charAt(0));
            putButton(buttonL, x, y);
            x++;
            buttonCH = createButton(KEYBOARD_BUNDLE.getString("3_10").charAt(0));
            putButton(buttonCH, x, y);
            x++;
            buttonCJ = createButton(KEYBOARD_BUNDLE.getString("3_11").charAt(0));
            putButton(buttonCJ, x, y);
            x++;
            buttonZH = createButton(KEYBOARD_BUNDLE.getString("3_12").charAt(0));
            putButton(buttonZH, x, y);
        }
        {
            x = 0;
            y++;
            // This row has only eleven character keys (4_1 to 4_11) in columns 1 to 11, so the
            // right Shift ends up in column 12; both Shift buttons come from inherited fields.
            putButton(buttonLShift, x, y);
            x++;
            buttonManje = createButton(KEYBOARD_BUNDLE.getString("4_1").charAt(0));
            putButton(buttonManje, x, y);
            x++;
            buttonY = createButton(KEYBOARD_BUNDLE.getString("4_2").charAt(0));
            putButton(buttonY, x, y);
            x++;
            buttonX = createButton(KEYBOARD_BUNDLE.getString("4_3").charAt(0));
            putButton(buttonX, x, y);
            x++;
            buttonC = createButton(KEYBOARD_BUNDLE.getString("4_4").charAt(0));
            putButton(buttonC, x, y);
            x++;
            buttonV = createButton(KEYBOARD_BUNDLE.getString("4_5").charAt(0));
            putButton(buttonV, x, y);
            x++;
            buttonB = createButton(KEYBOARD_BUNDLE.getString("4_6").charAt(0));
            putButton(buttonB, x, y);
            x++;
            buttonN = createButton(KEYBOARD_BUNDLE.getString("4_7").charAt(0));
            putButton(buttonN, x, y);
            x++;
            buttonM = createButton(KEYBOARD_BUNDLE.getString("4_8").charAt(0));
            putButton(buttonM, x, y);
            x++;
            buttonZarez = createButton(KEYBOARD_BUNDLE.getString("4_9").charAt(0));
            putButton(buttonZarez, x, y);
            x++;
            buttonTocka = createButton(KEYBOARD_BUNDLE.getString("4_10").charAt(0));
            putButton(buttonTocka, x, y);
            x++;
            buttonCrta = createButton(KEYBOARD_BUNDLE.getString("4_11").charAt(0));
            putButton(buttonCrta, x, y);
            x++;
            putButton(buttonRShift, x, y);
            
        }
        {
            x = 0;
            y++;

            // The bottom row has no character keys. Ctrl and Alt take columns 0 and 1, Space spans
            // columns 2 to 10 through its width of 9, and AltGr and the right Ctrl follow in
            // columns 11 and 12.
            putButton(buttonLCtrl, x, y);
            x++;
            putButton(buttonAlt, x, y);
            x++;
            // Space je dugmic sa širinom 9 i visinom 1
            buttonSpace = createButton(KeyEvent.VK_SPACE);
            putButton(buttonSpace, x, y, 9, 1);
            // Advancing by the span width instead of by 1 keeps later keys from overlapping Space:
            // with x at 2 before, AltGr goes to 2 + 9 = 11.
            x += 9;
            putButton(buttonAltGr, x, y);
            x++;
            putButton(buttonRCtrl, x, y);

        }
    }
}
