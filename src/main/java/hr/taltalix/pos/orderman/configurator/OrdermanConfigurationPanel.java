package hr.taltalix.pos.orderman.configurator;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.ui.ImageCache;
import hr.taltalix.common.utilities.ColorCheckBox;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.PortSpeed;
import hr.taltalix.pos.plugins.ui.PluginConfigurationPanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.print.PrintService;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel za konfiguraciju OrderMana.
 */
public class OrdermanConfigurationPanel extends JPanel implements PluginConfigurationPanel {

    /**
     * Bundle s lokaliziranim tekstovima iz {@code OrdermanConfigurationPanel.properties}
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
            "bundles/OrdermanConfigurationPanel");

    /**
     * Processor.
     */
    private OrdermanConfigurationProcessor processor;

    /**
     * UI komponente.
     */
    private ColorCheckBox enabledCheckBox;

    private JPanel mainPanel;
    private JPanel radioPanel;
    private JComboBox baudrateCombo;
    private JPanel portSpeedPanel;
    private ColorCheckBox kraciNazivArtiklaCheckBox;
    private ColorCheckBox grafickiUnosPorukeCheckBox;
    private JComboBox printerCombo;
    private ColorCheckBox timeoutCheckBox;
    private String selectedPort;

    /**
     * Defaultni konstruktor.
     */
    public OrdermanConfigurationPanel() {

        $$$setupUI$$$();

        initEnabledCheckbox();

        initBaudrateCombo();

        initPrinterCombo();

        setLayout(new GridLayout(1, 1));
        add(mainPanel);
    }

    private void initBaudrateCombo() {
        DefaultComboBoxModel cbm = new DefaultComboBoxModel(PortSpeed.getAll());
        baudrateCombo.setModel(cbm);
        baudrateCombo.setSelectedItem(PortSpeed.PS_9600);
        Font font = baudrateCombo.getFont();
        baudrateCombo.setFont(new Font(font.getName(), font.getStyle(), font.getSize() + 6));
    }

    private void initPrinterCombo() {
        List<String> printerNames = new ArrayList<String>();
        printerNames.add(" ");
        for (PrintService ps : Arrays.asList(PrinterJob.lookupPrintServices())) {
            printerNames.add(ps.getName());
        }
        DefaultComboBoxModel cbm = new DefaultComboBoxModel(printerNames.toArray(new String[printerNames.size()]));
        printerCombo.setModel(cbm);
        printerCombo.setSelectedIndex(0);
        Font font = printerCombo.getFont();
        printerCombo.setFont(new Font(font.getName(), font.getStyle(), font.getSize() + 6));
    }

    /**
     * Inicijalizacija radio buttona.
     */
    private void initComRadios() {
        String[] ports = processor.getAvailablePorts();

        radioPanel.removeAll();
        ButtonGroup group = new ButtonGroup();

        String selectedPort = processor.getComPort();

        for (String port : ports) {

            JRadioButton jrb = createPortRadioButton(port);
            jrb.setEnabled(radioPanel.isEnabled());

            if (port.equals(selectedPort)) {
                jrb.setSelected(true);
            }

            group.add(jrb);
        }

        radioPanel.setLayout(new GridLayout(0, 2));

        for (Enumeration bEnum = group.getElements(); bEnum.hasMoreElements(); ) {
            radioPanel.add((Component) bEnum.nextElement());
        }
    }

