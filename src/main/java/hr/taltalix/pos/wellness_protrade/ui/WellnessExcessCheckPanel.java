package hr.taltalix.pos.wellness_protrade.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.ui.table.TableUtil;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.event.naplata.WellnessStorageListener;
import hr.taltalix.pos.wellness_protrade.model.WellnesExcessCheckController;
import hr.taltalix.pos.wellness_protrade.model.data.WellnessCheckStavka;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Panel za prikaz popisa racuna prije resetiranja prekoracenja
 */
public class WellnessExcessCheckPanel extends PosCommitCancelPanel {
    /**
     * Tablica sa stavkama trenutnog racuna
     */
    private JTable racunTable;
    private JPanel mainPanel;
    /**
     * Table s prekoracenjima
     */
    private JTable wellnessTable;
    private final WellnesExcessCheckController controller;
    /**
     * Label na koji se setira broj kartice
     */
    private JLabel brojKarticeLabel;
    /**
     * Panel s gumbom za potvrdu
     */
    private JPanel buttonsPanel;
    /**
     * Render koji se koristi kod generiranja modela za tablice
     */
    private DefaultTableCellRenderer defaultRenderer;
    /**
     * Label za datum racuna
     */
    private JLabel datumRacunaLabel;
    /**
     * Label za broj racuna
     */
    private JLabel brojRacunaLabel;
    /**
     * Gumb za brisanje prekoracenja
     */
    private JButton obrisiPrekoracenjaButton;

