/*
 * Configuration panel where the user chooses MISH or Protel reception. The Protel exchange folder
 * and retry-timeout controls are enabled only while Protel is chosen. The constructor builds the
 * controls, wires the radio listeners, starts with the Protel controls disabled, and makes
 * mainPanel the panel's only child. setProcessor must be called before readData or storeData:
 * readData copies the processor's settings into the controls, and storeData copies them back.
 */
package hr.taltalix.pos.protel.ui;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.utilities.UtilitiesFile;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.TouchSpinner;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.plugins.model.RecType;
import hr.taltalix.pos.plugins.ui.PluginConfigurationPanel;
import hr.taltalix.pos.protel.config.ProtelConfigurationProcessor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.JTextComponent;

/**
 * Panel za dijalog konfiguracije povezivanja s Protelom.
 *
 */
public final class ProtelConnectionPanel extends JPanel implements PluginConfigurationPanel {

    /**
     * Supplies the radio-button and label texts looked up in createComponents.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(ProtelConnectionPanel.class);

    /**
     * Filled by setProcessor's cast, so passing any other Processor type fails there with
     * ClassCastException.
     */
    private ProtelConfigurationProcessor processor;
    private JPanel mainPanel;
    private JRadioButton mishRecRadioButton;
    private JRadioButton protelRecRadioButton;
    private JButton directoryBrowseButton;
    private JTextField directoryTextField;
    private JPanel protelPanel;
    /**
     * Created in createUIComponents, which must run before protelPanel adds it.
     */
    private TouchSpinner retryTimeoutSpinner;

    /**
     * initialize dereferences the component fields, so createComponents builds them first.
     */
    public ProtelConnectionPanel() {
        createComponents();
        initialize();
        layoutComponents();
    }

    /**
     * The reception system choice (MISH or Protel) and, for Protel, the exchange folder and the
     * retry timeout.
     */
    private void createComponents() {
        // Runs first because the spinner built here is added to protelPanel below.
        createUIComponents();
        mishRecRadioButton = new JRadioButton(BUNDLE.getString("label.mishRec"));
        protelRecRadioButton = new JRadioButton(BUNDLE.getString("label.protelRec"));
        // The group makes the two choices mutually exclusive; neither is selected until readData
        // or the user picks one.
        ButtonGroup recGroup = new ButtonGroup();
        recGroup.add(mishRecRadioButton);
        recGroup.add(protelRecRadioButton);
        directoryTextField = new JTextField();
        directoryBrowseButton = new JButton("...");
        JPanel directoryPanel = new JPanel(new BorderLayout());
        directoryPanel.add(directoryTextField, BorderLayout.CENTER);
        directoryPanel.add(directoryBrowseButton, BorderLayout.EAST);
        // GridLayout(0, 1) gives one column with one row per component: folder label, folder field
        // with browse button, timeout label, spinner.
        protelPanel = new JPanel(new GridLayout(0, 1));
        protelPanel.add(new JLabel(BUNDLE.getString("label.direktorij")));
        protelPanel.add(directoryPanel);
        protelPanel.add(new JLabel(BUNDLE.getString("label.retryTimeout")));
        protelPanel.add(retryTimeoutSpinner);
        JPanel radioPanel = new JPanel(new GridLayout(0, 1));
        radioPanel.add(mishRecRadioButton);
        radioPanel.add(protelRecRadioButton);
        JPanel rows = new JPanel(new BorderLayout());
        rows.add(radioPanel, BorderLayout.NORTH);
        rows.add(protelPanel, BorderLayout.CENTER);
        mainPanel = new JPanel(new BorderLayout());
        // Placing the rows NORTH keeps them at preferred height instead of stretching them over
        // the dialog.
        mainPanel.add(rows, BorderLayout.NORTH);
    }

    private void initialize() {
        setRadioButtons();
        datotekaComponents();
    }

    private void datotekaComponents() {
        setDirectoryTextField();
        setDirectoryBrowseButton();
    }

    private void setDirectoryTextField() {
        showKeyboardOnClick(directoryTextField);
    }

    private void setDirectoryBrowseButton() {
        directoryBrowseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseDirectory();
            }
        });
    }

    private void chooseDirectory() {
        // The current text is the dialog's starting folder. A null result, such as a cancelled
        // dialog, leaves the field unchanged.
        File f = UtilitiesFile.showOpenDirectoryDialog(getParent(), directoryTextField.getText());
        if (null != f) {
            directoryTextField.setText(f.toString());
        }
    }

    private void setRadioButtons() {
        mishRecRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setPanelEnabled(protelPanel, false);
            }
        });
        protelRecRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setPanelEnabled(protelPanel, true);
            }
        });

        // The Protel controls start disabled; readData later enables them if the stored type is
        // PROTEL_REC.
        setPanelEnabled(protelPanel, false);
    }

    private void layoutComponents() {
        // removeAll followed by a 1x1 grid leaves mainPanel as the only child, filling the whole
        // panel.
        removeAll();
        setLayout(new GridLayout(1, 1));
        add(mainPanel);
    }

    public void setProcessor(Processor processor) {
        this.processor = (ProtelConfigurationProcessor) processor;
    }

    public void readData() {
        // A value matching neither case leaves the radio buttons and the Protel panel state as
        // they were.
        switch (processor.getRecType()) {
            case MISH_REC:
                mishRecRadioButton.setSelected(true);
                setPanelEnabled(protelPanel, false);
                break;
            case PROTEL_REC:
                protelRecRadioButton.setSelected(true);
                setPanelEnabled(protelPanel, true);
                break;
        }

        directoryTextField.setText(processor.getDirectory());
        retryTimeoutSpinner.setValue(processor.getRetryTimeout());
    }

    public void storeData() {
        // If neither button is selected, the processor's rec type is left unchanged.
        if (mishRecRadioButton.isSelected()) {
            processor.setRecType(RecType.MISH_REC);
        } else if (protelRecRadioButton.isSelected()) {
            processor.setRecType(RecType.PROTEL_REC);
        }

        processor.setDirectory(directoryTextField.getText());
        // The spinner model was built from int arguments, so its value is an Integer.
        processor.setRetryTimeout((Integer)retryTimeoutSpinner.getValue());
    }

    /**
     * Recursive, so disabling protelPanel also disables the folder row's text field and button and
     * the spinner's inner parts, not just the direct children.
     */
    private void setPanelEnabled(Container panel, boolean enabled) {
        panel.setEnabled(enabled);
        for (Component component : panel.getComponents()) {
            if (component instanceof Container) {
                setPanelEnabled((Container) component, enabled);
            }
            component.setEnabled(enabled);
        }
    }

    private void showKeyboardOnClick(JTextComponent textComponent) {
        // The field is already disabled at this point, because initialize runs setRadioButtons
        // before datotekaComponents. It is enabled only while UtilitiesInput registers the
        // keyboard, then returned to its previous state.
        boolean isEnabled = textComponent.isEnabled();

        textComponent.setEnabled(true);
        UtilitiesInput.showKeyboardOnClick(textComponent);
        textComponent.setEnabled(isEnabled);
    }

    private void createUIComponents() {
        // Starts at 1 and allows whole values from 1 to 60 in steps of 1.
        retryTimeoutSpinner = new TouchSpinner(new SpinnerNumberModel(1, 1, 60, 1));
    }
}
