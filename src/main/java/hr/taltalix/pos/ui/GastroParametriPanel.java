package hr.taltalix.pos.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import hr.taltalix.common.ui.CommitCancelPanel;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class GastroParametriPanel extends CommitCancelPanel {
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(GastroParametriPanel.class);
    private JPanel mainPanel;
    private JButton testButton;
    private final boolean ask;
    private JCheckBox askCheckBox;
    private JRadioButton alternateConnectionRadioButton;
    private JTextField serverTextField;
    private JPasswordField passwordTextField;
    private JTextField usernameTextField;
    private JTextField sidTextField;
    private JTextField portTextField;

    public GastroParametriPanel(boolean ask) {
        this.ask = ask;
        $$$setupUI$$$();
        initialize();
        layoutComponents();
    }

    private void initialize() {
        setTestButton();
        setServerTextField();
        setPasswordTextField();
        setUsernameTextField();
        setSidTextField();
        setPortTextField();
        setAskCheckBox();
    }

    public void setAlternateConnectionData(boolean alternate, String server, String port, String sid, String username, String password) {
        alternateConnectionRadioButton.setSelected(alternate);
        serverTextField.setText(server);
        portTextField.setText(port);
        sidTextField.setText(sid);
        usernameTextField.setText(username);
        passwordTextField.setText(password);
    }

    private void setPortTextField() {
        alternateConnectionRadioButton.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                portTextField.setEnabled(alternateConnectionRadioButton.isSelected());
            }
        });
    }

    private void setSidTextField() {
        alternateConnectionRadioButton.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                sidTextField.setEnabled(alternateConnectionRadioButton.isSelected());
            }
        });
    }

    private void setUsernameTextField() {
        alternateConnectionRadioButton.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                usernameTextField.setEnabled(alternateConnectionRadioButton.isSelected());
            }
        });
    }

    private void setPasswordTextField() {
        alternateConnectionRadioButton.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                passwordTextField.setEnabled(alternateConnectionRadioButton.isSelected());
            }
        });
    }

    private void setServerTextField() {
        alternateConnectionRadioButton.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                serverTextField.setEnabled(alternateConnectionRadioButton.isSelected());
            }
        });
    }

    private void setAskCheckBox() {
        askCheckBox.setSelected(!ask);
    }

    private void setTestButton() {
        alternateConnectionRadioButton.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                testButton.setEnabled(alternateConnectionRadioButton.isSelected());
            }
        });
        testButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final Frame parentFrame = UtilitiesSwing.getFrameForComponent(mainPanel);
                if(canCommit()) {
                    JOptionPane.showMessageDialog(parentFrame, BUNDLE.getString("message.uspjeh"));
                } else {
                    JOptionPane.showMessageDialog(parentFrame, BUNDLE.getString("message.neispravniPodaci"));
                }
            }
        });
    }


    protected abstract boolean testConnection(String server, String port, String sid, String username, String password);



    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(mainPanel);
    }

    protected boolean canCommit() {
        return !useAlternateConnection() || testConnection(getServer(), getPort(), getSid(), getUsername(), getPassword());
    }

    public String getPassword() {
        return new String(passwordTextField.getPassword());
    }

    public String getUsername() {
        return usernameTextField.getText();
    }

    public String getSid() {
        return sidTextField.getText();
    }

    public String getPort() {
        return portTextField.getText();
    }

    public String getServer() {
        return serverTextField.getText();
    }

    public boolean useAlternateConnection() {
        return alternateConnectionRadioButton.isSelected();
    }

    protected boolean canCancel()
    {
        return true;
    }

    protected JPanel getButtonsPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        panel.add(getOkButton());
        panel.add(getCancelButton());
        return panel;
    }

    public boolean isAsk() {
        return !askCheckBox.isSelected();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        final JPanel panel1 = new JPanel();
        this.mainPanel = panel1;
        panel1.setLayout(new GridLayoutManager(10, 2, new Insets(5, 5, 5, 5), -1, -1, false, false));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JRadioButton radioButton1 = new JRadioButton();
        radioButton1.setSelected(true);
        this.$$$loadButtonText$$$(radioButton1, ResourceBundle.getBundle("bundles/GastroParametriPanel").getString("label.postojecaVeza"));
        panel1.add(radioButton1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JRadioButton radioButton2 = new JRadioButton();
        this.alternateConnectionRadioButton = radioButton2;
        this.$$$loadButtonText$$$(radioButton2, ResourceBundle.getBundle("bundles/GastroParametriPanel").getString("label.alternativnaVeza"));
        panel1.add(radioButton2, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setEnabled(true);
        this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("bundles/GastroParametriPanel").getString("label.server"));
        panel1.add(label1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField textField1 = new JTextField();
        this.serverTextField = textField1;
        textField1.setEnabled(false);
        panel1.add(textField1, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label2 = new JLabel();
        this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("bundles/GastroParametriPanel").getString("label.port"));
        panel1.add(label2, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        this.$$$loadLabelText$$$(label3, ResourceBundle.getBundle("bundles/GastroParametriPanel").getString("label.sid"));
        panel1.add(label3, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        this.$$$loadLabelText$$$(label4, ResourceBundle.getBundle("bundles/GastroParametriPanel").getString("label.korisnickoIme"));
        panel1.add(label4, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label5 = new JLabel();
        this.$$$loadLabelText$$$(label5, ResourceBundle.getBundle("bundles/GastroParametriPanel").getString("label.lozinka"));
        panel1.add(label5, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField textField2 = new JTextField();
        this.portTextField = textField2;
        textField2.setEnabled(false);
        panel1.add(textField2, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JTextField textField3 = new JTextField();
        this.sidTextField = textField3;
        textField3.setEnabled(false);
        panel1.add(textField3, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JTextField textField4 = new JTextField();
        this.usernameTextField = textField4;
        textField4.setEnabled(false);
        panel1.add(textField4, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPasswordField passwordField1 = new JPasswordField();
        this.passwordTextField = passwordField1;
        passwordField1.setEnabled(false);
        panel1.add(passwordField1, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JButton button1 = new JButton();
        this.testButton = button1;
        button1.setEnabled(false);
        this.$$$loadButtonText$$$(button1, ResourceBundle.getBundle("bundles/GastroParametriPanel").getString("button.test"));
        panel1.add(button1, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JCheckBox checkBox1 = new JCheckBox();
        this.askCheckBox = checkBox1;
        checkBox1.setHorizontalTextPosition(SwingConstants.TRAILING);
        this.$$$loadButtonText$$$(checkBox1, ResourceBundle.getBundle("bundles/GastroParametriPanel").getString("label.nePitajPonovo"));
        panel1.add(checkBox1, new GridConstraints(8, 1, 1, 1, GridConstraints.ANCHOR_SOUTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(radioButton1);
        buttonGroup1.add(radioButton2);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for(int i = 0; i < text.length(); i++) {
            if(text.charAt(i) == '&') {
                i++;
                if(i == text.length()) break;
                if(!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if(haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for(int i = 0; i < text.length(); i++) {
            if(text.charAt(i) == '&') {
                i++;
                if(i == text.length()) break;
                if(!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if(haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