    public WellnessExcessCheckPanel(WellnesExcessCheckController controller) {
        // cell renderer za obradu ispisa razlicitih tipova objekata u tablicama
        defaultRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                // pozivanje super metode
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                // ukoliko je BigDecimal, onda se koristi poseban ispis
                if (value instanceof BigDecimal) {
                    // ispis s 3 decimale
                    setText(TextFormatter.getCurrency((BigDecimal) value, 3));
                    setHorizontalAlignment(SwingConstants.RIGHT);
                } else if (value instanceof Integer) { // brojevi se ispisuju desno poravnati
                    setHorizontalAlignment(SwingConstants.RIGHT);
                } else {
                    // ostali tipovi se ispisuju lijevo poravnati
                    setHorizontalAlignment(SwingConstants.LEFT);
                }
                return this;
            }
        };

        if (null == controller) {
            throw new IllegalArgumentException("WellnesExcessCheckController == null");
        }
        // controller i generiranje ui komponenti - labela, tablica ...
        this.controller = controller;
        initialize();
        layoutComponents();
        readData();
    }

    /**
     * Inicijalizacija komponenti
     */
    private void initialize() {
        setBrojRacunaLabel();
        setDatumRacunaLabel();
        setRacunTable();
        setBrojKarticeLabel();
        setWellnessTable();
        setObrisiPrekoracenjaButton();
    }

    /**
     * Kod za brisanje prekoracenja
     */
    private void setObrisiPrekoracenjaButton() {
        final Preferences preferences = WellnessStorageListener.PREFS;
        obrisiPrekoracenjaButton.setEnabled(false);
        if (controller.isCanClearExcess()) {
            obrisiPrekoracenjaButton.setEnabled(true);
            // onemoguceno na internoj kasi
            obrisiPrekoracenjaButton.setEnabled(!preferences.getBoolean("internaKasa", false));
        }

        obrisiPrekoracenjaButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // brisanje tek nakon potvrde korisnika
                    if (TouchscreenOptionDialog.showConfirmationDialog(ErrorManager.getParentWindow(),
                            "Želite li izbrisati  prekoračenja?") == TouchscreenOptionDialog.YES) {
                        controller.obrisiPrekoracenja();
                        readData();
                    }
                } catch (PluginException e1) {
                    TouchscreenOptionDialog.showMessageDialog(ErrorManager.getParentWindow(), "Greška:" + e1.getMessage());
                }
            }
        });
    }

    /**
     * Cita podatke sa controllera
     */
    private void readData() {
        fillBrojRacuna();
        fillDatumRacuna();
        fillRacunTable();
        fillBrojKartice();
        fillPrekoracenjaTable();
    }

    /**
     * Tablica s popisom wellness stavki
     */
    private void fillPrekoracenjaTable() {
        DynamicTableModel.ObjectToRow converter = new DynamicTableModel.ObjectToRow<WellnessCheckStavka>() {
            public Object getValue(WellnessCheckStavka wellnessCheckStavka, int column) {
                if (column == 0) { // sifra artikla
                    return wellnessCheckStavka.getSifraArtikla();
                } else if (column == 1) { // naziv
                    return wellnessCheckStavka.getNazivArtikla();
                } else if (column == 2) { // kolicina
                    return TextFormatter.getCurrency(wellnessCheckStavka.getKolicina(), 3);
                } else if (column == 3) { // cijena
                    return TextFormatter.getCurrency(wellnessCheckStavka.getCijena(), 2);
                }
                return null;
            }
        };

        final DynamicTableModel dynamicTableModel =
            new DynamicTableModel(controller.getWellnessStavke(),
                new String[] { "Šifra", "Naziv", "Kol", "Cijena" }, converter);
        try {
            dynamicTableModel.start();
        } catch (InterruptedException e) {
            throw ExceptionUtils.wrap(e);
        }

        wellnessTable.setModel(dynamicTableModel);
        // sifra: pet znamenki
        adjustColumnWidth(wellnessTable, 0, "00000");
        // kolicina: 3 znamenke, zarez i 3 decimale
        adjustColumnWidth(wellnessTable, 2, "000,000");
        // cijena: pet znamenki s tockom tisucica, zarez i 2 decimale
        adjustColumnWidth(wellnessTable, 3, "00.000,00");
    }

    /**
     * labela s brojem kartice
     */
    private void fillBrojKartice() {
        final String s = controller.getBrojKartice();
        brojKarticeLabel.setText(null != s ? s : "");
    }

    /**
     * Racun table s artiklima trenutnog racuna
     */
    private void fillRacunTable() {
        DynamicTableModel.ObjectToRow converter = new DynamicTableModel.ObjectToRow<Stavka>() {
            public Object getValue(Stavka stavka, int column) {
                if (column == 0) { // kolicina
                    return stavka.getKolicina();
                } else if (column == 1) { // naziv
                    return stavka.getNaziv();
                }
                return null;
            }
        };

        final DynamicTableModel dynamicTableModel =
            new DynamicTableModel(controller.getStavke(), new String[] { "Kol", "Naziv" }, converter);
        try {
            dynamicTableModel.start();
        } catch (InterruptedException e) {
            throw ExceptionUtils.wrap(e);
        }

        racunTable.setModel(dynamicTableModel);
        // 3 znamenke, 1 zarez i 3 decimale
        adjustColumnWidth(racunTable, 0, "000,000");
    }

    /**
     * labela s datumom racuna
     */
    private void fillDatumRacuna() {
        datumRacunaLabel.setText(TextFormatter.getDate(controller.getRacun().getDatum()));
    }

    /**
     * Postavljanje broja racuna
     */
    private void fillBrojRacuna() {
        Integer rb = controller.getRacun().getRedniBrojRacuna();
        brojRacunaLabel.setText(null != rb ? rb.toString() : "");
    }

    /**
     * Postavljanje fonta labele za broj racuna
     */
    private void setBrojRacunaLabel() {
        Font font = brojRacunaLabel.getFont();
        brojRacunaLabel.setFont(new Font(font.getName(), Font.BOLD, 14));
    }

    /**
     * Postavljanje fonta za datum racuna
     */
    private void setDatumRacunaLabel() {
        Font font = datumRacunaLabel.getFont();
        datumRacunaLabel.setFont(new Font(font.getName(), Font.BOLD, 14));
    }

    /**
     * Postavljanje table racuna u odgovarajuci stil
     */
    private void setRacunTable() {
        // stil fonta
        Font font = racunTable.getFont();
        Font currentFont = new Font(font.getName(), racunTable.getFont().getStyle(), 15);
        racunTable.setFont(currentFont);
        // visina reda i selection model
        racunTable.setRowHeight(50);
        racunTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        racunTable.setDefaultRenderer(Object.class, defaultRenderer);

        // pozadina viewporta jednaka pozadini tablice
        ((JViewport) racunTable.getParent()).setBackground(racunTable.getBackground());
    }

    /**
     * Postavljanje fonta za broj kartice
     */
    private void setBrojKarticeLabel() {
        Font font = brojKarticeLabel.getFont();
        brojKarticeLabel.setFont(new Font(font.getName(), Font.BOLD, 14));
    }

    /**
     * Postavljanje table s prekoracenjima u odgovarajuci stil
     */
    private void setWellnessTable() {
        // stil fonta
        Font font = wellnessTable.getFont();
        Font currentFont = new Font(font.getName(), wellnessTable.getFont().getStyle(), 15);
        wellnessTable.setFont(currentFont);
        // visina reda
        wellnessTable.setRowHeight(50);
        // selection model
        wellnessTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        wellnessTable.setDefaultRenderer(Object.class, defaultRenderer);

        // pozadina viewporta jednaka pozadini tablice
        ((JViewport) wellnessTable.getParent()).setBackground(wellnessTable.getBackground());
    }

    /**
     * Prilagodjava sirinu stupca prema predlosku teksta, naknadno na EDT-u
     *
     * @param table      reference na table koja se ispravlja
     * @param column     index stupca
     * @param longerText predlozak teksta prema kojem se odredjuje sirina
     */
    private void adjustColumnWidth(final JTable table, final int column, final String longerText) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // samo ako tablica ima redaka
                if (table.getModel().getRowCount() > 0) {
                    TableUtil.adjustColumnWidth(table, column, longerText);
                }
            }
        });
    }

    /**
     * Layoutiranje
     */
    private void layoutComponents() {
        setLayout(new GridBagLayout());

        // glavni panel ispunjava cijeli prostor
        GridBagConstraints gcbag = new GridBagConstraints();
        gcbag.gridx = 0;
        gcbag.gridy = 0;
        gcbag.weightx = 1.0;
        gcbag.weighty = 1.0;
        gcbag.fill = GridBagConstraints.BOTH;
        gcbag.anchor = GridBagConstraints.CENTER;
        add(mainPanel, gcbag);
    }

    /**
     * Override metode
     */
    protected boolean canCommit() {
        return true;
    }

    /**
     * Override metode
     */
    protected boolean canCancel() {
        return true;
    }

    /**
     * Override metode
     */
    protected JPanel getButtonsPanel() {
        if (null != buttonsPanel) {
            return buttonsPanel;
        }

        buttonsPanel = new JPanel();
        layoutButtonsPanel();
        return buttonsPanel;
    }

    /**
     * Layout panela s gumbima
     */
    private void layoutButtonsPanel() {
        final JPanel buttonsPanel = getButtonsPanel();
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        buttonsPanel.add(getOkButton());
    }

    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(2, 2, new Insets(5, 5, 5, 5), -1, -1, false, false));
        final JPanel _1 = new JPanel();
        _1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(_1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel _2 = new JPanel();
        _2.setLayout(new GridLayoutManager(1, 1, new Insets(3, 3, 3, 3), -1, -1, false, false));
        _1.add(_2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(100, -1), null, null));
        _2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResourceBundle.getBundle("bundles/Wellness").getString("label.brRc"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        brojRacunaLabel = new JLabel();
        brojRacunaLabel.setText("");
        brojRacunaLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        _2.add(brojRacunaLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel _3 = new JPanel();
        _3.setLayout(new GridLayoutManager(1, 1, new Insets(3, 3, 3, 3), -1, -1, false, false));
        _1.add(_3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(100, -1), null, null));
        _3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResourceBundle.getBundle("bundles/Wellness").getString("label.datumRc"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        datumRacunaLabel = new JLabel();
        datumRacunaLabel.setText("");
        datumRacunaLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        _3.add(datumRacunaLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer _4 = new Spacer();
        _1.add(_4, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JScrollPane _5 = new JScrollPane();
        mainPanel.add(_5, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        racunTable = new JTable();
        racunTable.setShowHorizontalLines(false);
        racunTable.setShowVerticalLines(false);
        _5.setViewportView(racunTable);
        final JPanel _6 = new JPanel();
        _6.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(_6, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel _7 = new JPanel();
        _7.setLayout(new GridLayoutManager(1, 1, new Insets(3, 3, 3, 3), -1, -1, false, false));
        _6.add(_7, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(100, -1), null, null));
        _7.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResourceBundle.getBundle("bundles/Wellness").getString("label.brKartice"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        brojKarticeLabel = new JLabel();
        brojKarticeLabel.setText("");
        brojKarticeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        _7.add(brojKarticeLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer _8 = new Spacer();
        _6.add(_8, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JPanel _9 = new JPanel();
        _9.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(_9, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        _9.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResourceBundle.getBundle("bundles/Wellness").getString("label.prekoracenja"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane _10 = new JScrollPane();
        _9.add(_10, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        wellnessTable = new JTable();
        wellnessTable.setShowHorizontalLines(false);
        wellnessTable.setShowVerticalLines(false);
        _10.setViewportView(wellnessTable);
        obrisiPrekoracenjaButton = new JButton();
        $$$loadButtonText$$$(obrisiPrekoracenjaButton, ResourceBundle.getBundle("bundles/Wellness").getString("button.obrisiPrekoracenja"));
        _9.add(obrisiPrekoracenjaButton, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, 50), null));
        final Spacer _11 = new Spacer();
        _9.add(_11, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
    }

    /**
     * @noinspection             ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer >>> IMPORTANT!! <<< DO NOT edit this method OR call it in your code!
     */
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
