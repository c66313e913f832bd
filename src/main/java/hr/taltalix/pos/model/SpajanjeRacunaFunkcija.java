/*
 * Merges several open racuni of a kasa into one. isEnabled requires that input is allowed on the
 * kasa, the controller allows work, the izradaRacunaAkcija permission is granted, open-racuni mode
 * is on and restricted-orders mode is off. execute checks that the argument racuni share one
 * cjenik and that none is a predracun, then opens a two-pane dialog. The left pane lists
 * candidates, taken from the arguments or, if there are none, from controller.getRacuniZaSpajanje.
 * The right pane holds the picked racuni. A commit with at least two racuni calls spojiRacune,
 * which runs the spajanjeRacunaProcessor bean, makes the merged racun current and prints.
 * izvuciStavke shows the items of a single racun in a separate dialog. izradaRacunaAkcija and the
 * application context must be set before isEnabled is called.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.SpajanjeRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.SpajanjeRacunaFunkcijaArguments;
import hr.taltalix.pos.ui.LeftRightRacun;
import hr.taltalix.pos.ui.PopisStavakaRacuna;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpajanjeRacunaFunkcija
        extends
            Funkcija<SpajanjeRacunaFunkcijaArguments, SpajanjeRacunaFunkcijaArgumentsBuilder>
        implements
            ApplicationContextAware {

    /**
     * Its name is the permission key passed to findCanDo, so isEnabled needs it injected first.
     */
    private AkcijaKase izradaRacunaAkcija;

    private KagApplication application;

    /**
     * Built with 3 and used only for stavka quantities in the item dialog.
     */
    private final DecimalFormat kolicinaFormat = TextFormatter
            .getCurrencyFormat(3);

    /**
     * Built with 2 and used for amounts in both the racun table and the item table.
     */
    private final DecimalFormat currencyFormat = TextFormatter
            .getCurrencyFormat(2);

    private ApplicationContext applicationContext;

    private StavkaService stavkaService;

    private PrintNarudzbaController printNarudzbaController;

    public SpajanjeRacunaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    public boolean isEnabled(final RacuniController controller) {
        if (null == controller) {
            return false;
        }
        Kasa kasa = controller.getKasa();
        // Merging is refused while restricted-orders mode is active; _isEnabled does not include
        // this check.
        boolean ograniceneNarudzbeMode = application.isOgraniceneNarudzbeMode();
        boolean enabled = kasa.isDozvoljenUnos()
                && controller.isDozvoljenRad()
                && controller.findCanDo(izradaRacunaAkcija.getName())
                && controller.isOtvoreniRacuniMode()
                && kasa.isDozvoljenUnos()
                && !ograniceneNarudzbeMode;
        return enabled;
    }

    public boolean _isEnabled(final RacuniController controller, Kasa kasa) {
        if (null == controller) {
            return false;
        }

        // Same chain as isEnabled without the restricted-orders check, and it uses the kasa given
        // by the caller instead of the controller's kasa.
        boolean enabled = kasa.isDozvoljenUnos()
                && controller.isDozvoljenRad()
                && controller.findCanDo(izradaRacunaAkcija.getName())
                && controller.isOtvoreniRacuniMode()
                && kasa.isDozvoljenUnos();
        return enabled;
    }

    /**
     * Every racun in the arguments is compared against the first cjenikId found; no list (a menu
     * call), an empty or single-element list passes. If the first racun has a null cjenikId, the
     * next racun becomes the reference.
     */
    private boolean isAllSameCjenik() {
        Long cjenikId = null;
        for (Racun racun : getRacuniArgumenata()) {
            if (null == cjenikId) {
                cjenikId = racun.getCjenikId();
            } else if (!cjenikId.equals(racun.getCjenikId())) {
                return false;
            }
        }
        return true;
    }

    private boolean checkForPredracun() {
        // Returns false as soon as any argument racun is a predracun; an empty or absent list
        // passes.
        for (Racun racun : getRacuniArgumenata()) {
            if (racun.isPredracun()) {
                return false;
            }
        }
        return true;
    }

    private Collection<Racun> getRacuniArgumenata() {
        Collection<Racun> racuni = getFunctionArguments().getRacuni();
        // A null list becomes an empty one, so both validation loops run zero times for a menu
        // call.
        return null == racuni ? Collections.<Racun>emptyList() : racuni;
    }

    public void execute(final RacuniController controller)
            throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE,
                    "error.nijeMoguceIzvrsitiFunkciju");
        }
        // These two checks apply only to racuni supplied in the arguments; racuni loaded later
        // from the controller are limited only by canAdd in the dialog.
        if (!isAllSameCjenik()) {
            throw new UserException(BUNDLE, "error.spajanje.razlicitiCjenici");
        }
        if (!checkForPredracun()) {
            throw new UserException(BUNDLE, "error.spajanje.predracun");
        }

        final String[] cols = new String[]{
            BUNDLE.getString("label.narudzba"),
            BUNDLE.getString("label.stol"),
            BUNDLE.getString("label.cjenik"),
            BUNDLE.getString("label.iznos")};
        // Cells are matched by comparing header text, not by index, so the headers can be
        // reordered without changing this mapping. An index past the headers yields an empty
        // string.
        final DynamicTableModel.ObjectToRow racunToRow = (rowObject, col) -> {
            if (col >= cols.length) {
                return "";
            }
            Racun racun = (Racun) rowObject;
            if (BUNDLE.getString("label.narudzba").equals(cols[col])) {
                return racun.getRedniBrojNarudzbe();
            }
            if (BUNDLE.getString("label.stol").equals(cols[col])) {
                return racun.getStol();
            }
            if (BUNDLE.getString("label.cjenik").equals(cols[col])) {
                String cjenikNaziv = racun.getCjenikNaziv();
                // A racun without a cjenik name shows an empty cell instead of the text null.
                return null != cjenikNaziv ? cjenikNaziv : "";
            }
            if (BUNDLE.getString("label.iznos").equals(cols[col])) {
                return currencyFormat.format(racun.getTotal());
            }
            return null;
        };
        final TableCellRenderer tableCellRenderer = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
                // The renderer component is shared by every cell, so alignment is reset to CENTER
                // on each call. Without the reset, the RIGHT setting from the amount column would
                // carry over into other cells.
                setHorizontalAlignment(SwingConstants.CENTER);
                if (column < cols.length) {
                    if (BUNDLE.getString("label.iznos").equals(cols[column])) {
                        setHorizontalAlignment(SwingConstants.RIGHT);
                    }
                }

                return super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);
            }

        };

        final Comparator<Racun> racuniComparator = (racun1, racun2) -> {
            int i = racun1.getRedniBrojNarudzbe().compareTo(racun2.getRedniBrojNarudzbe());
            // Integer.compare(0, i) reverses the sign of i, which sorts by order number in
            // descending order. For example, with 5 and 3, i is 1 and the result is -1, so 5 comes
            // first. The compare call also avoids the overflow that negating Integer.MIN_VALUE
            // would cause.
            return Integer.compare(0, i);
        };

        Collection<Racun> racuni = getFunctionArguments().getRacuni();
        if (racuni == null || racuni.isEmpty()) {
            // With no argument racuni, the candidates come from the controller.
            racuni = controller.getRacuniZaSpajanje();
        }
        final LeftRightRacun<Racun> leftRight = new LeftRightRacun<Racun>(
                racunToRow, cols, racuni, racuniComparator, tableCellRenderer,
                BUNDLE.getString("title.otvoreneNarudzbe"),
                BUNDLE.getString("title.narudzbeZaSpajanje")) {

            protected boolean canAdd(Object object) {
                // Without one-cjenik-per-racun mode, any racun can be added.
                if (!controller.getKasa().isJedanCjenikPoRacunu()) {
                    return true;
                }
                final Racun racun = (Racun) object;
                final Collection<Racun> rightObjects = getRightObjects();
                // The first racun on the right is the reference. If the right holds a racun with
                // cjenikId 7, only racuni with cjenikId 7 can be added; an empty right side
                // accepts anything. The reference's cjenikId must be non-null here.
                if (!rightObjects.isEmpty()) {
                    final Racun racun1 = rightObjects.iterator().next();
                    return racun1.getCjenikId().equals(racun.getCjenikId());
                }

                return true;
            }

            @Override
            protected void izvuciStavkeRacuna(Object o) {
                SpajanjeRacunaFunkcija.this.izvuciStavke(o);
            }

            @Override
            protected boolean canCommit() {
                // Merging needs at least two racuni, so commit stays unavailable with zero or one
                // on the right.
                return getRightObjects().size() > 1;
            }

            @Override
            protected boolean canCancel() {
                return true;
            }

        };

        final JDialog dialog = leftRight
                .getDialog(BUNDLE.getString("title.spajanjeRacuna"), true);
        leftRight.addCommitCancelListener(new CommitCancelListener() {
            public void onCommit(final CommitEvent e) {
                // The dialog is closed before merging. Any exception from spojiRacune, including
                // the UserException it wraps, is shown as a message dialog and does not propagate
                // out of the listener.
                dialog.dispose();
                try {
                    spojiRacune(leftRight.getRightObjects(), controller);
                } catch (final Exception e1) {
                    TouchscreenOptionDialog.showMessageDialog(e1.getMessage());
                }
            }

            public void onCancel(final CancelEvent e) {
                dialog.dispose();
            }
        });

        // The dialog is sized to the main POS window and then centered.
        UtilitiesSwing.safeSetSize(dialog, application.getPosMainWindow().getSize());
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    /**
     * Shows the valid stavke of one racun as quantity, name and amount rows; it is only a view, so
     * commit and cancel both just close the dialog.
     */
    public void izvuciStavke(Object o) {
        Racun racun = (Racun) o;
        List<Stavka> stavke = stavkaService.findValidneStavke(racun);
        final String[] columnNames = new String[]{
            BUNDLE.getString("label.kolicina"),
            BUNDLE.getString("label.naziv"),
            BUNDLE.getString("label.iznos")};
        final DynamicTableModel.ObjectToRow stavkaToRow = (rowObject, col) -> {
            if (col >= columnNames.length) {
                return "";
            }
            Stavka stavka1 = (Stavka) rowObject;
            if (BUNDLE.getString("label.kolicina").equals(columnNames[col])) {
                return kolicinaFormat
                        .format(stavka1.getKolicina());
            }
            if (BUNDLE.getString("label.naziv").equals(columnNames[col])) {
                return stavka1.getNaziv();
            }
            if (BUNDLE.getString("label.iznos").equals(columnNames[col])) {
                return currencyFormat.format(stavka1.getIznos());
            }
            return null;
        };
        final PopisStavakaRacuna<Stavka> popisStavaka = new PopisStavakaRacuna<>(
                stavkaToRow, stavke);

        // The title is the list label followed by the racun's order number.
        final JDialog dialog = popisStavaka
                .getDialog(BUNDLE.getString("title.popisStavkiNar") + " " + racun.getRedniBrojNarudzbe(), true);

        popisStavaka.addCommitCancelListener(new CommitCancelListener() {
            public void onCommit(final CommitEvent e) {
                dialog.dispose();
            }

            public void onCancel(final CancelEvent e) {
                dialog.dispose();
            }
        });

        UtilitiesSwing.safeSetSize(dialog, application.getPosMainWindow().getSize());
        UtilitiesSwing.centerOnScreen(dialog);
        // DISPOSE_ON_CLOSE makes the window close button release the dialog the same way commit
        // and cancel do.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }

    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        // Spring calls this once; the print controller and application are resolved here, and the
        // context is kept for fetching the processor bean on each merge.
        this.applicationContext = applicationContext;
        this.application = (KagApplication) applicationContext
                .getBean("kagApplication");
        this.printNarudzbaController = (PrintNarudzbaController) applicationContext
                .getBean("printNarudzbaController");
    }

    protected void spojiRacune(Collection<Racun> racuni,
                               RacuniController controller) {
        // The processor is fetched from the context on every merge rather than stored in a field.
        SpajanjeRacunaProcessor spajanjeRacunaProcessor = (SpajanjeRacunaProcessor) applicationContext
                .getBean("spajanjeRacunaProcessor");
        try {
            spajanjeRacunaProcessor.setRacuni(racuni);
            spajanjeRacunaProcessor.setKasa(controller.getKasa());
            spajanjeRacunaProcessor.setKonobar(controller.getKonobar());
            spajanjeRacunaProcessor.finish();
            // The merged racun returned by the processor becomes the controller's current racun
            // before printing.
            controller.setRacun(spajanjeRacunaProcessor.getRacun(), true);

            printNarudzbaController.print(controller.getKasa(),
                    controller.getKonobar().getId());
        } catch (final ProcessorException e1) {
            // UserException is thrown here although the method declares no checked exceptions, so
            // it must be unchecked. The commit listener catches it and shows its message.
            throw new UserException(e1.getMessage(), e1);
        }
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setIzradaRacunaAkcija(AkcijaKase izradaRacunaAkcija) {
        this.izradaRacunaAkcija = izradaRacunaAkcija;
    }

    @Override
    protected SpajanjeRacunaFunkcijaArgumentsBuilder createBuilderInstance() {
        // Unlike the cjenik-change function, the builder is created with no preset option list.
        return SpajanjeRacunaFunkcijaArgumentsBuilder.getInstance();
    }
}
