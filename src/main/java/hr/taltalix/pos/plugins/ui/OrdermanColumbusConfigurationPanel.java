/*
 * Swing step that edits an OrdermanColumbusConfigurationProcessor's settings: one enable checkbox
 * and one radio list of ports for each device, plus test buttons that print read card IDs.
 * setProcessor must come first. readData then copies the processor's values into msrComPort and
 * ordercardComPort and rebuilds the radios. Each radio click overwrites one of those fields, and
 * storeData checks them and pushes them through the processor's setters. A test clears both serial
 * readers and then opens one port with a temporary listener that writes into testArea, so at most
 * one test port is open at a time. removeNotify stops that test and addNotify replays it.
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
import hr.taltalix.pos.orderman.OrdermanCardLIstener;
import hr.taltalix.pos.orderman.SerialMSRCardReader;
import hr.taltalix.pos.orderman.SerialOrderCardReader;
import hr.taltalix.pos.plugins.model.OrdermanColumbusConfigurationProcessor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrdermanColumbusConfigurationPanel extends javax.swing.JPanel implements PluginConfigurationPanel {
    private static final Log LOGGER = LogFactory.getLog(OrdermanColumbusConfigurationPanel.class);
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(OrdermanColumbusConfigurationPanel.class);

    /**
     * Both texts equal the processor's fallbacks, so a stored "no device" value matches the first
     * radio. They act as sentinel values compared with equals, never as port names.
     */
    public static final String NO_ORDERCARD = "-No Ordercard-";
    public static final String NO_MSR = "-No MSR-";
    private OrdermanColumbusConfigurationProcessor processor;
    private JPanel mainPanel;
    private JPanel msrRadioPanel;
    private JPanel ordercardRadioPanel;
    private hr.taltalix.common.utilities.ColorCheckBox msrEnabledCheckBox;
    private ColorCheckBox ordercardEnabledCheckBox;

    /**
     * Set by readData and by radio clicks, and never null once the constructor has run. storeData
     * and the test buttons call equals on these fields, so they depend on that.
     */
    private String msrComPort;
    private String ordercardComPort;

    private JTextArea testArea;

    private JButton msrTestirajComPortButton;
    private JButton ordercardTestirajComPortButton;


    /**
     * One reader per device for the panel's whole life. The test buttons and removeNotify all
     * clear and reuse it.
     */
    final SerialMSRCardReader readerMsr;
    final SerialOrderCardReader readerOrdercard;
    private OrdermanCardLIstener ordermanMSRLIstener;
    private OrdermanCardLIstener ordermanOrdercadLIstener;

    /**
     * The test button whose test is running, and the one whose test removeNotify ended and
     * addNotify starts again (the wizard's next and back take the step off and put it back).
     */
    private JButton aktivniTest;
    private JButton prekinutiTest;

    public OrdermanColumbusConfigurationPanel() {
        // Must run first: it creates the checkboxes, buttons and panels that initComponents
        // attaches listeners to.
        $$$setupUI$$$();
        msrComPort = NO_MSR;
        ordercardComPort = NO_ORDERCARD;

        readerMsr = new SerialMSRCardReader();
        readerOrdercard = new SerialOrderCardReader();

        // Each read replaces the whole text area, so only the latest ID is shown, with its device
        // prefix.
        ordermanMSRLIstener = new OrdermanCardLIstener() {
            @Override
            public void cardRead(String globalId) {
                testArea.setText("MSR: " + globalId);
            }
        };
        ordermanOrdercadLIstener = new OrdermanCardLIstener() {
            @Override
            public void cardRead(String globalId) {
                testArea.setText("ORDERCARD: " + globalId);
            }
        };

        initComponents();
        // A 1x1 GridLayout makes mainPanel fill this panel.
        setLayout(new GridLayout(1, 1));
        add(mainPanel);
    }

    private void initComponents() {
        initMSREnabledCheckbox();
        initOrdercardEnabledCheckbox();
        initTestButton();
    }

    private void initTestButton() {
        // When NO_MSR is chosen, the click only stops the MSR reader. It forgets the active test
        // only if that test was this button's, so a running ordercard test stays recorded.
        // Otherwise both readers are cleared before COM ports are added, so one test never leaves
        // the other device's port open. Example: MSR on COM3, click, swipe → "MSR: <id>".
        msrTestirajComPortButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                try {
                    if (msrComPort.equals(NO_MSR)) {
                        readerMsr.clearAll();
                        if (aktivniTest == msrTestirajComPortButton) {
                            aktivniTest = null;
                        }
                        return;
                    }
                    // Cleared before the readers are touched, so if addPort throws, no test is
                    // recorded for addNotify to replay.
                    aktivniTest = null;

                    readerOrdercard.clearAll();
                    readerMsr.clearAll();
                    readerMsr.addPort(msrComPort);
                    readerMsr.setTemporaryListener(ordermanMSRLIstener);
                    aktivniTest = msrTestirajComPortButton;

                } catch (UserException ue) {
                    // The failure is only shown to the user. aktivniTest stays null.
                    TouchscreenOptionDialog.showMessageDialog(BUNDLE.getString("message.neuspjesno") + ". " + ue.getMessage());
                }
            }
        });

        // Mirrors the MSR handler for the ordercard reader and NO_ORDERCARD.
        ordercardTestirajComPortButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                try {
                    if (ordercardComPort.equals(NO_ORDERCARD)) {
                        readerOrdercard.clearAll();
                        if (aktivniTest == ordercardTestirajComPortButton) {
                            aktivniTest = null;
                        }
                        return;
                    }
                    aktivniTest = null;
                    readerOrdercard.clearAll();
                    readerMsr.clearAll();

                    readerOrdercard.addPort(ordercardComPort);
                    readerOrdercard.setTemporaryListener(ordermanOrdercadLIstener);
                    aktivniTest = ordercardTestirajComPortButton;

                } catch (UserException ue) {
                    TouchscreenOptionDialog.showMessageDialog(BUNDLE.getString("message.neuspjesno") + ". " + ue.getMessage());
                }
            }
        });

    }

    /**
     * Needs the processor set. Selection follows the processor's stored ports, not the panel
     * fields. If a stored port is no longer listed, for example "COM7" when only COM1 and COM3
     * exist, no radio in that group is selected, but readData still holds "COM7" in the field.
     */
    private void initComRadios() {
        final String[] availablePorts = processor.getAvailablePorts();
        // The group keeps one choice selected at a time. Its elements enumerate in add order, so
        // the panel shows NO_MSR first and then the ports in availablePorts order.
        final ButtonGroup buttonGroup = new ButtonGroup();

        msrRadioPanel.removeAll();
        final String definedMSRPort = processor.getMSRComPort();
        // "No MSR" First!
        final JRadioButton radioButton = createMsrPortRadioButton(NO_MSR);
        if (NO_MSR.equals(definedMSRPort) || definedMSRPort == null) {
            radioButton.setSelected(true);
        }
        buttonGroup.add(radioButton);

        for (String port : availablePorts) {
            final JRadioButton button = createMsrPortRadioButton(port);
            if (port.equals(definedMSRPort)) {
                button.setSelected(true);
            }
            buttonGroup.add(button);
        }

        // Replaces the designer layout with two columns and as many rows as needed. NO_MSR plus
        // three ports gives four buttons in two rows.
        msrRadioPanel.setLayout(new GridLayout(0, 2));
        for (Enumeration<AbstractButton> enumeration = buttonGroup.getElements(); enumeration.hasMoreElements(); ) {
            msrRadioPanel.add(enumeration.nextElement());
        }


        final String definedOrdercardPort = processor.getOrdercardComPort();
        // A separate group keeps the two devices' selections independent, even though both lists
        // offer the same ports.
        final ButtonGroup buttonGroup2 = new ButtonGroup();

        final JRadioButton radioButton2 = createOrdercardPortRadioButton(NO_ORDERCARD);
        if (NO_ORDERCARD.equals(definedOrdercardPort) || definedOrdercardPort == null) {
            radioButton2.setSelected(true);
        }
        buttonGroup2.add(radioButton2);

        // Clearing after radioButton2 is created is harmless, since that button is added to the
        // panel only in the loop below.
        ordercardRadioPanel.removeAll();
        for (String port : availablePorts) {
            final JRadioButton button = createOrdercardPortRadioButton(port);
            if (port.equals(definedOrdercardPort)) {
                button.setSelected(true);
            }
            buttonGroup2.add(button);
        }

        ordercardRadioPanel.setLayout(new GridLayout(0, 2));
        for (Enumeration<AbstractButton> enumeration = buttonGroup2.getElements(); enumeration.hasMoreElements(); ) {
            ordercardRadioPanel.add(enumeration.nextElement());
        }
    }

    /**
     * The button copies its port into msrComPort only when the user acts on it; setSelected fires
     * no action event. The font grows by 6 points, for example 12 to 18.
     */
    private JRadioButton createMsrPortRadioButton(final String port) {
        final JRadioButton button = new JRadioButton(port);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                msrComPort = port;
            }
        });

        //make Font more big
        final Font font = button.getFont();
        final Font newFont = new Font(font.getName(), font.getStyle(), font.getSize() + 6);
        button.setFont(newFont);

        return button;
    }

    /**
     * Same as the MSR version, but writes ordercardComPort.
     */
    private JRadioButton createOrdercardPortRadioButton(final String port) {
        final JRadioButton button = new JRadioButton(port);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                ordercardComPort = port;
            }
        });

        //make Font more big
        final Font font = button.getFont();
        final Font newFont = new Font(font.getName(), font.getStyle(), font.getSize() + 6);
        button.setFont(newFont);

        return button;
    }

    /**
     * Keeps the MSR port panel's enabled flag equal to the checkbox. A ChangeListener also fires
     * on rollover and press, and each time it just sets the same value again.
     */
    private void initMSREnabledCheckbox() {
        msrEnabledCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
        msrEnabledCheckBox.setVerticalAlignment(SwingConstants.TOP);
        msrEnabledCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                final boolean selected = msrEnabledCheckBox.isSelected();
                msrRadioPanel.setEnabled(selected);
            }
        });
    }

    /**
     * Same as the MSR checkbox, for the ordercard panel.
     */
    private void initOrdercardEnabledCheckbox() {
        ordercardEnabledCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
        ordercardEnabledCheckBox.setVerticalAlignment(SwingConstants.TOP);
        ordercardEnabledCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                final boolean selected = ordercardEnabledCheckBox.isSelected();
                ordercardRadioPanel.setEnabled(selected);
            }
        });
    }


    /**
     * A processor of any other type throws ClassCastException here.
     */
    public void setProcessor(Processor processor) {
        this.processor = (OrdermanColumbusConfigurationProcessor) processor;
    }

    public void readData() {
        // Copied here because preselecting a radio fires no action event. Without this, the fields
        // would keep their NO_MSR and NO_ORDERCARD starting values or the last click.
        // A port the processor does not hold (null) is the no-device choice, whose radio
        // initComRadios selects for it.
        msrComPort = null == processor.getMSRComPort() ? NO_MSR : processor.getMSRComPort();
        ordercardComPort = null == processor.getOrdercardComPort() ? NO_ORDERCARD : processor.getOrdercardComPort();

        // Radios are rebuilt before the checkboxes are set. Setting the checkboxes fires their
        // change listeners, which then set the enabled state of the new radio panels.
        initComRadios();
        msrEnabledCheckBox.setSelected(processor.isMSREnabled());
        ordercardEnabledCheckBox.setSelected(processor.isOrdercardEnabled());
        repaint();
    }

    /**
     * Sharing a port is refused whenever either box is ticked, even if the other device is off.
     * Example: MSR ticked, ordercard unticked, both "COM3" → throws "... COM3 / COM3". With
     * neither box ticked, any ports pass. The processor setters need its Kasa. If one of them
     * throws, the setters that ran before it have already applied their values.
     */
    public void storeData() {
        if (!(msrEnabledCheckBox.isSelected() || ordercardEnabledCheckBox.isSelected()) || !msrComPort.equals(ordercardComPort)) {

            // A ticked device left on its no-device choice is refused. Both messages use the same
            // bundle key, followed by the value chosen.
            if (msrEnabledCheckBox.isSelected() && msrComPort.equals(NO_MSR)) {
                throw new UserException(BUNDLE.getString("error.msrNijeMogucePostaviti") + " " + msrComPort);
            } else if (ordercardEnabledCheckBox.isSelected() && ordercardComPort.equals(NO_ORDERCARD)) {
                throw new UserException(BUNDLE.getString("error.msrNijeMogucePostaviti") + " " + ordercardComPort);
            }
            processor.setMSREnabled(msrEnabledCheckBox.isSelected());
            processor.setOrdercardEnabled(ordercardEnabledCheckBox.isSelected());
            processor.setMSRComPort(msrComPort);
            processor.setOrdercardComPort(ordercardComPort);
        } else {
            throw new UserException(BUNDLE.getString("error.msrNijeMogucePostaviti") + " " + msrComPort + " / " + ordercardComPort);
        }
    }

    /**
     * The click is posted with invokeLater so it runs after the add finishes. doClick runs the
     * same handler as a user click, using whatever port field is current. prekinutiTest is cleared
     * first, so a second addNotify replays nothing.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // Starts the test that removeNotify ended, on the port chosen now.
        final JButton test = prekinutiTest;
        prekinutiTest = null;
        if (null != test) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    test.doClick();
                }
            });
        }
    }

    @Override
    public void removeNotify() {
        // Ends any running test so its port and temporary listener do not stay with a panel that is
        // off the screen or gone; addNotify starts it again when the panel is shown again.
        prekinutiTest = aktivniTest;
        aktivniTest = null;
        try {
            readerMsr.clearAll();
            readerOrdercard.clearAll();
        } catch (UserException ue) {
            LOGGER.warn("Closing test readers failed", ue);
        }
        // Clear failures are only logged, so the superclass removeNotify still runs.
        super.removeNotify();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        // Designer grid: row 0 has the activation checkboxes and labels, row 1 the two radio
        // panels, row 2 the test buttons, row 3 the text area; spacers fill the rest.
        mainPanel.setLayout(new GridLayoutManager(6, 3, new Insets(0, 0, 0, 0), -1, -1));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(2, 7, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(panel1, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel1.setBorder(BorderFactory.createTitledBorder(null, ResourceBundle.getBundle("bundles/OrdermanColumbusConfigurationPanel").getString("label.columus.aktivacija"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        msrEnabledCheckBox = new ColorCheckBox();
        msrEnabledCheckBox.setText("");
        panel1.add(msrEnabledCheckBox, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(75, 68), null, 1, false));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(1, 1, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        ordercardEnabledCheckBox = new ColorCheckBox();
        ordercardEnabledCheckBox.setText("");
        panel1.add(ordercardEnabledCheckBox, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(75, 68), null, 1, false));
        final JLabel label1 = new JLabel();
        label1.setText("MSR");
        panel1.add(label1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Ordercard");
        panel1.add(label2, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        panel1.add(spacer2, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final Spacer spacer3 = new Spacer();
        panel1.add(spacer3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final Spacer spacer4 = new Spacer();
        panel1.add(spacer4, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final Spacer spacer5 = new Spacer();
        mainPanel.add(spacer5, new GridConstraints(3, 2, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final Spacer spacer6 = new Spacer();
        mainPanel.add(spacer6, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        msrRadioPanel = new JPanel();
        msrRadioPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        msrRadioPanel.setToolTipText("ddd");
        panel2.add(msrRadioPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        // The port title text comes from the bundles/SankomatConfigurationPanel bundle.
        msrRadioPanel.setBorder(BorderFactory.createTitledBorder(null, ResourceBundle.getBundle("bundles/SankomatConfigurationPanel").getString("label.serijskiPort"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        ordercardRadioPanel = new JPanel();
        ordercardRadioPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        ordercardRadioPanel.setToolTipText("ddd");
        panel2.add(ordercardRadioPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        ordercardRadioPanel.setBorder(BorderFactory.createTitledBorder(null, ResourceBundle.getBundle("bundles/SankomatConfigurationPanel").getString("label.serijskiPort"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(panel3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        msrTestirajComPortButton = new JButton();
        $$$loadButtonText$$$(msrTestirajComPortButton, ResourceBundle.getBundle("bundles/OrdermanColumbusConfigurationPanel").getString("button.testirajMSR"));
        panel3.add(msrTestirajComPortButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(80, 50), null));
        final Spacer spacer7 = new Spacer();
        panel3.add(spacer7, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        ordercardTestirajComPortButton = new JButton();
        $$$loadButtonText$$$(ordercardTestirajComPortButton, ResourceBundle.getBundle("bundles/OrdermanColumbusConfigurationPanel").getString("button.testirajComOrdrcard"));
        panel3.add(ordercardTestirajComPortButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(80, 50), null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(panel4, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, 0, null, null, new Dimension(500, -1), 0, false));
        testArea = new JTextArea();
        testArea.setWrapStyleWord(false);
        testArea.setText("");
        testArea.setLineWrap(true);
        panel4.add(testArea, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, 50), new Dimension(500, -1)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // The same mainPanel the constructor adds into this panel.
        return mainPanel;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        // An '&' marks the next character as the mnemonic, and only the first mark counts. "&&"
        // gives a literal '&', and a trailing '&' is dropped. "&Test" → text "Test", mnemonic 'T'
        // at index 0. "A&&B" → "A&B" with no mnemonic.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
