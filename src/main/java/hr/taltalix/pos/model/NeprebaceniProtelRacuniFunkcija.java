/*
 * Lets the user resend bills whose payments have not yet reached the Protel PMS. execute fills the
 * left side of a two-list dialog with unsent Protel bills, and the user moves the ones to send to
 * the right side. Only bills with the same cjenik can be moved there together. On commit,
 * prebaciRacune connects to Protel and runs a PMS export processor for each unsent payment of the
 * chosen bills, collecting failure texts. The status label is then refreshed and either the
 * failures or a success message are shown. All services arrive through setters and must be set
 * before use.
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
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.NeprebaceniProtelRacuniFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NeprebaceniProtelRacuniFunkcijaArguments;
import hr.taltalix.pos.pms.PMSExportProcessorProvider;
import hr.taltalix.pos.pms.protel.client.ProtelPmsService;
import hr.taltalix.pos.ui.LeftRightRacun;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.table.DefaultTableCellRenderer;

public class NeprebaceniProtelRacuniFunkcija extends Funkcija<NeprebaceniProtelRacuniFunkcijaArguments, NeprebaceniProtelRacuniFunkcijaArgumentsBuilder> {

    /**
     * The name of this action is the permission checked in isEnabled.
     */
    private AkcijaKase radNaKasiAkcija;
    private RacunService racunService;
    private NaplataRacunaService naplataRacunaService;
    private KagApplication kagApplication;
    private PMSExportProcessorProvider pmsExportProvider;
    private ProtelPmsService protelPmsService;

    protected NeprebaceniProtelRacuniFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        if (controller == null) {
            return false;
        }
        // The checks short-circuit: the Protel parameter first, then the permission, and only then
        // the database query for unsent bills.
        return parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PROTEL)
                && controller.findCanDo(radNaKasiAkcija.getName())
                && racunService.hasNeprebaceniVanjskiSustavRacuni(controller.getKasa());
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        final RacuniLeftRight rlr = new RacuniLeftRight(getRacuniZaPrebaciti(controller));
        final JDialog dialog = rlr.getDialog(BUNDLE.getString("title.pregledNeprebacenihRcProtel"), true);
        rlr.addCommitCancelListener(new CommitCancelListener<Object>() {
            @Override
            public void onCommit(CommitEvent<Object> e) {
                final Kasa kasa = controller.getKasa();
                // Failure texts go into a HashSet, so identical texts collapse into one and the
                // list order in the message is not fixed.
                final Set<String> neuspjesnoPrebaceniRacuni = new HashSet<>();
                final Collection<Racun> racuni = rlr.getRightObjects();
                prebaciRacune(kasa, neuspjesnoPrebaceniRacuni, racuni);
                // The unsent count is taken after sending, so the label shows whether anything is
                // still waiting.
                final boolean imaNeprebacenihRc = racunService.countNeprebaceniOperaRacuni(kasa) >= 1;
                boolean isConnectionValid = false;

                try {
                    // A fresh connect supplies the connection state for the label; if it throws,
                    // the message is printed and the state stays false.
                    isConnectionValid = protelPmsService.connect(kasa);
                } catch (Exception e1) {
                    System.out.println("Greška kod prebacivanja računa: " + e1.getMessage());
                }

                kagApplication.getPosFrameWindow().refreshOperaLabel(imaNeprebacenihRc, isConnectionValid);
                // An empty failure set means every chosen payment was sent or skipped.
                if (!neuspjesnoPrebaceniRacuni.isEmpty()) {
                    showErrorMessage(neuspjesnoPrebaceniRacuni);
                } else {
                    TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.racuniUspjesnoPrebaceni");
                }
                dialog.dispose();
            }

            // Called only when the set is non-empty, so the first it.next() always has an element.
            // For example, {"12 timeout", "15 refused"} gives the header, "<br/>", "12 timeout",
            // then ",<br/>15 refused".
            private void showErrorMessage(Set<String> neuspjesnoPrebaceniRacuni) {
                final StringBuilder message = new StringBuilder();
                message.append(BUNDLE.getString("message.nekiracuniNisuPrebaceni") + "<br/>");
                final Iterator<String> it = neuspjesnoPrebaceniRacuni.iterator();
                message.append(it.next());
                while (it.hasNext()) {
                    message.append(",<br/>" + it.next());
                }
                TouchscreenOptionDialog.showMessageDialog(message.toString());
            }

            @Override
            public void onCancel(CancelEvent e) {
                // Cancel removes this listener from the dialog and then disposes the dialog.
                destroyDialog();
            }

            private void destroyDialog() {
                rlr.removeCommitCancelListener(this);
                dialog.dispose();
            }
        });
        // The dialog gets a fixed 1280x1024 size and is centred before it is shown.
        UtilitiesSwing.safeSetSize(dialog, 1280, 1024);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    private void prebaciRacune(final Kasa kasa, final Set<String> neuspjesnoPrebaceniRacuni, final Collection<Racun> racuni) {
        try {
            // If the connection fails, its message is recorded and shown, and no bill is sent at
            // all.
            protelPmsService.connect(kasa);
        } catch (Exception e) {
            neuspjesnoPrebaceniRacuni.add(e.getMessage());
            TouchscreenOptionDialog.showErrorDialog(e);
            return;
        }
        for (Racun racun : racuni) {
            try {
                final List<NaplataRacuna> naplateRacuna = naplataRacunaService.findNaplataRacunaList(racun);
                for (NaplataRacuna naplataRacuna : naplateRacuna) {
                    // Payments already marked as sent are skipped, so resending a bill touches
                    // only the rest.
                    if (naplataRacuna.isPoslanoVanjskiSustav()) {
                        continue;
                    }
                    // A payment not included in the total is treated as a Protel tip; it is only
                    // flagged as sent, with no export.
                    if (isNapojnicaZaProtel(naplataRacuna)) {
                        naplataRacuna.setPoslanoVanjskiSustav(true);
                        continue;
                    }

                    // One export processor is built per payment, with its payment type, the
                    // current Protel connection state and the offline-schema flag.
                    final PMSExportProcessor exportProcessor = pmsExportProvider.createExportProcessor(kasa, racun,
                            naplataRacuna, naplataRacunaService.findVrstaNaplate(naplataRacuna),
                            protelPmsService.isConnected(), kagApplication.isOfflineSchema());
                    // a payment read before is saved again (saveOrUpdate), not inserted as a new one
                    exportProcessor.setPonovnoSlanje(true);
                    exportProcessor.finish();
                    if (!exportProcessor.isFinishedSuccesfuly()) {
                        // A failed export is recorded as bill number plus response text, e.g. "105
                        // " followed by the PMS answer; the remaining payments still run.
                        neuspjesnoPrebaceniRacuni.add(racun.getRedniBrojRacuna().toString() + " " + exportProcessor.getAnswerResponseText());
                    }
                }
            } catch (ProcessorException e) {
                neuspjesnoPrebaceniRacuni.add(racun.getRedniBrojRacuna().toString() + " " + e.getMessage());
            }
        }
    }

    private boolean isNapojnicaZaProtel(NaplataRacuna naplataRacuna) {
        return !naplataRacuna.isIznosUkljucenUTotal() && parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PROTEL);
    }

    private Collection<Racun> getRacuniZaPrebaciti(RacuniController controller) {
        // removeIf below changes this collection in place, so the finder must return a modifiable
        // collection.
        final Collection<Racun> racuni = racunService.findNeprebaceniOperaRacuni(controller.getKasa());
        // the finder gives the unsent bills of every PMS; only those for Protel are sent here
        racuni.removeIf(racun -> ParametarKaseType.PROTEL != racun.getVanjskiSustav());
        return racuni;
    }

    /**
     * Two-list picker shown by execute: number, date, cjenik and amount columns, ordered by
     * RacuniComparator. The item button is blanked and disabled here.
     */
    private class RacuniLeftRight extends LeftRightRacun<Racun> {

        private RacuniLeftRight(Collection<Racun> leftObjects) {
            super(new RacuniObjectToRow(), new String[]{
                        BUNDLE.getString("label.brojRacuna"),
                        BUNDLE.getString("label.datum"),
                        BUNDLE.getString("label.cjenik"),
                        BUNDLE.getString("label.iznos")
                    },
                    leftObjects,
                    new RacuniComparator(),
                    new DefaultTableCellRenderer(),
                    BUNDLE.getString("label.neprebaceniRacuni"),
                    BUNDLE.getString("label.racuniZaPrebacit")
            );
            getStavkeRacunaButton().setText("");
            getStavkeRacunaButton().setEnabled(false);
        }

        @Override
        protected boolean canAdd(Object object) {
            // The first bill moved right fixes the cjenik. For example, with a cjenik 3 bill
            // already chosen, a cjenik 5 bill is refused. The candidate's cjenikId must be
            // non-null, since equals is called on it.
            final Collection<Racun> odabraniRacuni = getRightObjects();
            if (odabraniRacuni.isEmpty()) {
                return true;
            }
            final Long cjenikId = 
                    odabraniRacuni.iterator().next().getCjenikId();
            return ((Racun) object).getCjenikId().equals(cjenikId);
        }

        @Override
        protected boolean canCommit() {
            // Commit is allowed only with at least one bill chosen.
            return !getRightObjects().isEmpty();
        }

        @Override
        protected boolean canCancel() {
            return true;
        }

    }

    private static class RacuniObjectToRow implements DynamicTableModel.ObjectToRow<Racun> {

        /**
         * Maps column index to text, in the order of the header array. A null total is shown as
         * zero with two decimals, and any other column index throws.
         */
        @Override
        public String getValue(Racun rowObject, int col) {
            switch (col) {
                case 0:
                    return rowObject.getRedniBrojRacuna().toString();
                case 1:
                    return rowObject.getDatum().toString();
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

    private static class RacuniComparator implements Comparator<Racun> {

        @Override
        public int compare(Racun o1, Racun o2) {
            // Rows are ordered by order number (redniBrojNarudzbe), not by the bill number shown
            // in the first column; both bills need a non-null value.
            return o1.getRedniBrojNarudzbe().compareTo(o2.getRedniBrojNarudzbe());
        }

    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setKagApplication(KagApplication kagApplication) {
        this.kagApplication = kagApplication;
    }

    public void setRadNaKasiAkcija(AkcijaKase radNaKasiAkcija) {
        this.radNaKasiAkcija = radNaKasiAkcija;
    }

    public ParametriKaseService getParametriKaseService() {
        return parametriKaseService;
    }

    public PMSExportProcessorProvider getPmsExportProvider() {
        return pmsExportProvider;
    }

    public void setPmsExportProvider(PMSExportProcessorProvider pmsExportProvider) {
        this.pmsExportProvider = pmsExportProvider;
    }

    public void setProtelPmsService(ProtelPmsService protelPmsService) {
        this.protelPmsService = protelPmsService;
    }

    @Override
    protected NeprebaceniProtelRacuniFunkcijaArgumentsBuilder createBuilderInstance() {
        return NeprebaceniProtelRacuniFunkcijaArgumentsBuilder.getInstance();
    }

}
