/*
 * Wizard step for switching NFC reading by phone and by card on or off, and for running a test
 * read. The constructor first builds the Swing tree in $$$setupUI$$$ and then wires listeners onto
 * those components. readSettings copies the processor's flags into the checkboxes and into two
 * boolean mirrors. The test button reads using those mirrors and shows the outcome in the text
 * area. storeSettings writes the checkbox states back to the processor.
 */
package hr.taltalix.pos.plugins.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.utilities.ColorCheckBox;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.PosKonfiguracijaProcessor;
import hr.taltalix.pos.nfc.NfcReader;
import hr.taltalix.pos.nfc.NfcReaderLIstener;
import hr.taltalix.pos.plugins.model.NfcConfigurationProcessor;
import hr.taltalix.wizard.WizardStepPanel;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NfcConfigurationPanel extends WizardStepPanel {
    /**
     * Localized texts are looked up by key; a missing key makes getString throw
     * MissingResourceException at the moment it is used.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(NfcConfigurationPanel.class);

    /**
     * Set by the constructor and replaceable through setProcessor; the test handler, readSettings
     * and storeSettings all dereference it, so it must be non-null before they run.
     */
    private NfcConfigurationProcessor processor;

    private JPanel mainPanel;
    private ColorCheckBox phoneEnabledCheckBox;
    private ColorCheckBox cardEnabledCheckBox;
    private JTextArea testArea;
    private JButton testReadButton;

    /**
     * These mirror the checkbox selections, are kept current by the change listeners and by
     * readSettings, and are what a test read passes to the reader.
     */
    private boolean phoneSelected;
    private boolean cardSelected;

    public NfcConfigurationPanel(final NfcConfigurationProcessor nfcConfigurationProcessor, final WizardStepPanel wsp) {
        super(wsp);
        // Must run before initComponents, because it creates the checkboxes, button and text area
        // that the init methods attach listeners to; reversing the order would hit null fields.
        $$$setupUI$$$();

        processor = nfcConfigurationProcessor;
        initComponents();

        // A 1x1 GridLayout makes mainPanel, built by $$$setupUI$$$, fill the whole step.
        setLayout(new GridLayout(1, 1));
        add(mainPanel);
    }

    /**
     * Initializes panel
     */
    private void initComponents() {
        initPhoneCheckbox();
        initCardCheckbox();
        initTestButton();
    }

    private void initTestButton() {
        testReadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    // Shown at once; the listener below overwrites it with a success or error text
                    // when the reader calls back.
                    testArea.setText("Reading...");
                    // Passes the mirrored flags rather than querying the checkboxes at this
                    // moment.
                    processor.getNfcReader().read(phoneSelected, cardSelected, new NfcReaderLIstener() {

                        @Override
                        public void cardRead(final String msrData) {
                            // The data passed in msrData is not displayed; only a fixed success
                            // message is written.
                            testArea.setText(BUNDLE.getString("message.uspjesnoProcitano"));
                        }

                        @Override
                        public void cardReadError(final String errorMessage) {
                            // The reader's message is appended straight after the localized
                            // prefix, and no separator is added here.
                            testArea.setText(BUNDLE.getString("message.greska") + errorMessage);
                        }
                    });

                } catch (final UserException e2) {
                    // A UserException from getNfcReader or read goes to a dialog, and the text
                    // area keeps showing Reading... unless a callback has already replaced it.
                    TouchscreenOptionDialog.showMessageDialog(BUNDLE.getString("message.neuspjesno") + ". " + e2.getMessage());
                }
            }
        });

    }

    private void initPhoneCheckbox() {
        phoneEnabledCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
        phoneEnabledCheckBox.setVerticalAlignment(SwingConstants.TOP);
        // A ChangeListener also fires on rollover and press, not only on selection, but each call
        // just re-reads isSelected, so the extra events leave phoneSelected unchanged.
        phoneEnabledCheckBox.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                phoneSelected = phoneEnabledCheckBox.isSelected();
            }
        });
    }

    private void initCardCheckbox() {
        cardEnabledCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
        cardEnabledCheckBox.setVerticalAlignment(SwingConstants.TOP);
        // Same pattern as the phone box, keeping cardSelected in step with this box.
        cardEnabledCheckBox.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                cardSelected = cardEnabledCheckBox.isSelected();
            }
        });
    }


    public void setProcessor(final Processor processor) {
        // The cast throws ClassCastException for any Processor that is not an
        // NfcConfigurationProcessor.
        this.processor = (NfcConfigurationProcessor) processor;
    }

    public void readSettings(final Object object) throws IllegalArgumentException {
        // The wizard's shared settings object must be a PosKonfiguracijaProcessor; its kasa is
        // handed to the NFC processor before the phone and card flags are read.
        PosKonfiguracijaProcessor posProcessor = (PosKonfiguracijaProcessor) object;
        processor.setKasa(posProcessor.getKasa());
        phoneEnabledCheckBox.setSelected(processor.isPhoneEnabled());
        cardEnabledCheckBox.setSelected(processor.isCardEnabled());
        // setSelected fires the change listeners only when the state actually changes, so the
        // mirrors are also assigned directly to be sure they match the processor.
        phoneSelected = processor.isPhoneEnabled();
        cardSelected = processor.isCardEnabled();
        repaint();
    }

    public void storeSettings(final Object object) throws IllegalArgumentException {
        processor.getNfcReader();
        NfcReader.clearLisener();
        // Takes the current checkbox states directly; the method argument is not used.
        processor.setPhoneEnabled(phoneEnabledCheckBox.isSelected());
        processor.setCardEnabled(cardEnabledCheckBox.isSelected());
    }

    public String getDescription() {
        return BUNDLE.getString("description.nfc");
    }

    public String getStepLabel() {
        return BUNDLE.getString("title.nfc");
    }

    public boolean canGoBack() {
        return true;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        JPanel rootPanel;
        rootPanel = new JPanel();
        mainPanel = rootPanel;
        // Root grid of 5 rows by 3 columns. Row 0 holds the NFC box across all three columns, row
        // 1 the button bar and row 2 the text area, while spacers in rows 2 to 4 take up extra
        // height.
        rootPanel.setLayout(new GridLayoutManager(5, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JPanel nfcPanel;
        nfcPanel = new JPanel();
        // Grid of 2 rows by 7 columns. Row 0 runs spacer, Telefon label, phone box, spacer,
        // Kartica label, card box, spacer, and the row 1 spacer stretches vertically.
        nfcPanel.setLayout(new GridLayoutManager(2, 7, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(nfcPanel, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        nfcPanel.setBorder(BorderFactory.createTitledBorder(null, "Nfc", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        ColorCheckBox phoneCheckBox;
        phoneCheckBox = new ColorCheckBox();
        phoneEnabledCheckBox = phoneCheckBox;
        // The box has no text because the label beside it carries the caption; its preferred size
        // is fixed at 75x68.
        phoneCheckBox.setText("");
        nfcPanel.add(phoneCheckBox, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(75, 68), null, 1));
        nfcPanel.add(new Spacer(), new GridConstraints(1, 1, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        ColorCheckBox cardCheckBox;
        cardCheckBox = new ColorCheckBox();
        cardEnabledCheckBox = cardCheckBox;
        cardCheckBox.setText("");
        // Column 5 places the card box right after the Kartica label in column 4, mirroring the
        // phone pair in columns 1 and 2.
        nfcPanel.add(cardCheckBox, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(75, 68), null, 1));
        JLabel phoneLabel;
        phoneLabel = new JLabel();
        phoneLabel.setText("Telefon");
        nfcPanel.add(phoneLabel, new GridConstraints(0, 1, 1, 1, 8, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        JLabel cardLabel;
        cardLabel = new JLabel();
        cardLabel.setText("Kartica");
        nfcPanel.add(cardLabel, new GridConstraints(0, 4, 1, 1, 8, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        nfcPanel.add(new Spacer(), new GridConstraints(0, 3, 1, 1, 0, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        nfcPanel.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        nfcPanel.add(new Spacer(), new GridConstraints(0, 6, 1, 1, 0, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        rootPanel.add(new Spacer(), new GridConstraints(2, 2, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        rootPanel.add(new Spacer(), new GridConstraints(4, 0, 1, 1, 0, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        JPanel buttonPanel;
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(buttonPanel, new GridConstraints(1, 0, 1, 1, 0, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        // This growing spacer in column 0 pushes the Test button to the right edge of the bar.
        buttonPanel.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        JButton testButton;
        testButton = new JButton();
        testReadButton = testButton;
        testButton.setText("Test");
        // The Test button has a preferred size of 80x50 and a fixed height.
        buttonPanel.add(testButton, new GridConstraints(0, 1, 1, 1, 0, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(80, 50), null));
        JPanel testAreaPanel;
        testAreaPanel = new JPanel();
        testAreaPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // Maximum width is 500; the -1 leaves the maximum height unset.
        rootPanel.add(testAreaPanel, new GridConstraints(2, 0, 1, 1, 0, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, new Dimension(500, -1)));
        JTextArea textArea;
        textArea = new JTextArea();
        testArea = textArea;
        // Line wrap is on and word wrap is off, so a long error message breaks at any character
        // within the 500-wide limit.
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(false);
        textArea.setText("");
        testAreaPanel.add(textArea, new GridConstraints(0, 0, 1, 1, 0, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, 50), new Dimension(500, -1)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same mainPanel that the constructor adds to this step.
        return mainPanel;
    }
}
