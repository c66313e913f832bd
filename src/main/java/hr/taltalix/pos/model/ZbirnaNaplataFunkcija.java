/*
 * Lets the cashier pick several open orders that share one price list and pay them on one payment
 * screen, then books each order on its own. isEnabled decides whether the action is offered from
 * till, permission and mode checks. execute opens a two-list chooser, RacuniLeftRight. Its commit
 * builds a combined Racun from the chosen orders' totals and items and opens PozivNaplata. When
 * that screen commits, each chosen order gets its own share of every payment entry through
 * getNaplate and getPopust and is booked with doNaplata. Orders that fail with UserException are
 * gathered and reported in one message.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.ui.LeftRightRacun;
import hr.taltalix.pos.ui.PopisStavakaRacuna;
import hr.taltalix.pos.ui.PozivNaplata;
import hr.taltalix.pos.ui.naplata.NaplataPluginPanel;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.table.DefaultTableCellRenderer;

import org.springframework.context.ApplicationContextAware;

public abstract class ZbirnaNaplataFunkcija extends NaplataFunkcija implements ApplicationContextAware {

    /**
     * Action whose permission isEnabled checks by name; it must be set through the setter before
     * isEnabled runs, since the name is read without a null check.
     */
    private AkcijaKase radNaKasiAkcija;
    /**
     * Shows item quantities with three decimals in the item preview; currencyFormat below shows
     * item amounts with two.
     */
    private final DecimalFormat kolicinaFormat = TextFormatter.getCurrencyFormat(3);
    private final DecimalFormat currencyFormat = TextFormatter.getCurrencyFormat(2);
    private AkcijaKase naplataAkcija;
    /**
     * Used to look up price lists, both for the payment screen and for the chooser's canAdd check.
     */
    CjenikService cjenikService;

    protected ZbirnaNaplataFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        // A null controller turns the action off before any of its members are used.
        if (controller == null) {
            return false;
        }
        Konobar konobar = controller.getKonobar();
        Kasa kasa = controller.getKasa();
        // Conditions are joined with short-circuit &&, so the service queries in
        // containsRacuniZaNaplatu and canChooseAllRacuni run only after the cheaper flag and
        // permission checks pass.
        return kasa.isDozvoljenUnos() &&
                controller.findCanDo(radNaKasiAkcija.getName()) &&
                !kasa.isZabranjenRadSOtvorenimRacunima() &&
                controller.findCanDo(naplataAkcija.getName()) &&
                controller.isOtvoreniRacuniMode() &&
                containsRacuniZaNaplatu(controller) &&
                canChooseAllRacuni(konobar, controller) &&
                !application.isAnyPMSEnabled()
                && !application.isVanjskiSustavStarted()
                && controller.isDozvoljenRad();
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {

        // Only orders with a non-zero amount that are not prepaid are offered in the left list.
        final RacuniLeftRight rlr = new RacuniLeftRight(getRacuniZaNaplatu(controller));
        final JDialog dialog = rlr.getDialog(BUNDLE.getString("title.zbirnaNaplata"), true);
        rlr.addCommitCancelListener(new CommitCancelListener<Object>() {

            @Override
            public void onCommit(CommitEvent<Object> event) {
                // The chooser's listener is removed and its dialog disposed before the payment
                // screen opens.
                destroyDialog();
                Collection<Racun> racuni = rlr.getRightObjects();
                List<NaplataPluginPanel> pluginPanels = new LinkedList<>();
                // Synthetic order used only to feed the payment screen; it carries the summed
                // total of the chosen orders and the current waiter's id.
                Racun racun = new Racun();
                List<Stavka> stavke = new LinkedList<>();
                for (Racun racun1 : rlr.getRightObjects()) {
                    List<Stavka> tempStavke = getStavkaService().findByRacun(racun1);
                    // Recomputes the amounts of each chosen order from its items before its total
                    // is added to the combined total.
                    racunIznosCalculator.calculate(racun1, tempStavke);
                    stavke.addAll(getStavkaService().findByRacun(racun1));
                    racun.setTotal(racun.getTotal().add(racun1.getTotal()));
                    racun.setKonobarId(controller.getKonobar().getId());
                }
                // Takes the price list of the first chosen order; canAdd lets only orders with the
                // same price list id into the right list, and canCommit makes sure the list is not
                // empty here.
                Cjenik cjenik = cjenikService.findById(racuni.iterator().next().getCjenikId());
                PozivNaplata pn = PozivNaplata.getPozivNaplata(application, racunIznosCalculator,
                        racun, stavke, cjenik, controller.canChangePopust(), getCijena(racuni),
                        pluginPanels, false, controller, false, false, stavkaPrepaidIznosCalculator, controller.getNarudzbaGosta(racun));
                pn.addCommitCancelListener(new CommitCancelListener<Object>() {

                    @Override
                    public void onCommit(CommitEvent<Object> event) {
                        // Failures are gathered instead of thrown, so one failed order does not
                        // stop the rest from being booked.
                        Set<Racun> neuspjesnoNaplaceniRacuni = new HashSet<>();
                        for (Racun racun : racuni) {
                            naplatiRacun(racun, pn, racuni, neuspjesnoNaplaceniRacuni);
                        }

                        if (!neuspjesnoNaplaceniRacuni.isEmpty()) {
                            showErrorMessage(neuspjesnoNaplaceniRacuni);
                        }
                    }

                    @Override
                    public void onCancel(CancelEvent event) {
                    }
                });

                UtilitiesSwing.safeSetSize(pn, 1280, 1024);
                UtilitiesSwing.centerOnScreen(pn);
                pn.setVisible(true);
            }

            // Builds a separate payment record for one order from every payment entry of the
            // combined screen. The guest count uses integer division, so 5 guests over 2 orders
            // gives 2 each. The total is the order's own total, the discount is its prorated
            // share, and rate and detail values are copied unchanged. Fresh NaplataRacuna and
            // DetaljNaplate objects are made for each order, so no two orders share payment
            // records.
            private List<NaplataDataHolder> getNaplate(Racun racun, PozivNaplata pn, Collection<Racun> racuni) {
                List<NaplataDataHolder> naplataRacunaList = new ArrayList<>();
                List<NaplataDataHolder> naplataSvihRacuna = pn.getNaplataDataHolders();
                for (NaplataDataHolder naplataDataHolder : naplataSvihRacuna) {
                    NaplataRacuna naplata = naplataDataHolder.getNaplataRacuna();
                    NaplataRacuna naplataRacuna = new NaplataRacuna();
                    naplataRacuna.setBrojGostiju(naplata.getBrojGostiju() / racuni.size());
                    naplataRacuna.setTotal(racun.getTotal());
                    naplataRacuna.setIznosPopust(getPopust(racun, naplata));
                    naplataRacuna.setStopaPopust(naplata.getStopaPopust());

                    for (DetaljNaplate detaljNaplate : naplata.getDetalji()) {
                        DetaljNaplate dn = new DetaljNaplate();
                        dn.setNaplataRacuna(naplataRacuna);
                        dn.setNaziv(detaljNaplate.getNaziv());
                        dn.setVrijednost(detaljNaplate.getVrijednost());
                        naplataRacuna.addDetalj(dn);
                    }
                    NaplataDataHolder dataHolder = new NaplataDataHolder(naplataRacuna, naplataDataHolder.getVrstaNaplate());
                    naplataRacunaList.add(dataHolder);
                }
                return naplataRacunaList;
            }

            // Prorates the discount by the order's share of the combined total: 10.00 off a
            // combined 40.00 gives an order of 30.00 a discount of 10.00/40.00 × 30.00 = 7.50. The
            // 20-digit intermediate scale keeps the ratio exact enough before rounding to cents.
            // Each share is rounded on its own, so 10.00 over three orders of 10.00 gives 3.33
            // each, 9.99 in all.
            private BigDecimal getPopust(Racun racun, NaplataRacuna naplataSvihRacuna) {
                BigDecimal ukupanPopust = naplataSvihRacuna.getIznosPopust();
                // A zero discount returns early and skips the division by the combined total.
                if (BigDecimal.ZERO.compareTo(ukupanPopust) == 0) {
                    return BigDecimal.ZERO;
                } else {
                    return ukupanPopust.divide(naplataSvihRacuna.getTotal(),
                            20, BigDecimal.ROUND_HALF_UP).multiply(racun.getTotal())
                            .setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }

            // Sums the totals of the chosen orders; this sum is the amount passed to the payment
            // screen.
            private BigDecimal getCijena(Collection<Racun> racuni) {
                BigDecimal cijena = BigDecimal.ZERO;
                for (Racun racun : racuni) {
                    cijena = cijena.add(racun.getTotal());
                }
                return cijena;
            }

            // The set must not be empty, because the first order number is read without a hasNext
            // check; the caller calls this only when the set has at least one entry.
            final void showErrorMessage(Set<Racun> neuspjesnoNaplaceniRacuni) {
                StringBuilder message = new StringBuilder();
                message.append(BUNDLE.getString("message.greska.nekiRacuniNisuNaplaceni")).append("\n");
                Iterator<Racun> it = neuspjesnoNaplaceniRacuni.iterator();
                message.append(it.next().getRedniBrojNarudzbe());
                // Order numbers are joined with commas in the set's iteration order, so they are
                // not sorted.
                while (it.hasNext()) {
                    message.append(",").append(it.next().getRedniBrojNarudzbe());
                }
                TouchscreenOptionDialog.showMessageDialog(message.toString());
            }

            final void naplatiRacun(Racun racun, PozivNaplata pn, Collection<Racun> racuni,
                                    Set<Racun> neuspjesnoNaplaceniRacuni) {
                // Each order's payment split is built before the try, so the catch block can still
                // hand the intended payments to synchronization.
                List<NaplataDataHolder> naplataRacuna = getNaplate(racun, pn, racuni);
                try {
                    // Re-reads the order from storage so booking works on its current state rather
                    // than on the copy shown in the chooser.
                    racun = racunService.find(racun);
                    TerminalEft terminalData = getFunctionArguments().getTerminalData();
                    if (!racun.isRacunMishSyncronized()) {
                        sinkronizirajMishRacun(controller.getKasa(), controller.getKonobar(), racun);
                    }
                    // An order with held items is rejected through UserException, which sends it
                    // to the catch block and the failure list like any other failure.
                    if (racunService.containsHoldedStavke(racun)) {
                        throw new UserException(BUNDLE, "funkcije.error.narudzbaSadržiStavkeSOdgodenimIspisom");
                    }
                    NarudzbaGosta narudzbaGosta = controller.getNarudzbaGosta(racun);
                    // Passes whether a guest order linked to this order is already marked as paid.
                    boolean isPlacenaNarudzbaGosta = Objects.nonNull(narudzbaGosta) && narudzbaGosta.isOznakaPlaceno();
                    doNaplata(racun, terminalData, naplataRacuna, pn.getRacunPrinter(),
                            controller, controller.getKonobar(), pn.getArgumentMap(), controller.getKasa(),
                            isPlacenaNarudzbaGosta, false);
                } catch (UserException e) {
                    // Only UserException is caught here; any other exception leaves the loop in
                    // onCommit and skips the remaining orders and the error message.
                    Racun nenaplaceniRacun = racunService.find(racun);
                    if (racun.isRacunMishSyncronized()) {
                        sinkronizirajMishRacun(naplataRacuna, controller.getKasa(),
                                controller.getKonobar(), nenaplaceniRacun, controller);
                    }
                    neuspjesnoNaplaceniRacuni.add(racun);
                }
            }

            @Override
            public void onCancel(CancelEvent event) {
                destroyDialog();
            }

            // Removing the listener first means a later commit or cancel from the same chooser
            // does not reach this handler again.
            private void destroyDialog() {
                rlr.removeCommitCancelListener(this);
                dialog.dispose();
            }
        });
        UtilitiesSwing.safeSetSize(dialog, 1280, 1024);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    private List<Racun> getRacuniZaNaplatu(RacuniController controller) {
        List<Racun> list = new LinkedList<>();
        for (Racun racun : controller.getRacuni()) {
            // Zero-amount and prepaid orders are left out; the same filter serves both the chooser
            // and canChooseAllRacuni.
            if (racun.isNotZero() && !racun.isPrepaid()) {
                list.add(racun);
            }
        }
        return list;
    }

    private boolean containsRacuniZaNaplatu(RacuniController controller) {
        // In all-waiters mode the check covers the whole till; otherwise it is limited to the
        // current waiter.
        if (controller.isRacuniSvihKonobaraMode()) {
            return racunService.findContainsRacuniZaNaplatu(controller.getKasa());
        } else {
            return racunService.findContainsRacuniZaNaplatu(controller.getKasa(), controller.getKonobar());
        }
    }

    /**
     * Returns true for an empty list. It returns false as soon as the waiter may not use the price
     * list of any payable order.
     */
    private boolean canChooseAllRacuni(Konobar konobar, RacuniController controller) {
        List<Racun> racuni = getRacuniZaNaplatu(controller);
        for (Racun racun : racuni) {
            if (!getKonobarService().findCanChoose(konobar, racun.getCjenikId())) {
                return false;
            }
        }
        return true;
    }

    public void setRadNaKasiAkcija(AkcijaKase radNaKasiAkcija) {
        this.radNaKasiAkcija = radNaKasiAkcija;
    }

    @Override
    public void setNaplataAkcija(AkcijaKase naplataAkcija) {
        this.naplataAkcija = naplataAkcija;
    }

    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    /**
     * Maps an order to the four chooser columns in the same order as the headers passed in
     * RacuniLeftRight; a null total is shown as zero, and any other column index throws.
     */
    private class RacuniObjectToRow implements DynamicTableModel.ObjectToRow<Racun> {

        @Override
        public String getValue(Racun rowObject, int col) {
            switch (col) {
                case 0:
                    return rowObject.getRedniBrojNarudzbe().toString();
                case 1:
                    return rowObject.getKonobarPodaci();
                case 2:
                    return rowObject.getCjenikNaziv();
                case 3:
                    BigDecimal iznosNetto = rowObject.getTotal();
                    if (null == iznosNetto) {
                        iznosNetto = BigDecimal.ZERO;
                    }
                    return TextFormatter.getCurrency(iznosNetto, 2);
                default:
                    throw new IllegalArgumentException(BUNDLE.getString("error.krivaVrijednost"));
            }
        }
    }

    /**
     * Sorts both chooser lists by order number, ascending.
     */
    private class RacuniComparator implements Comparator<Racun> {

        @Override
        public int compare(Racun o1, Racun o2) {
            return o1.getRedniBrojNarudzbe().compareTo(o2.getRedniBrojNarudzbe());
        }
    }

    /**
     * Two-list chooser: the left list holds open orders and the right list holds the orders picked
     * for payment.
     */
    class RacuniLeftRight extends LeftRightRacun<Racun> {

        /**
         * Price-list codes that need a note, read once when the chooser is built.
         */
        private final String sifreCjenikaSaObaveznomNapomenom;

        private RacuniLeftRight(Collection<Racun> leftObjects) {
            super(new RacuniObjectToRow(),
                    new String[]{BUNDLE.getString("label.brojNarudzbe"),
                            BUNDLE.getString("label.konobar"),
                            BUNDLE.getString("label.cjenik"),
                            BUNDLE.getString("label.iznos")}, leftObjects,
                    new RacuniComparator(), new DefaultTableCellRenderer(),
                    BUNDLE.getString("title.otvoreneNarudzbe"),
                    BUNDLE.getString("title.racuniZaNaplatu"));
            sifreCjenikaSaObaveznomNapomenom = application.getKasaController().getCjeniciSObaveznomNapomenom();
        }

        @Override
        protected boolean canAdd(Object object) {
            // Refuses an order whose price list needs a note. The first pick may use any price
            // list, and after that only orders with the same price list id as the first chosen
            // order are accepted.
            Racun narudzbaToAdd = (Racun) object;
            Cjenik cjenik = cjenikService.findById(narudzbaToAdd.getCjenikId());
            boolean cjenikNeedsNapomena = ZbirnaNaplataFunkcija.this.cjenikNeedsNapomena(cjenik, narudzbaToAdd, sifreCjenikaSaObaveznomNapomenom);
            if (cjenikNeedsNapomena) {
                return false;
            }
            Collection<Racun> odabraniRacuni = getRightObjects();
            if (odabraniRacuni.isEmpty()) {
                return true;
            }
            Long cjenikId = odabraniRacuni.iterator().next().getCjenikId();
            return narudzbaToAdd.getCjenikId().equals(cjenikId);
        }

        @Override
        protected void izvuciStavkeRacuna(Object o) {
            // Opens the read-only item preview for the order the chooser passes in.
            izvuciStavke(o);
        }

        @Override
        protected boolean canCommit() {
            // Commit needs at least one chosen order; the commit handler reads the first chosen
            // order without checking.
            return !getRightObjects().isEmpty();
        }

        @Override
        protected boolean canCancel() {
            return true;
        }
    }

    /**
     * Shows the valid items of one order in a modal list. Commit and cancel both just dispose the
     * dialog, so nothing is changed.
     */
    public void izvuciStavke(Object o) {
        Racun racun = (Racun) o;
        List<Stavka> stavke = getStavkaService().findValidneStavke(racun);

        String[] columnNames = {BUNDLE.getString("label.kolicina"),
                BUNDLE.getString("label.naziv"),
                BUNDLE.getString("label.iznos")};
        // Cells are matched to header labels rather than to fixed indexes. A column index past the
        // headers gives an empty string, and a header with no matching branch gives null.
        DynamicTableModel.ObjectToRow<Stavka> stavkaToRow = (rowObject, col) -> {
            if (col >= columnNames.length) {
                return "";
            }
            Stavka stavka = rowObject;
            // Količina
            if (BUNDLE.getString("label.kolicina").equals(columnNames[col])) {
                return kolicinaFormat.format(stavka.getKolicina());
                // Naziv
            } else if (BUNDLE.getString("label.naziv").equals(columnNames[col])) {
                return stavka.getNaziv();
                // Iznos
            } else if (BUNDLE.getString("label.iznos").equals(columnNames[col])) {
                return currencyFormat.format(stavka.getIznos());
            } else {
                return null;
            }
        };
        final PopisStavakaRacuna<Stavka> popisStavaka = new PopisStavakaRacuna<>(stavkaToRow, stavke);
        final JDialog dialog = popisStavaka.getDialog(BUNDLE.getString("title.popisStavkiNar") + " " + racun.getRedniBrojNarudzbe(), true);
        popisStavaka.addCommitCancelListener(new CommitCancelListener<Object>() {

            @Override
            public void onCommit(CommitEvent<Object> event) {
                dialog.dispose();
            }

            @Override
            public void onCancel(CancelEvent event) {
                dialog.dispose();
            }
        });
        // The preview dialog takes the main window's size, while the chooser and payment screens
        // use a fixed 1280×1024.
        UtilitiesSwing.safeSetSize(dialog, this.application.getPosMainWindow().getSize());
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }
}
