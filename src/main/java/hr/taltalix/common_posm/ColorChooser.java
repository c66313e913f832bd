/*
 * A panel for editing two colors, tekstColor and pozadinaColor, with the first chooser panel of
 * one static JColorChooser that all instances share. Two grouped radio buttons pick which color is
 * being edited: clicking one loads its stored color into the chooser. Selection changes in the
 * chooser are written into whichever color is selected and then forwarded to listeners registered
 * through addChangeListener. The chooser listener is attached in addNotify and detached in
 * removeNotify, so a panel reacts only while it is displayable. The constructor builds the layout
 * before initailize, which creates that listener and selects pozadinaRadio.
 */
package hr.taltalix.common_posm;

import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorChooser extends JPanel {

    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    public static final JColorChooser CHOOSER = new JColorChooser();
    private Color tekstColor = Color.white;
    private Color pozadinaColor = Color.white;
    private JRadioButton pozadinaRadio;
    private JRadioButton tekstRadio;
    private ChangeListener chooserListener;

    public ColorChooser(Color initialMainColor, Color initialAlternateColor) {
        this.tekstColor = initialMainColor;
        this.pozadinaColor = initialAlternateColor;
        layoutComponents();
        initailize();
    }

    /**
     * Column 0 holds glue spanning three rows with weight, so it absorbs extra width. Column 1
     * holds the chooser panel at its preferred size. Column 2 stacks the two radios, and weighted
     * glue in row 2 pushes them to the top.
     */
    private void layoutComponents() {
        setLayout(new GridBagLayout());
        ButtonGroup bg = new ButtonGroup();
        // The getters assign the fields as they create the buttons, so these locals refer to the
        // same objects the listeners later test.
        JRadioButton tekstRadio = getTekstRadio();
        bg.add(tekstRadio);
        JRadioButton pozadinaRadio = getPozadinaRadio();
        bg.add(pozadinaRadio);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 3;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        add(Box.createGlue(), gbc);
        gbc.gridx++;
        gbc.weightx = 0;
        gbc.weighty = 0;
        // A Swing component has one parent, so adding the shared chooser panel here removes it
        // from wherever it was added before.
        add(CHOOSER.getChooserPanels()[0], gbc);
        gbc.gridx++;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        add(tekstRadio, gbc);
        gbc.gridy++;
        add(pozadinaRadio, gbc);
        gbc.gridy++;
        gbc.weightx = 1;
        gbc.weighty = 1;
        add(Box.createGlue(), gbc);
    }

    /**
     * Created lazily and cached. Its action listener loads pozadinaColor into the shared chooser
     * when the user clicks it.
     */
    private JRadioButton getPozadinaRadio() {
        if (null != pozadinaRadio) {
            return pozadinaRadio;
        }
        pozadinaRadio = new JRadioButton(BUNDLE.getString("button.pozadina"));
        pozadinaRadio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CHOOSER.setColor(pozadinaColor);
            }
        });
        return pozadinaRadio;
    }

    private JRadioButton getTekstRadio() {
        if (null != tekstRadio) {
            return tekstRadio;
        }
        tekstRadio = new JRadioButton(BUNDLE.getString("button.tekst"));
        tekstRadio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CHOOSER.setColor(tekstColor);
            }
        });
        return tekstRadio;
    }

    public Color getTekstColor() {
        return this.tekstColor;
    }

    public Color getPozadinaColor() {
        return this.pozadinaColor;
    }

    /**
     * setSelected fires no ActionEvent, so the chooser is set explicitly to pozadinaColor. At this
     * point the listener is not yet attached to the chooser, so this call writes nothing back.
     */
    private void initailize() {
        chooserListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // When tekstRadio is not selected, the new color goes to pozadinaColor. The group
                // starts with pozadinaRadio selected.
                if (getTekstRadio().isSelected()) {
                    tekstColor = CHOOSER.getColor();
                } else {
                    pozadinaColor = CHOOSER.getColor();
                }
                fireStateChanged();
            }
        };
        getPozadinaRadio().setSelected(true);
        CHOOSER.setColor(pozadinaColor);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The static chooser's model would otherwise keep a reference to this panel's listener,
        // and hidden panels would keep overwriting their colors.
        CHOOSER.getSelectionModel().addChangeListener(chooserListener);
    }

    @Override
    public void removeNotify() {
        CHOOSER.getSelectionModel().removeChangeListener(chooserListener);
        super.removeNotify();
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    /**
     * Each listener gets its own ChangeEvent with this panel as the source. The current chooser
     * color is then printed to standard output.
     */
    private void fireStateChanged() {
        Object[] listeners = listenerList.getListeners(ChangeListener.class);
        for (Object listener : listeners) {
            ChangeListener changeListener = (ChangeListener) listener;
            changeListener.stateChanged(new ChangeEvent(this));
        }
        System.out.println(CHOOSER.getColor().toString());
    }

}
