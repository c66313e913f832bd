/*
 * Full-size touchscreen keyboard on Keyboard, laid out as five rows in a GridBagLayout under an
 * optional labelled text panel. Each character key is created from the first character of a
 * KEYBOARD_BUNDLE entry keyed "row_position", so the characters on the keys are changed by editing
 * that bundle rather than this code. Backspace, tab and space are created here from key codes,
 * while caps lock, both shifts, both ctrls, alt and alt gr are already held in inherited fields
 * and are only positioned. Column positions are tracked by hand with x and y, so inserting or
 * removing a key shifts every later key in its row.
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
 * Unlike NumericKeyboard it keeps the alternative keys visible, since its constructor never calls
 * hideAlternatives.
 */
public class StandardKeyboard extends Keyboard {
	/**
	 * Used only for the label text in front of the text area; key characters come from
	 * KEYBOARD_BUNDLE.
	 */
	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");
    
    public StandardKeyboard(JTextComponent jt) {
        super(jt);
        layoutComponents();
    }
        
    @Override
    protected void layoutComponents() {
    	// layout, 4 smjera
        setLayout(new BorderLayout());

        // tekst u panel
        textPanel = new JPanel(new BorderLayout());
        // With in-place editing the text panel is built but left out of the container, so only the
        // keys are shown.
        if(!editInplace) {
        	add(textPanel, BorderLayout.NORTH);
        }
        JLabel textLabel = new JLabel(BUNDLE.getString("title.tekst"));
        textPanel.add(textLabel, BorderLayout.WEST);
        textPanel.add(textArea, BorderLayout.CENTER);
        
        // gumbi u panel
        keyboardPanel = new JPanel(new GridBagLayout());
        add(keyboardPanel, BorderLayout.CENTER);
        
        // redak 1
        int x = 1;
        // Row 1 starts at column 1 because the rows below put tab, caps lock or shift in column 0,
        // which offsets the digit row by one key.
        int y = 0;
        // Only charAt(0) is used; a missing key throws MissingResourceException and an empty value
        // throws StringIndexOutOfBoundsException, both while the keyboard is being built.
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
        // After twelve character keys starting at column 1, x is 13, so backspace takes column 13
        // of row 0 as a single-width key.
        buttonBackSpace = createButton(KeyEvent.VK_BACK_SPACE);
        putButton(buttonBackSpace, x, y);
       
        // redak 2
        x = 0;
        y++;
        // Tab fills column 0, so the twelve letters of this row sit in columns 1 to 12, directly
        // under the digit row.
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
        // enter zauzima 2 reda.
        putButton(getButtonEnter(), x, y, 1, 2);
        
        // redak 3
        x = 0;
        y++;
        // Caps lock is not created in this method; it must already exist when layoutComponents
        // runs.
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
        // The twelfth key of row 3 lands in column 12, leaving column 13 to the tall enter key.
        putButton(buttonZH, x, y);
        
        // redak 4
        x = 0;
        y++;
        // Left shift is another inherited key that is placed here without being created.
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
        // These punctuation keys come from the bundle like the letters, so their characters depend
        // on its contents.
        buttonZarez = createButton(KEYBOARD_BUNDLE.getString("4_9").charAt(0));
        putButton(buttonZarez, x, y);
        x++;
        buttonTocka = createButton(KEYBOARD_BUNDLE.getString("4_10").charAt(0));
        putButton(buttonTocka, x, y);
        x++;
        buttonCrta = createButton(KEYBOARD_BUNDLE.getString("4_11").charAt(0));
        putButton(buttonCrta, x, y);
        x++;
        // Right shift ends row 4 at column 12: left shift at 0, eleven keys in columns 1 to 11;
        // column 13 stays empty here.
        putButton(buttonRShift, x, y);
        
        // redak 5
        x = 0;
        y++;
        putButton(buttonLCtrl, x, y);
        x++;
        putButton(buttonAlt, x, y);
        x++;
        buttonSpace = createButton(KeyEvent.VK_SPACE);
        // Space spans columns 2 to 10, hence x += 9 afterwards, which puts alt gr at column 11 and
        // right ctrl at 12.
        putButton(buttonSpace, x, y, 9, 1);
        x += 9;
        putButton(buttonAltGr, x, y);
        x++;
        putButton(buttonRCtrl, x, y);
    }
}
