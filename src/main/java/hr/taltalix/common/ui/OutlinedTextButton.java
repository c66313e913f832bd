package hr.taltalix.common.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Button that also carries a JLabel child showing its text. The overrides below forward state from
 * the button to every child component.
 */
public class OutlinedTextButton extends JButton {

    /**
     * No initializer on purpose: a label created by an override that runs during the superclass
     * constructor is kept, not reset to null.
     */
    private JLabel textLabel;

    public OutlinedTextButton() {
        this(null);
    }

    public OutlinedTextButton(String text) {
        this(text, null);
    }

    public OutlinedTextButton(String text, Icon icon) {
        super(text, icon);
        layoutLabels();
    }

    private void layoutLabels() {
        int shadowOffset = -2;

        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;

        // Create the text label
        JLabel textLabel = getTextLabel();
        // The label copies the state the superclass constructor has already set on the button.
        textLabel.setForeground(getForeground());
        gbc.insets = new Insets(0, 0, 0, 0);            


        textLabel.setHorizontalAlignment(getHorizontalAlignment());
        textLabel.setVerticalAlignment(getVerticalAlignment());
        textLabel.setHorizontalTextPosition(getHorizontalTextPosition());
        textLabel.setVerticalTextPosition(getVerticalTextPosition());
        add(textLabel, gbc);
    }

    /**
     * Overriden to keep the label alignment and button alignment in sync
     */
    @Override
    public void setHorizontalAlignment(int alignment) {
        super.setHorizontalAlignment(alignment);
        Component[] comps = getComponents();
        // The casts here and below require every child to be a JLabel. Adding any other component
        // type makes them throw ClassCastException.
        for(Component value : comps)
        {
            ((JLabel) value).setHorizontalAlignment(getHorizontalAlignment());
        }
    }

    /**
     * Overriden to keep the label alignment and button alignment in sync
     */
    @Override
    public void setVerticalAlignment(int alignment) {
        super.setVerticalAlignment(alignment);
        Component[] comps = getComponents();
        for(Component value : comps)
        {
            ((JLabel)value).setVerticalAlignment(getVerticalAlignment());
        }
    }

    /**
     * Overriden to keep the label alignment and button alignment in sync
     */
    @Override
    public void setHorizontalTextPosition(int textPosition) {
        super.setHorizontalTextPosition(textPosition);
        Component[] comps = getComponents();
        for(Component value : comps)
        {
            ((JLabel)value).setHorizontalTextPosition(getHorizontalTextPosition());
        }
    }

    /**
     * Overriden to keep the label alignment and button alignment in sync
     */
    @Override
    public void setVerticalTextPosition(int textPosition) {
        super.setVerticalTextPosition(textPosition);
        Component[] comps = getComponents();
        for(Component value : comps)
        {
            ((JLabel) value).setVerticalTextPosition(getVerticalTextPosition());
        }
    }

    /**
     * Overriden to keep the label foreground and button foreground in sync
     */
    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        JLabel textLabel = getTextLabel();
        textLabel.setForeground(fg);
        Component[] comps = getComponents();
        for(Component component : comps){
            // Inverts the RGB bits and keeps alpha, e.g. 0xFF336699 becomes 0xFFCC9966. With only
            // the text label present, no child receives it.
            int rgb = fg.getRGB();
            int alpha = rgb & 0xFF000000;
            int rest = (~rgb) & 0x00FFFFFF;
            if (!textLabel.equals(component)) {
                // other labels get the inverted color, keeping the alpha
                component.setForeground(new Color(alpha | rest));
            }
        }
    }

    /**
     * Overriden to keep the label font and component font in sync
     */
    @Override
    public void setFont(Font f) {
        super.setFont(f);
        Component[] comps = getComponents();
        for(Component component : comps)
        {
            component.setFont(f);
        }
    }

    /**
     * Overriden to keep the label text and the button text in sync
     */
    @Override
    public void setText(String s) {
        // During the superclass constructor there are no children yet, so only the button text is
        // set.
        super.setText(s);
        Component[] comps = getComponents();
        for(Component value : comps)
        {
            ((JLabel)value).setText(getText());
        }
    }

    /**
     * Created once and reused, so layoutLabels and setForeground work on the same label.
     */
    private JLabel getTextLabel() {
        if (textLabel != null) {
            return textLabel;
        }

        textLabel = new JLabel(getText());
        return textLabel;
    }

    /**
     * Overriden to keep the label preferred size and the button preferred size in 
     * sync
     */
    @Override
    public void setPreferredSize(Dimension prefSize) {
        super.setPreferredSize(prefSize);
        Component[] comps = getComponents();
        for(Component value : comps)
        {
            ((JLabel)value).setPreferredSize(getPreferredSize());
        }
    }

    /**
     * Overriden to keep the label minimum size and the button minimum size in 
     * sync
     */
    @Override
    public void setMinimumSize(Dimension minimumSize) {
        super.setMinimumSize(minimumSize);

        Component[] comps = getComponents();
        for(Component value : comps)
        {
            ((JLabel)value).setMinimumSize(getMinimumSize());
        }
    }

    /**
     * Overriden to keep the label maximum size and the button maximum size in 
     * sync
     */
    @Override
    public void setMaximumSize(Dimension maximumSize) {
        super.setMaximumSize(maximumSize);
        Component[] comps = getComponents();
        for(Component value : comps)
        {
            ((JLabel)value).setMaximumSize(getMaximumSize());
        }
    }

}
