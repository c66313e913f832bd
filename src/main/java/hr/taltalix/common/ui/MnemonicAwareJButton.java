/*
 * JButton that takes its mnemonic from an ampersand in any text given to setText.
 */
package hr.taltalix.common.ui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class MnemonicAwareJButton extends JButton
{

    public MnemonicAwareJButton()
    {
        super();
    }

    public MnemonicAwareJButton(Icon icon)
    {
        super(icon);
    }

    public MnemonicAwareJButton(String text)
    {
        super(text);
    }
    
    public MnemonicAwareJButton(Action a){
    	super(a);
    }

    public MnemonicAwareJButton(String text, Icon icon)
    {
        super(text, icon);
    }

    @Override
    public void setText(String s)
    {
        // For example, "&Save" gives i = 0, shown text "Save" and mnemonic 'S'. Null, empty or
        // ampersand-free text, or a trailing ampersand, passes -1 instead.
        int i = -1;
        if (null != s && s.length() > 0)
        {
            i = s.indexOf('&');
            if (i > -1)
            {
                // Only the first ampersand is removed, so "a&&b" shows "a&b" with '&' as its
                // mnemonic.
                s = s.replaceFirst("&", "");
            }
        }
        super.setText(s);
        setMnemonic(null != s && i > -1 && i < s.length() ? Character.toUpperCase(s.charAt(i)) : -1);
    }
}