    /**
     * Kreira odabir serijske za orderman.
     * @param port
     *              naziv porta
     * @return
     *              {@code JRadioButton} za odabir serijske
     */
    private JRadioButton createPortRadioButton(final String port) {
        JRadioButton rb = new JRadioButton(port);
        rb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                selectedPort =  port;
            }
        });
        Font font = rb.getFont();
        rb.setFont(new Font(font.getName(), font.getStyle(), font.getSize() + 6));
        return rb;
    }

    /**
     * Inicijalizacija check boxa za odabir jeli omogu&#263;en Orderman.
     */
    private void initEnabledCheckbox() {

        enabledCheckBox.setIcon(ImageCache.getInstance().getIcon("images/don35x41.png"));
        enabledCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
        enabledCheckBox.setVerticalAlignment(SwingConstants.TOP);
        enabledCheckBox.addChangeListener(
                new ChangeListener() {
                    public void stateChanged(ChangeEvent changeEvent) {
                        boolean enabled = enabledCheckBox.isSelected();
                        radioPanel.setEnabled(enabled);
                        for (Component c : radioPanel.getComponents()) {
                            c.setEnabled(enabled);
                        }
                        portSpeedPanel.setEnabled(enabled);
                        baudrateCombo.setEnabled(enabled);
                    }
                });
    }

    /**
     * Postavlja procesor.
     *
     * @param processor
     *            procesor kojeg panel treba koristiti za dohvat i pohranu
     *            podataka.
     */
    public void setProcessor(Processor processor) {
        this.processor = (OrdermanConfigurationProcessor) processor;
    }

    /**
     * Na temelju servera konfigurirane privremene kase iz processora puni podatke u GUI komponente.
     */
    public void readData() {

        enabledCheckBox.setSelected(processor.isOrdermanEnabled());
        selectedPort = processor.getComPort();
        baudrateCombo.setSelectedItem(processor.getPortSpeed());
        printerCombo.setSelectedItem(processor.getRacunPrinter());
        initComRadios();
        kraciNazivArtiklaCheckBox.setSelected(processor.isUseKraciNazivArtikla());
        timeoutCheckBox.setSelected(processor.isTimeoutEnabled());
        grafickiUnosPorukeCheckBox.setSelected(processor.isUseGrafickiUnosPoruke());
        this.repaint();

    }

    /**
     * Pohrana podataka u konfiguraciju.
     */
    public void storeData() {

        processor.setOrdermanEnabled(enabledCheckBox.isSelected());
        processor.setComPort(selectedPort);
        processor.setPortSpeed((PortSpeed) baudrateCombo.getSelectedItem());
        processor.setRacunPrinter(UtilitiesText.isNullOrEmpty((String) printerCombo.getSelectedItem()) ? null : (String) printerCombo.getSelectedItem());
        processor.setUseKraciNazivArtikla(kraciNazivArtiklaCheckBox.isSelected());
        processor.setTimeoutEnabled(timeoutCheckBox.isSelected());
        processor.setUseGrafickiUnosPoruke(grafickiUnosPorukeCheckBox.isSelected());
    }

    private void createUIComponents() {
        kraciNazivArtiklaCheckBox = new ColorCheckBox(BUNDLE
                .getString("button.kraciNazivArtikla"), BUNDLE
                .getString("button.kraciNazivArtikla"));
        timeoutCheckBox = new ColorCheckBox("Timeout", "Timeout");
        grafickiUnosPorukeCheckBox = new ColorCheckBox(BUNDLE
                .getString("button.grafickiUnosPoruke"), BUNDLE
                .getString("button.grafickiUnosPoruke"));

    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        final JPanel spacer1 = new JPanel();
        final GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        mainPanel.add(spacer1, gridBagConstraints);
        radioPanel = new JPanel();
        radioPanel.setLayout(new GridBagLayout());
        final GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        mainPanel.add(radioPanel, gridBagConstraints1);
        radioPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResourceBundle.getBundle("bundles/OrdermanConfigurationPanel").getString("label.port"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridBagLayout());
        final GridBagConstraints gridBagConstraints2;
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        mainPanel.add(panel1, gridBagConstraints2);
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResourceBundle.getBundle("bundles/OrdermanConfigurationPanel").getString("label.ukljucidaljinsko"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JTextPane textPane1 = new JTextPane();
        textPane1.setText(ResourceBundle.getBundle("bundles/OrdermanConfigurationPanel").getString("text.ukljucidaljinsko"));
        textPane1.setBackground(UIManager.getColor("Label.background"));
        final GridBagConstraints gridBagConstraints3;
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        panel1.add(textPane1, gridBagConstraints3);
        final ColorCheckBox colorCheckBox1;
        colorCheckBox1 = new ColorCheckBox();
        enabledCheckBox = colorCheckBox1;
        final GridBagConstraints gridBagConstraints4;
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        panel1.add(colorCheckBox1, gridBagConstraints4);
        final JPanel panel2 = new JPanel();
        portSpeedPanel = panel2;
        panel2.setLayout(new GridBagLayout());
        final GridBagConstraints gridBagConstraints5;
        gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.fill = GridBagConstraints.BOTH;
        mainPanel.add(panel2, gridBagConstraints5);
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResourceBundle.getBundle("bundles/OrdermanConfigurationPanel").getString("label.brzina"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JComboBox comboBox1;
        comboBox1 = new JComboBox();
        baudrateCombo = comboBox1;
        final GridBagConstraints gridBagConstraints6;
        gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 0;
        panel2.add(comboBox1, gridBagConstraints6);
        final JLabel label1;
        label1 = new JLabel();
        this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("bundles/OrdermanConfigurationPanel").getString("label.brzinacombo"));
        final GridBagConstraints gridBagConstraints7;
        gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
        panel2.add(label1, gridBagConstraints7);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridBagLayout());
        final GridBagConstraints gridBagConstraints8;
        gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 3;
        gridBagConstraints8.fill = GridBagConstraints.BOTH;
        mainPanel.add(panel3, gridBagConstraints8);
        panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Ispis", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JComboBox comboBox2;
        comboBox2 = new JComboBox();
        printerCombo = comboBox2;
        final GridBagConstraints gridBagConstraints9;
        gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 0;
        panel3.add(comboBox2, gridBagConstraints9);
        final JLabel label2;
        label2 = new JLabel();
        label2.setText("Odaberite printer");
        final GridBagConstraints gridBagConstraints10;
        gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 0;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        panel3.add(label2, gridBagConstraints10);
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridBagLayout());
        final GridBagConstraints gridBagConstraints11;
        gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 4;
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        mainPanel.add(panel4, gridBagConstraints11);
        panel4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResourceBundle.getBundle("bundles/OrdermanConfigurationPanel").getString("label.opcije"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final ColorCheckBox colorCheckBox2 = kraciNazivArtiklaCheckBox;
        this.$$$loadButtonText$$$(colorCheckBox2, ResourceBundle.getBundle("bundles/OrdermanConfigurationPanel").getString("button.kraciNazivArtikla"));
        final GridBagConstraints gridBagConstraints12;
        gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 0;
        gridBagConstraints12.weightx = 1.0;
        gridBagConstraints12.ipadx = 45;
        gridBagConstraints12.ipady = 30;
        panel4.add(colorCheckBox2, gridBagConstraints12);
        final ColorCheckBox colorCheckBox3 = grafickiUnosPorukeCheckBox;
        this.$$$loadButtonText$$$(colorCheckBox3, ResourceBundle.getBundle("bundles/OrdermanConfigurationPanel").getString("button.grafickiUnosPoruke"));
        final GridBagConstraints gridBagConstraints13;
        gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 1;
        gridBagConstraints13.gridy = 0;
        gridBagConstraints13.weightx = 1.0;
        gridBagConstraints13.ipadx = 45;
        gridBagConstraints13.ipady = 30;
        panel4.add(colorCheckBox3, gridBagConstraints13);
        final AbstractButton abstractButton1 = timeoutCheckBox;
        abstractButton1.setText("Timeout");
        final GridBagConstraints gridBagConstraints14;
        gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 2;
        gridBagConstraints14.gridy = 0;
        gridBagConstraints14.weightx = 1.0;
        gridBagConstraints14.ipadx = 45;
        gridBagConstraints14.ipady = 30;
        panel4.add(abstractButton1, gridBagConstraints14);
        label1.setLabelFor(comboBox1);
        label2.setLabelFor(comboBox2);
    }

    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    private void $$$loadLabelText$$$(JLabel component, String text) {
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
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    private void $$$loadButtonText$$$(AbstractButton component, String text) {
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
