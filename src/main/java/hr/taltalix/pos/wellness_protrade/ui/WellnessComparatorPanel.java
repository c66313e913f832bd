/*
 * Builds a touch-sized Swing commit/cancel panel with two tables: the lines of the controller's
 * receipt on the left, and the card's wellness charge lines on the right with the card's current
 * debt below them. The constructor creates the components in $$$setupUI$$$, fills them from the
 * controller in initialize, then places mainPanel into this panel. That order is required because
 * each step uses fields the previous one created. A confirmed click on the decrease button hands
 * the selected wellness row to the controller and may grow totalIznosaZaSmanjiti, and fireCommit
 * later passes that total to controller.snimiStanje.
 */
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
import hr.taltalix.pos.wellness_protrade.model.WellnesComparatorController;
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
import java.util.List;
import java.util.prefs.Preferences;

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
 * Lets the operator lower quantities of wellness charge lines for a card next to the last receipt.
 * It totals the debt reduction that is handed to the controller on commit.
 */
public class WellnessComparatorPanel extends PosCommitCancelPanel {
    /**
     * Left-hand table with the receipt lines. Its model is built locally in setRacunTable and is
     * not kept in a field.
     */
    private JTable racunTable;
    private JPanel mainPanel;
    private JTable wellnessTable;
    /**
     * Supplies the receipt, card number, both row lists and the debt client, and receives every
     * quantity decrease and the final total. The constructor guarantees it is non-null.
     */
    private final WellnesComparatorController controller;
    private JLabel brojRacunaLabel;
    private JLabel brojKarticeLabel;
    /**
     * Created lazily by getButtonsPanel. It stays null until the first call to that method.
     */
    private JPanel buttonsPanel;
    /**
     * One renderer instance is reused for every cell, so alignment is set on every call. Otherwise
     * a previous cell's alignment would carry over. Only BigDecimal and Integer values are
     * right-aligned; values already formatted to String stay left-aligned.
     */
    private DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            // The base call applies selection colours and the value's default text. The branches
            // below only replace the text for BigDecimal and set alignment.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof BigDecimal) {
                // BigDecimal cells get currency formatting with 3 decimals, replacing the plain
                // toString text set by the base call.
                setText(TextFormatter.getCurrency((BigDecimal) value, 3));
                setHorizontalAlignment(SwingConstants.RIGHT);
            } else if (value instanceof Integer) {
                setHorizontalAlignment(SwingConstants.RIGHT);
            } else {
                setHorizontalAlignment(SwingConstants.LEFT);
            }
            return this;
        }
    };
    private JPanel detailPanel;
    private JLabel datumRacunaLabel;
    private JButton decreaseArtikalKolicinaButton;
    private JLabel dugLabel;
    private JLabel dugSmanjivanjeLabel;
    /**
     * Model of the wellness table only, assigned in setWellnessTable. The button handler reads the
     * selected row object from it.
     */
    private DynamicTableModel<WellnessCheckStavka> model;
    /**
     * Running sum of unit prices of confirmed decreases on listed article codes. It only grows
     * until commit.
     */
    private BigDecimal totalIznosaZaSmanjiti = BigDecimal.ZERO;
    /**
     * Article codes whose confirmed decrease adds to the debt reduction. Must be non-null by the
     * time a decrease is confirmed, because contains is called on it.
     */
    List<String> increaseDebtArtikli;

    /**
     * A null controller is rejected with IllegalArgumentException. The code-list argument is
     * stored without a check.
     */
    public WellnessComparatorPanel(WellnesComparatorController controller, List<String> increaseDebtArtikli) {
        // Must run first: it creates every component that initialize() configures.
        $$$setupUI$$$();
        // Stored before the controller check, so it is set even when construction then fails.
        this.increaseDebtArtikli = increaseDebtArtikli;
        if (null == controller) throw new IllegalArgumentException("WellnesComparatorController == null");
        this.controller = controller;

        // The controller is checked before this because every initializer reads from it.
        initialize();
        // Must follow initialize only in the sense that mainPanel already exists; it adds that
        // panel to this one.
        layoutComponents();

    }

    /**
     * Runs once, from the constructor, so each listener and model is installed exactly once. The
     * debt lookup happens here, so the debt shown is the value at the moment the panel opens.
     */
    private void initialize() {
        setBrojRacunaLabel();
        setDatumRacunaLabel();
        setRacunTable();
        setBrojKarticeLabel();
        // At this point the total is still zero, so the reduction label stays empty.
        updateDugovanjeLabel();
        updateDugovanjeSmanjivanjeLabel();
        setWellnessTable();
        // Runs after the label setters above, so any label it reaches keeps its family and style
        // but ends at size 12.
        setLabelFontSize();
        setArtikalKolicinaButton();
    }

    /**
     * Wires the only action on this panel. The listener captures the fields, so it always acts on
     * the current model and running total.
     */
    private void setArtikalKolicinaButton() {
        Preferences prefs = WellnessStorageListener.PREFS;
        // The button is enabled unconditionally. A missing selection is only detected after the
        // operator confirms.
        decreaseArtikalKolicinaButton.setEnabled(true);

        decreaseArtikalKolicinaButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    String message = "Želite li smanjiti količinu artikla?";
                    int result = TouchscreenOptionDialog.showConfirmationDialog
                            (ErrorManager.getParentWindow(), message);
                    // Only result 1 counts as confirmation; any other answer does nothing.
                    if (TouchscreenOptionDialog.YES == result) {
                        if (wellnessTable.getSelectedRow() == -1) {
                            // Thrown and caught below, so the message is shown in a dialog, not
                            // propagated.
                            throw new PluginException("\nMorate odabrati artikal");
                        }
                        // The view row index is used directly as the model index. This matches
                        // rows only while the table has no row sorter, and none is set here.
                        WellnessCheckStavka stavka = model.getValueAt(wellnessTable.getSelectedRow());
                        System.out.println("Obradjujem: " + stavka.getArtikal().getNaziv()
                                + " " + stavka.getCijena());
                        // The controller changes the quantity on this same row object. The total
                        // below is updated only if this call returns without throwing.
                        controller.smanjiKolicinuOdabranogArtikla(stavka);

                        // Each confirmed click adds the unit price once. Two clicks on a 5.00
                        // article add 10.00. Articles not in the list change quantity without
                        // touching the total.
                        if (increaseDebtArtikli.contains(stavka.getSifraArtikla())) {
                            System.out.println("Dodano za smanjiti dug " + stavka.getCijena());
                            // BigDecimal is immutable, so the sum is reassigned. With prices 5.00
                            // and 2.50 the total becomes 7.50, keeping the larger scale of the
                            // two.
                            totalIznosaZaSmanjiti = totalIznosaZaSmanjiti.add(stavka.getCijena());
                            // Refreshes the reduction label right away. Because the total has just
                            // grown past zero for a positive price, the label text is replaced.
                            updateDugovanjeSmanjivanjeLabel();
                            // A zero price only produces a log line; the total is unchanged.
                            if (stavka.getCijena().compareTo(BigDecimal.ZERO) == 0) {
                                System.out.println("Artikal " + stavka.getSifraArtikla() + "ima cijenu " + stavka.getCijena());
                            }
                        }

                        // The row object changed in place, so the table is only repainted.
                        wellnessTable.repaint();
                    }
                } catch (PluginException e1) {
                    // Both the missing-selection case and any PluginException from the controller
                    // end here. The error prefix is joined directly to the message, so the
                    // selection message starts on a new line.
                    TouchscreenOptionDialog.showMessageDialog(ErrorManager.getParentWindow(), "Greška:"
                            + e1.getMessage());
                }

            }
        });
    }


    @Override
    protected void fireCommit() {
        super.fireCommit();
        // Runs after the base commit and passes the total of all confirmed reductions since the
        // panel opened.
        controller.snimiStanje(this.totalIznosaZaSmanjiti);
    }


    /**
     * Keeps each label's font name and style and changes only its size.
     */
    private void setLabelFontSize() {
        // Only direct children of detailPanel are visited, not labels inside nested panels.
        for (Component cmp : detailPanel.getComponents()) {
            if (cmp instanceof JLabel) {
                JLabel label = (JLabel) cmp;
                Font font = label.getFont();
                label.setFont(new Font(font.getName(), font.getStyle(), 12));
            }
        }
    }

    /**
     * Reads the receipt once from the controller. Later changes to the receipt are not reflected
     * in the label.
     */
    private void setBrojRacunaLabel() {
        Integer brojRacuna = controller.getRacun().getRedniBrojRacuna();
        // A missing receipt number shows as an empty label.
        this.brojRacunaLabel.setText(null != brojRacuna ? brojRacuna.toString() : "");
        Font font = brojRacunaLabel.getFont();
        brojRacunaLabel.setFont(new Font(font.getName(), Font.BOLD, 14));
    }

    private void setDatumRacunaLabel() {
        // The date text comes from TextFormatter, and the label uses the same bold 14-point font
        // as the other header labels.
        datumRacunaLabel.setText(TextFormatter.getDate(controller.getRacun().getDatum()));
        Font font = datumRacunaLabel.getFont();
        datumRacunaLabel.setFont(new Font(font.getName(), Font.BOLD, 14));
    }

    private void setRacunTable() {
        final Font font = racunTable.getFont();
        // A 15-point font and 50-pixel rows make the rows large enough to tap. The same values are
        // used for the wellness table.
        final Font newFont = new Font(font.getName(), racunTable.getFont().getStyle(), 15);
        racunTable.setFont(newFont);
        racunTable.setRowHeight(50);
        racunTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        racunTable.setDefaultRenderer(Object.class, defaultRenderer);
        ((JViewport) racunTable.getParent()).setBackground(racunTable.getBackground());
        DynamicTableModel.ObjectToRow<Stavka> otr = new DynamicTableModel.ObjectToRow<Stavka>() {
            @Override
            public Object getValue(Stavka stavka, int columnIndex) {
                // Column indexes follow the header array {"Kol", "Naziv"}; any other index yields
                // null.
                if (columnIndex == 0) return stavka.getKolicina();
                else if (columnIndex == 1) return stavka.getNaziv();
                return null;
            }
        };

        // This local model shadows the field of the same name, so the button handler never sees
        // receipt rows.
        final DynamicTableModel<Stavka> model = new DynamicTableModel<Stavka>(controller.getStavke(), new String[]{"Kol", "Naziv"}, otr);
        try {
            // InterruptedException from starting the model is rethrown unchecked.
            model.start();
        } catch (InterruptedException e) {
            throw ExceptionUtils.wrap(e);
        }
        racunTable.setModel(model);
        // Only the quantity column is sized; the name column takes the remaining width.
        adjustColumnWidth(racunTable, 0, "000,000");
    }

    /**
     * A null card number shows as an empty label, the same way a missing receipt number does.
     */
    private void setBrojKarticeLabel() {
        String brojKartice = controller.getBrojKartice();
        this.brojKarticeLabel.setText(null != brojKartice ? brojKartice.toString() : "");
        Font font = brojKarticeLabel.getFont();
        brojKarticeLabel.setFont(new Font(font.getName(), Font.BOLD, 14));
    }

    private void updateDugovanjeLabel() {
        String brojKartice = controller.getBrojKartice();
        try {
            // The card number is passed as is, even if it is null. Any failure in the lookup or
            // the parsing lands in the catch below.
            String dugovanje = controller.getGatWriterClient().getDebt(brojKartice);
            // The debt arrives in hundredths of the currency unit. "12345" becomes 12345.00 and
            // then 123.45 after the exact division by 100.
            BigDecimal currentDebt = new BigDecimal(dugovanje).setScale(2, BigDecimal.ROUND_HALF_UP);
            // Division by 100 always terminates, so the divide call without rounding cannot throw
            // ArithmeticException here.
            BigDecimal currentDebtInKunas = currentDebt.divide(new BigDecimal(100));
            dugLabel.setText(currentDebtInKunas.toString());
        } catch (Exception e) {
            // On failure the label shows the exception text instead of an amount. A null message
            // leaves the label empty.
            dugLabel.setText(e.getMessage());
        }
        Font font = dugLabel.getFont();
        // The bold font is applied on both the success and the error path.
        dugLabel.setFont(new Font(font.getName(), Font.BOLD, 14));
    }

    private void updateDugovanjeSmanjivanjeLabel() {
        // The text is updated only when the total is above zero; otherwise the label keeps its
        // previous text.
        if (BigDecimal.ZERO.compareTo(totalIznosaZaSmanjiti) == -1) {
            // Called after each counted decrease. With a running total of 12.50 the label reads "
            // Smanji dug za: 12.50".
            dugSmanjivanjeLabel.setText(" Smanji dug za: " + totalIznosaZaSmanjiti.toString());
        }
        Font font = dugSmanjivanjeLabel.getFont();
        dugSmanjivanjeLabel.setFont(new Font(font.getName(), Font.BOLD, 14));
    }

    /**
     * Assigns the model field used by the decrease button, so this must run before any click is
     * handled.
     */
    private void setWellnessTable() {
        final Font font = wellnessTable.getFont();
        final Font newFont = new Font(font.getName(), wellnessTable.getFont().getStyle(), 15);
        wellnessTable.setFont(newFont);
        wellnessTable.setRowHeight(50);
        wellnessTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        wellnessTable.setDefaultRenderer(Object.class, defaultRenderer);
        ((JViewport) wellnessTable.getParent()).setBackground(wellnessTable.getBackground());
        DynamicTableModel.ObjectToRow<WellnessCheckStavka> otr = new DynamicTableModel.ObjectToRow<WellnessCheckStavka>() {
            @Override
            public Object getValue(WellnessCheckStavka stavka, int columnIndex) {
                // Columns follow {"Šifra", "Naziv", "Kol", "Cijena"}. Quantity uses 3 decimals;
                // the last column is price times quantity with 2 decimals. For example, 2.50 × 3
                // shows 7.50. Both are Strings, so the renderer left-aligns them.
                if (columnIndex == 0) return stavka.getSifraArtikla();
                else if (columnIndex == 1) return stavka.getNazivArtikla();
                else if (columnIndex == 2) return TextFormatter.getCurrency(stavka.getKolicina(), 3);
                else if (columnIndex == 3)
                    return TextFormatter.getCurrency(stavka.getCijena().multiply(stavka.getKolicina()), 2);
                return null;
            }
        };
        // Rows come from controller.getWellnessTrosakStavke(). The button later changes these same
        // objects in place through the controller.
        this.model = new DynamicTableModel<WellnessCheckStavka>(controller.getWellnessTrosakStavke(),
                new String[]{"Šifra", "Naziv", "Kol", "Cijena"}, otr);
        try {
            this.model.start();
        } catch (InterruptedException e) {
            throw ExceptionUtils.wrap(e);
        }
        wellnessTable.setModel(this.model);
        // The sample strings give the expected widest text for the code, quantity and amount
        // columns.
        adjustColumnWidth(wellnessTable, 0, "000000");
        adjustColumnWidth(wellnessTable, 2, "000,000");
        adjustColumnWidth(wellnessTable, 3, "00.000,00");

    }

    /**
     * TableUtil receives the sample text for the given column index.
     */
    private void adjustColumnWidth(final JTable table, final int col, final String sample) {
        // Deferred to the event queue so it runs after the model has been set. The row count is
        // checked when the task runs, and an empty table is left with default widths.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The row count is read when the task runs on the event thread, so a table still
                // empty at that point keeps its default widths.
                if (table.getModel().getRowCount() > 0)
                    TableUtil.adjustColumnWidth(table, col, sample);
            }
        });
    }

    /**
     * Places the designer-built mainPanel inside this panel, which is the component the base class
     * shows.
     */
    private void layoutComponents() {
        // mainPanel fills the whole panel in both directions.
        this.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;

        // mainPanel is the only child of this panel. The button bar comes separately from
        // getButtonsPanel.
        this.add(mainPanel, gbc);
    }

    /**
     * Always returns true, so commit is never blocked by this panel.
     */
    @Override
    protected boolean canCommit() {
        // Commit and cancel are always allowed; nothing is validated before saving.
        return true;
    }

    @Override
    protected boolean canCancel() {
        // Cancel is always allowed. Cancelling never calls snimiStanje, so the accumulated total
        // is not passed on.
        return true;
    }

    /**
     * Returns the same JPanel instance on every call after the first.
     */
    @Override
    protected JPanel getButtonsPanel() {
        // Built lazily and only once. The field is assigned before layoutButtonsPanel, which calls
        // back into this method and gets the same panel instead of recursing.
        if (null != buttonsPanel) return buttonsPanel;
        buttonsPanel = new JPanel();
        layoutButtonsPanel();
        return buttonsPanel;
    }

    private void layoutButtonsPanel() {
        // Gets the field already assigned by getButtonsPanel. It does not create a second panel.
        final JPanel panel = getButtonsPanel();
        // Trailing flow alignment keeps OK and Cancel together at the end edge of the bar.
        panel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        // OK and Cancel come from the base class, in that order.
        panel.add(getOkButton());
        panel.add(getCancelButton());
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // Creates every component field that initialize later reads. Running initialize before
        // this would hit null fields.
        mainPanel = new JPanel();
        // Column 0 holds the receipt number, date and receipt table (rows 1-3). Column 1 holds the
        // card number, wellness table, a spacer and the debt details.
        mainPanel.setLayout(new GridLayoutManager(4, 2, new Insets(5, 5, 5, 5), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        // Three cells: the receipt number box, the date box and a growing spacer that pushes both
        // boxes to the start.
        panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(3, 3, 3, 3), -1, -1, false, false));
        // The Dimension argument is the minimum size: 100 pixels wide, with -1 leaving the height
        // unset.
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(100, -1), null, null));
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Broj računa", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        brojRacunaLabel = new JLabel();
        brojRacunaLabel.setText("");
        brojRacunaLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        panel2.add(brojRacunaLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 1, new Insets(3, 3, 3, 3), -1, -1, false, false));
        panel1.add(panel3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(100, -1), null, null));
        panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Datum računa", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        datumRacunaLabel = new JLabel();
        datumRacunaLabel.setText("");
        datumRacunaLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        panel3.add(datumRacunaLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        // Spans rows 1 to 3, so the receipt table is as tall as the wellness table, spacer and
        // details combined.
        mainPanel.add(scrollPane1, new GridConstraints(1, 0, 3, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        scrollPane1.setBorder(BorderFactory.createTitledBorder(null, "Posljednji račun", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        racunTable = new JTable();
        racunTable.setShowHorizontalLines(false);
        racunTable.setShowVerticalLines(false);
        scrollPane1.setViewportView(racunTable);
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // Header for the right column: the card number box followed by a spacer.
        mainPanel.add(panel4, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(1, 1, new Insets(3, 3, 3, 3), -1, -1, false, false));
        panel4.add(panel5, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(100, -1), null, null));
        panel5.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Broj kartice", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        brojKarticeLabel = new JLabel();
        brojKarticeLabel.setText("");
        brojKarticeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        panel5.add(brojKarticeLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        panel4.add(spacer2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JScrollPane scrollPane2 = new JScrollPane();
        // Only row 1 of column 1 holds the wellness table, leaving rows 2 and 3 for the spacer and
        // the details.
        mainPanel.add(scrollPane2, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        scrollPane2.setBorder(BorderFactory.createTitledBorder(null, "Dozvoljeni trošak", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        wellnessTable = new JTable();
        wellnessTable.setShowHorizontalLines(false);
        wellnessTable.setShowVerticalLines(false);
        scrollPane2.setViewportView(wellnessTable);
        detailPanel = new JPanel();
        detailPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // Row 0 holds the debt labels, row 1 the decrease button.
        mainPanel.add(detailPanel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        decreaseArtikalKolicinaButton = new JButton();
        decreaseArtikalKolicinaButton.setText("Smanji količinu odabranog artikla");
        // Preferred size 100 by 50 with a fixed vertical policy keeps the button at a 50-pixel
        // touch height while it stretches horizontally.
        detailPanel.add(decreaseArtikalKolicinaButton, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, 50), null));
        final JPanel panel6 = new JPanel();
        // Four cells: the debt caption, the debt amount, the reduction text and a trailing spacer.
        panel6.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        detailPanel.add(panel6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Dugovanje:");
        panel6.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        dugLabel = new JLabel();
        // "--" stays visible only until updateDugovanjeLabel replaces it, with either the amount
        // or an error text.
        dugLabel.setText("--");
        panel6.add(dugLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer3 = new Spacer();
        panel6.add(spacer3, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        dugSmanjivanjeLabel = new JLabel();
        // Starts empty and stays empty until the first counted decrease gives a total above zero.
        dugSmanjivanjeLabel.setText("");
        panel6.add(dugSmanjivanjeLabel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer4 = new Spacer();
        // Takes the vertical slack in column 1, so the details block sits at the bottom below the
        // wellness table.
        mainPanel.add(spacer4, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns mainPanel, not this panel, so the base class's buttons are not part of the
        // returned component.
        return mainPanel;
    }
}
