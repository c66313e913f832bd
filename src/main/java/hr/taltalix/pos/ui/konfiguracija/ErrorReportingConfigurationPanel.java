/*
 * Swing form that edits error-report settings (SMTP server, sender and recipient addresses, a
 * directory and an on/off flag) and copies them to and from an
 * ErrorReportingConfigurationProcessor. The constructor builds the components in setupUI and then,
 * in initialize, decorates the text fields and wires the ping and browse buttons. setProcessor has
 * to be called before readData or storeData, because both dereference the processor field. The
 * ping button runs a reachability check on a worker thread, and every Swing update it causes is
 * posted back to the event dispatch thread with invokeLater.
 */
package hr.taltalix.pos.ui.konfiguracija;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.utilities.UtilitiesFile;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.common.utilities.UtilitiesTouchScreen;
import hr.taltalix.pos.model.ErrorReportingConfigurationProcessor;
import hr.taltalix.pos.plugins.ui.PluginConfigurationPanel;
import hr.taltalix.pos.utilities.PosUtilitiesTouchScreen;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorReportingConfigurationPanel extends JPanel implements PluginConfigurationPanel {

    private static final Log LOG = LogFactory.getLog(ErrorReportingConfigurationPanel.class);

    /**
     * Used for the ping status messages, while setupUI loads the same bundle path by name for the
     * label and button texts.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(ErrorReportingConfigurationPanel.class);

    /** GUI elements */
    private JPanel mainPanel;
    private JButton browseButton;
    private JTextField pathTextField;
    private JTextField addressTextField;
    private JButton pingButton;
    private JLabel pingStatusLabel;
    private JTextField toTextField;
    private JTextField fromTextField;
    private JCheckBox enabledCheckBox;

    /** Plugin processor */
    private ErrorReportingConfigurationProcessor processor;

    /**
     * setupUI must run first because initialize decorates and adds listeners to fields that only
     * setupUI assigns; reversing the calls would dereference null fields.
     */
    public ErrorReportingConfigurationPanel() {
        super();
        setupUI();
        initialize();
    }

    private void initialize() {
        initTexts();
        initPingButton();
        initBrowseButton();
        // mainPanel is the GridBag root built in setupUI, placed in the BorderLayout center so it
        // fills this panel.
        setLayout(new BorderLayout());
        add(mainPanel);
    }

    private void initTexts() {
        PosUtilitiesTouchScreen.decorateTextField(fromTextField);
        PosUtilitiesTouchScreen.decorateTextField(toTextField);
        PosUtilitiesTouchScreen.decorateTextField(addressTextField);
        PosUtilitiesTouchScreen.decorateTextField(pathTextField);
    }

    private void initPingButton() {
        UtilitiesTouchScreen.decorateButton(pingButton);
        // The address field, the "to" field and the ping button are disabled before the worker
        // starts, so a second ping cannot start until the worker re-enables them.
        pingButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                pingStatusLabel.setText(BUNDLE.getString("label.pingstatus.checking"));
                UtilitiesSwing.setEnabledAll(false, new Component[]{
                    toTextField,
                    pingButton,
                    addressTextField
                });
                // The text is read here on the event thread and captured as a final local, so the
                // worker thread never touches the text field itself.
                final String address = addressTextField.getText();
                // The lookup and the reachability probe can block for several seconds, so they run
                // off the event thread to keep the UI responsive.
                Thread thread = new Thread(new Runnable() {

                    public void run() {
                        checkAddress(address);
                        // invokeLater runs tasks in FIFO order, so the status text queued by
                        // checkAddress is applied before the controls are re-enabled.
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                UtilitiesSwing.setEnabledAll(true, new Component[]{
                                    toTextField,
                                    pingButton,
                                    addressTextField
                                });
                            }
                        });
                    }
                });
                thread.start();
            }
        });
    }

    /**
     * Runs on the worker thread and reports exactly one outcome through showPingStatus: empty
     * input or an unresolvable name gives "invalid", a host answering within 5000 ms gives "ok", a
     * resolved host with no answer gives "unreachable", and any other I/O failure gives a fixed
     * text.
     */
    private void checkAddress(String address) {
        // Only the exact empty string skips the lookup; an address of spaces still goes to
        // InetAddress.getByName.
        if (address.equals("")) {
            showPingStatus(BUNDLE.getString("label.pingstatus.invalid"));
        } else {
            try {
                // The timeout is in milliseconds, so the probe waits at most 5 seconds.
                if (InetAddress.getByName(address).isReachable(5000)) {
                    showPingStatus(BUNDLE.getString("label.pingstatus.ok"));
                } else {
                    showPingStatus(BUNDLE.getString("label.pingstatus.unreachable"));
                }
            } catch (UnknownHostException e) {
                LOG.debug("Host unreachable.", e);
                showPingStatus(BUNDLE.getString("label.pingstatus.invalid"));
            } catch (IOException e) {
                LOG.debug("Host unreachable.", e);
                showPingStatus("IO error. See log!");
            }
        }
    }

    /**
     * Safe to call from the worker thread, because the label is only changed inside the runnable
     * posted to the event thread.
     */
    private void showPingStatus(final String text) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                pingStatusLabel.setText(text);
            }
        });
    }

    private void initBrowseButton() {
        UtilitiesTouchScreen.decorateButton(browseButton);
        browseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // The dialog starts in the user's home directory, or "." if that property is
                // missing; a null result leaves the current path untouched.
                File file = UtilitiesFile.showOpenDirectoryDialog(getParent(), System.getProperty("user.home", "."));
                if (file != null) {
                    // The path field is not editable, so only this button and readData put text
                    // into it.
                    pathTextField.setText(file.getAbsolutePath());
                }
            }
        });
    }

    public void setProcessor(Processor processor) {
        // Throws ClassCastException if a processor of another type is passed.
        this.processor = (ErrorReportingConfigurationProcessor) processor;
    }

    /**
     * Fills the form from the processor; a null path clears the path field, and the other values
     * are set as returned.
     */
    public void readData() {
        processor.setKasa(processor.getKasa());
        enabledCheckBox.setSelected(processor.isEnabled());
        addressTextField.setText(processor.getSmtpServer());
        fromTextField.setText(processor.getFrom());
        toTextField.setText(processor.getTo());

        File path = processor.getPath();
        pathTextField.setText(null != path ? path.getAbsolutePath() : null);

        // In this case the same three controls that a ping disables are disabled; since the ping
        // button is among them, no ping can run and re-enable them, and readData never enables
        // them itself.
        if (processor.isLoggingConfigurable()) {
            UtilitiesSwing.setEnabledAll(false, new Component[] {
                                                 toTextField,
                                                 pingButton,
                                                 addressTextField
            });
        }
    }

    /**
     * Writes the form back to the processor: text fields are passed unchanged, and an empty or
     * null path becomes a null File. For example, "" stores null and "/var/log" stores new
     * File("/var/log").
     */
    public void storeData() {
        processor.setEnabled(enabledCheckBox.isSelected());
        processor.setSmtpServer(addressTextField.getText());
        processor.setFrom(fromTextField.getText());
        processor.setTo(toTextField.getText());
        String tmp = pathTextField.getText();
        processor.setPath(UtilitiesText.isNullOrEmpty(tmp) ? null : new File(tmp));
    }

    /**
     * Builds the form components and their layout.
     */
    private void setupUI() {
      // Builds a form grid with the SMTP field and ping button in row 0, the ping status in row 1,
      // "from" in row 2, "to" in row 3, path and browse in row 4, the checkbox in row 5 and a
      // spacer in row 6.
      JPanel rootPanel;
      rootPanel = new JPanel();
      mainPanel = rootPanel;
      rootPanel.setLayout(new GridBagLayout());
      final JPanel formPanel;
      formPanel = new JPanel();
      formPanel.setLayout(new GridBagLayout());
      GridBagConstraints gbc;
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 4;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.fill = GridBagConstraints.BOTH;
      rootPanel.add(formPanel, gbc);
      formPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      final JLabel smtpLabel;
      smtpLabel = new JLabel();
      // The resource text can mark a mnemonic with '&', which loadLabelText removes from the shown
      // label.
      loadLabelText(smtpLabel, ResourceBundle.getBundle("bundles/ErrorReportingConfigurationPanel").getString("smtp.label"));
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(5, 5, 5, 5);
      formPanel.add(smtpLabel, gbc);
      final JTextField addressField;
      addressField = new JTextField();
      addressTextField = addressField;
      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(5, 5, 5, 5);
      formPanel.add(addressField, gbc);
      final JLabel toLabel;
      toLabel = new JLabel();
      loadLabelText(toLabel, ResourceBundle.getBundle("bundles/ErrorReportingConfigurationPanel").getString("smtp.to"));
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 3;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(5, 5, 5, 5);
      formPanel.add(toLabel, gbc);
      final JTextField toField;
      toField = new JTextField();
      toTextField = toField;
      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 3;
      gbc.gridwidth = 2;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      // The right inset of 25 matches the ping and browse buttons in column 2, so the spanning
      // fields line up with those buttons' right edge.
      gbc.insets = new Insets(5, 5, 5, 25);
      formPanel.add(toField, gbc);
      final JButton pingBtn;
      pingBtn = new JButton();
      pingButton = pingBtn;
      loadButtonText(pingBtn, ResourceBundle.getBundle("bundles/ErrorReportingConfigurationPanel").getString("button.ping"));
      gbc = new GridBagConstraints();
      gbc.gridx = 2;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(5, 5, 5, 25);
      formPanel.add(pingBtn, gbc);
      final JPanel spacerPanel;
      spacerPanel = new JPanel();
      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      // weighty 1.0 on this empty row takes all extra vertical space, so the rows above stay
      // packed at the top.
      gbc.gridy = 6;
      gbc.weighty = 1.0;
      gbc.fill = GridBagConstraints.VERTICAL;
      formPanel.add(spacerPanel, gbc);
      final JLabel statusLabel;
      statusLabel = new JLabel();
      pingStatusLabel = statusLabel;
      statusLabel.setText("");
      final Font statusFont;
      statusFont = statusLabel.getFont();
      // Keeps the default font family but makes the status text bold at 14 points.
      statusLabel.setFont(new Font(statusFont.getName(), Font.BOLD, 14));
      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.insets = new Insets(0, 5, 10, 0);
      formPanel.add(statusLabel, gbc);
      final JLabel fromLabel;
      fromLabel = new JLabel();
      loadLabelText(fromLabel, ResourceBundle.getBundle("bundles/ErrorReportingConfigurationPanel").getString("smtp.from"));
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 2;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(5, 5, 5, 5);
      formPanel.add(fromLabel, gbc);
      final JTextField fromField;
      fromField = new JTextField();
      fromTextField = fromField;
      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 2;
      gbc.gridwidth = 2;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(5, 5, 5, 25);
      formPanel.add(fromField, gbc);
      final JLabel pathLabel;
      pathLabel = new JLabel();
      loadLabelText(pathLabel, ResourceBundle.getBundle("bundles/ErrorReportingConfigurationPanel").getString("path.label"));
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 4;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(5, 5, 5, 5);
      formPanel.add(pathLabel, gbc);
      final JTextField pathField;
      pathField = new JTextField();
      pathTextField = pathField;
      // Read-only, so the path comes only from the browse dialog or from readData.
      pathField.setEditable(false);
      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 4;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(5, 5, 5, 5);
      formPanel.add(pathField, gbc);
      final JButton browseBtn;
      browseBtn = new JButton();
      browseButton = browseBtn;
      browseBtn.setText("...");
      gbc = new GridBagConstraints();
      gbc.gridx = 2;
      gbc.gridy = 4;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(5, 5, 5, 25);
      formPanel.add(browseBtn, gbc);
      final JCheckBox enabledBox;
      enabledBox = new JCheckBox();
      enabledCheckBox = enabledBox;
      final Font enabledFont;
      enabledFont = enabledBox.getFont();
      enabledBox.setFont(new Font(enabledFont.getName(), Font.BOLD, 16));
      loadButtonText(enabledBox, ResourceBundle.getBundle("bundles/ErrorReportingConfigurationPanel").getString("enabled.label"));
      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 5;
      gbc.anchor = GridBagConstraints.WEST;
      formPanel.add(enabledBox, gbc);
      // setLabelFor makes each label's mnemonic move focus to its field; the status label also
      // points at the address field.
      smtpLabel.setLabelFor(addressField);
      toLabel.setLabelFor(toField);
      statusLabel.setLabelFor(addressField);
      fromLabel.setLabelFor(fromField);
      pathLabel.setLabelFor(pathField);
    }

    /**
     * Returns the same mainPanel that initialize adds into this panel.
     */
    public JComponent $$$getRootComponent$$$() {
      return mainPanel;
    }

    /**
     * Strips '&' markers: the first '&' followed by another character makes that character the
     * mnemonic, "&&" yields a literal '&', and later markers are only removed. For example "Sm&tp"
     * shows "Smtp" with mnemonic 't' at index 2, and "A&&B" shows "A&B" with no mnemonic.
     */
    private void loadLabelText(JLabel label, String text) {
        int i;
        int len;
        boolean mnemonicChar;
        StringBuffer plainText = new StringBuffer();
        mnemonicChar = false;
        char mnemonic = '\0';
        int index = -1;
        for (i = 0, len = text.length() ; i < len ; i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A trailing '&' has no character after it, so it is dropped and the loop ends.
                if (i == len) {
                    break;
                }
                if (!mnemonicChar && text.charAt(i) != '&') {
                    mnemonicChar = true;
                    mnemonic = text.charAt(i);
                    // The index counts characters of the cleaned text, not of the source string,
                    // so it points at the right glyph once the markers are removed.
                    index = plainText.length();
                }
            }
            plainText.append(text.charAt(i));
        }
        label.setText(plainText.toString());
        if (mnemonicChar) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(index);
        }
    }

    /**
     * Uses the same '&' parsing as loadLabelText, but applies the result as a button mnemonic,
     * which Swing triggers with Alt plus that key.
     */
    private void loadButtonText(AbstractButton button, String text) {
        int i;
        int len;
        boolean mnemonicChar;
        StringBuffer plainText = new StringBuffer();
        mnemonicChar = false;
        char mnemonic = '\0';
        int index = -1;
        for (i = 0, len = text.length() ; i < len ; i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == len) {
                    break;
                }
                if (!mnemonicChar && text.charAt(i) != '&') {
                      mnemonicChar = true;
                      mnemonic = text.charAt(i);
                      index = plainText.length();
                }
            }
            plainText.append(text.charAt(i));
        }
        button.setText(plainText.toString());
        if (mnemonicChar) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(index);
        }
    }
}
