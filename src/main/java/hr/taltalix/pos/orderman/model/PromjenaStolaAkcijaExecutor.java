/*
 * Moves the current order to another table. execute opens a numpad, and a valid whole-number entry
 * goes to prebaciNarudzbuNaStol, which runs DODAJ_NARUDZBU_STOLU and then UVIJETNI_ISPIS_NARUDZBI,
 * and then opens the order screen for the bill's table. If either step throws UserException, an
 * authorisation frame asks for another waiter's code instead. authorize hands the bill to that
 * waiter, reloads the bill by id and gives it the table through the setStolProcessor bean. After
 * that attempt, whether it worked or not, the screen goes back to the order list for the
 * controller's table filter.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.event.OmanNumpadEvent;
import hr.taltalix.orderman.framework.event.OmanNumpadListener;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanNumpad;
import hr.taltalix.pos.AuthorizationException;
import hr.taltalix.pos.SecurityController;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.SetStolProcessor;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.ui.AutorisationFrame;
import hr.taltalix.pos.orderman.ui.ProgressMessage;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PromjenaStolaAkcijaExecutor extends AbstractAkcijaExecutor {

    /**
     * Used only in the authorisation frame's catch block, to log a failed transfer.
     */
    private static final Log LOG = LogFactory
        .getLog(PromjenaStolaAkcijaExecutor.class);

    /**
     * Returns as soon as the numpad is shown; the rest of the work happens in the listener when
     * the numpad closes.
     */
    @Override
    public void execute(final OrdermanKonobar ordermanKonobar,
            final OrdermanRacuniController racuniController,
            final AbstractContext context, final Akcija akcija,
            AkcijaExecutorContext aec) {
        final OmanNumpad numpad = new OmanNumpad(10,
            BUNDLE.getString("button.odaberiteStol"));
        final OrdermanDevice orderman = ordermanKonobar.getOrdermanDevice();
        numpad.setOrderman(orderman);
        // Every path through the listener disposes the numpad and calls enableTouch before it
        // returns.
        numpad.addOmanNumpadListener(new OmanNumpadListener() {

            @Override
            public void onNumpadSelection(OmanNumpadEvent event) {
                // Only an OK close with a non-null selection goes on; a cancel or a null selection
                // falls through to the plain close further down.
                if (event.getCloseReason() == OmanNumpad.CLOSE_REASON_OK
                        && event.getNumpadSelection() != null) {
                    // This repeats the outer test, so inside the outer branch the block always
                    // runs and the return below follows it.
                    if (event.getCloseReason() == OmanNumpad.CLOSE_REASON_OK) {
                        BigDecimal numpadValue = null;
                        try {
                            // The parsed value serves only as a validity check and is not passed
                            // on. A parse exception closes the numpad with no message, and a null
                            // result shows the invalid-input message.
                            numpadValue = TextFormatter
                                .currency2BigDecimal(event
                                    .getNumpadSelection());
                        } catch (Exception ex) {
                            numpad.dispose();
                            enableTouch(orderman);
                            return;
                        }
                        if (numpadValue == null) {
                            OmanMessageBox.showMessage(orderman,
                                BUNDLE.getString("message.neispravanUnos"));
                        } else {
                            // Integer.valueOf takes the raw text, not the parsed value. Text with
                            // a decimal part shows the invalid-input message.
                            try {
                                prebaciNarudzbuNaStol(context, Integer
                                    .valueOf(event.getNumpadSelection()),
                                    ordermanKonobar, racuniController);
                            } catch (NumberFormatException ex) {
                                OmanMessageBox.showMessage(orderman,
                                    BUNDLE.getString("message.neispravanUnos"));
                            }
                        }
                        // Reached after either the invalid-input message or the transfer attempt
                        // has finished.
                        numpad.dispose();
                        enableTouch(orderman);
                    }
                    return;
                }
                numpad.dispose();
                enableTouch(orderman);
            }
        });
        numpad.show();
    }

    /**
     * Shows a progress message, then asks the controller to add the order to table brojStola, then
     * runs UVIJETNI_ISPIS_NARUDZBI. A UserException from either function, or from building the new
     * context, switches to the authorisation path with the same table number.
     */
    private void prebaciNarudzbuNaStol(AbstractContext context,
            Integer brojStola, OrdermanKonobar konobar,
            OrdermanRacuniController racuniController) {
        try {
            ProgressMessage.progressMessage(konobar, BUNDLE
                .getString("message.prebacujemNarNaStol"));
            racuniController.executeFunkcija(OmanFunkcija.DODAJ_NARUDZBU_STOLU,
                brojStola);

            racuniController
                .executeFunkcija("UVIJETNI_ISPIS_NARUDZBI");
            // Reached only when both controller functions succeeded.
            createNarudzbaContext(context, konobar, racuniController);
        } catch (UserException e) {
            // neuspjelo prebacivanje - prebacivanje uz autorizaciju konobara
            prebaciNarudzbuNaTudjiStol(context, brojStola, racuniController,
                konobar);
        } finally {
            // Also runs on the fallback path, after the authorisation frame has been shown.
            // authorize shows its own progress message later.
            ProgressMessage.stopProgress(konobar, false);
        }
    }

    /**
     * Reads the bill the controller holds now, narrows the table filter to that bill's table and
     * sets the bill again with flag true. It then opens a NarudzbaContext whose follow-up context
     * is the order list for that same table.
     */
    private void createNarudzbaContext(AbstractContext context,
            OrdermanKonobar konobar, OrdermanRacuniController racuniController) {
        Racun racun = racuniController.getRacun();
        racuniController.setStolFilter(new BasicStol(racun.getStol()));
        racuniController.setRacun(racun, true);
        NarudzbaContext narudzbaContext = new NarudzbaContext(konobar,
            createNarudzbaZaStolContext(konobar, racun));
        context.newContext(narudzbaContext);
    }

    /**
     * Kreira NarudzbeZaStolContext za stol zadanog računa.
     */
    private Context createNarudzbaZaStolContext(OrdermanKonobar konobar,
            Racun racun) {
        NarudzbeZaStolContext nzsc = new NarudzbeZaStolContext(konobar);
        nzsc.setStol(new BasicStol(racun.getStol()));
        return nzsc;
    }

    /**
     * Metoda otvara formu za šifru konobara; nakon autorizacije
     * račun se prebacuje na zadani stol.
     */
    private void prebaciNarudzbuNaTudjiStol(AbstractContext context,
            Integer brojStola, OrdermanRacuniController racuniController,
            OrdermanKonobar konobar) {
        // Only builds and shows the frame; the transfer itself happens in the frame's authorize
        // override.
        AutorisationFrame authFrame = createAutorisationFrame(context,
            racuniController, konobar, brojStola);
        authFrame.show();
    }

    /**
     * Kreira i vraća AutorisationFrame
     */
    private AutorisationFrame createAutorisationFrame(
            final AbstractContext context,
            final OrdermanRacuniController racuniController,
            final OrdermanKonobar ordermanKonobar,
            final Integer brojStola) {
        // Anonymous frame that keeps the context, controller, waiter and target table so that
        // authorize can finish the move.
        return new AutorisationFrame(ordermanKonobar.getOrdermanDevice()) {

            @Override
            public void authorize(String sifra) throws AuthorizationException {
                SecurityController securityController = ordermanKonobar.getKasaController()
                                                                      .getSecurityController();

                try {
                    // Looks up the waiter who owns the entered code; a null result means no such
                    // waiter.
                    Konobar konobar = securityController.getKonobar(sifra,
                            (true));

                    // Both IllegalArgumentExceptions here, like any other exception in this block,
                    // end in the catch below, which logs the error and shows its message text.
                    if (konobar == null) {
                        throw new IllegalArgumentException(BUNDLE
                            .getString("error.konobarNePostoji"));
                    }

                    // The entered code must belong to a different Konobar object than the
                    // logged-in waiter's, so an order cannot be handed to the same waiter.
                    if (konobar == ordermanKonobar.getKonobar()) {
                        throw new IllegalArgumentException(BUNDLE
                            .getString("error.narudzba.nijeMogucePrebaciti"));
                    }
                    ProgressMessage.progressMessage(ordermanKonobar,
                        BUNDLE.getString("message.prebacujemNar"));

                    // The bill is read before the transfer, because the transfer function needs it
                    // as an argument.
                    Racun racun = racuniController.getRacun();

                    // Hands the bill from the logged-in waiter to the one identified by the
                    // entered code.
                    racuniController.executeFunkcija(OmanFunkcija.PREBACI_NARUDZBU_NA_KONOBARA,
                        ordermanKonobar.getKonobar(), sifra, racun);

                    // The bill is fetched again by its id through the bill service, not reused
                    // from before the transfer, and it is put on table brojStola under the newly
                    // authorised waiter.
                    dodajStolu(racuniController, ordermanKonobar, konobar,
                        ordermanKonobar.getServiceProvider().getRacunService()
                                       .findById(racun.getId()),
                        new BasicStol(brojStola));
                    // The progress message is stopped on the success path and again in the catch,
                    // so it ends whichever way the block exits.
                    ProgressMessage.stopProgress(ordermanKonobar, false);
                } catch (Exception e) {
                    ProgressMessage.stopProgress(ordermanKonobar, false);
                    LOG.error(e.getMessage(), e);
                    OmanMessageBox.showMessage(orderman, e.getMessage());
                } finally {
                    // Runs on success and on failure alike: the frame closes and the screen
                    // returns to the order list for the controller's current table filter.
                    dispose();
                    createNarudzbeZaStolContext(context, ordermanKonobar,
                        racuniController);
                }
            }
        };
    }

    /**
     * Fills a setStolProcessor bean from the Spring application context with the register, the
     * waiter, the bill, the register's date and the table, and then calls finish. All five setters
     * run before finish. The method is protected, so subclasses can change how the table is
     * assigned.
     */
    protected void dodajStolu(OrdermanRacuniController racuniController,
            OrdermanKonobar ordermanKonobar, Konobar konobar, Racun racun,
            BasicStol stol) {
        SetStolProcessor stolProcessor = (SetStolProcessor) ordermanKonobar
            .getKasaController().getApplicationContext()
            .getBean("setStolProcessor");

        stolProcessor.setKasa(racuniController.getKasa());
        stolProcessor.setKonobar(konobar);
        stolProcessor.setRacun(racun);
        stolProcessor.setDatum(racuniController.getKasa().getDatum());
        stolProcessor.setStol(stol);
        stolProcessor.finish();
    }

    /**
     * Takes the table from the controller's stol filter, not from a bill, so it still works when
     * no transfer happened.
     */
    private void createNarudzbeZaStolContext(AbstractContext context,
            OrdermanKonobar ordermanKonobar,
            OrdermanRacuniController racuniController) {
        NarudzbeZaStolContext narudzbaZaStolContext = new NarudzbeZaStolContext(
            ordermanKonobar);

        narudzbaZaStolContext.setStol(racuniController.getStolFilter());
        context.newContext(narudzbaZaStolContext);
    }

}
