/*
 * Touchscreen numeric keypad built on Keyboard. The constructor hides the alternative keys and
 * then builds the layout: a labelled text panel on top, unless editing happens in place, and below
 * it a GridBagLayout grid. The grid holds digits in calculator order (7-9, 4-6, 1-3, then 0),
 * backspace and enter keys two rows tall on the right, and a decimal separator key.
 * setTextComponent later redirects the keypad to another text component without rebuilding it.
 */
package hr.taltalix.plaf.touchscreen;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class NumericKeyboard extends Keyboard {
	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");
    
    public NumericKeyboard(JTextComponent jt) {
        super(jt);
        hideAlternatives();
        layoutComponents();
    }
    
    @Override
    protected void layoutComponents() {
    	// layout, 4 smjera
        setLayout(new BorderLayout());
        
        // tekst u panel
        textPanel = new JPanel(new BorderLayout());
        // When editing in place the text panel is still filled below but never added, so it stays
        // invisible.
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
        // Digits use columns 1 to 3 and the tall keys column 4; column 0 is left empty.
        int y = 0;
        button7 = createButton(KeyEvent.VK_7);
        putButton(button7, x, y);
        x++;
        button8 = createButton(KeyEvent.VK_8);
        putButton(button8, x, y);
        x++;
        button9 = createButton(KeyEvent.VK_9);
        putButton(button9, x, y);
        x++;
        // Backspace covers rows 0 and 1 of column 4, which is why row 2 places no key in that
        // column.
        putButton(getButtonBackSpace(), x, y, 1, 2);
        
        // redak 2
        x = 1;
        y++;
        button4 = createButton(KeyEvent.VK_4);
        putButton(button4, x, y);
        x++;
        button5 = createButton(KeyEvent.VK_5);
        putButton(button5, x, y);
        x++;
        button6 = createButton(KeyEvent.VK_6);
        putButton(button6, x, y);

        // redak 3
        x = 1;
        y++;
        button1 = createButton(KeyEvent.VK_1);
        putButton(button1, x, y);
        x++;
        button2 = createButton(KeyEvent.VK_2);
        putButton(button2, x, y);
        x++;
        button3 = createButton(KeyEvent.VK_3);
        putButton(button3, x, y);
        x++;
        // enter zauzima 2 reda.
        putButton(getButtonEnter(), x, y, 1, 2);
        
        // redak 4
        x = 1;
        y++;
        button0 = createButton(KeyEvent.VK_0);
        // Zero is two columns wide (columns 1 and 2), hence x += 2 so the separator lands in
        // column 3, under the 3 key.
        putButton(button0, x, y, 2, 1);
        x+=2;
        buttonZarez = createButton(TextFormatter.getCurrency(BigDecimal.ZERO, 1).toCharArray()[1]); // zarez
        putButton(buttonZarez, x, y);
    }
    
    /**
     * Only the target component changes; the keys and layout built in the constructor are kept.
     */
    public void setTextComponent(JTextComponent textComponent){
    	originalTextComponent = textComponent;
    }
}
