/*
 * Asks for a bill number on a numpad and loads that bill in closed-bills mode. If the bill exists
 * and the controller allows the function, it runs the function while a progress message is shown,
 * then opens the order screen for the bill's table. The function, the processing message and the
 * failure message come from three protected methods, so a subclass can reuse the whole flow for a
 * different function. Each path that ends in a message, a cancel or empty input turns the touch
 * screen back on.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.event.OmanNumpadEvent;
import hr.taltalix.orderman.framework.event.OmanNumpadListener;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanNumpad;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.ui.ProgressMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Kopira stavke postojećeg zaključenog računa na novi račun.
 */
public class KopiranjeRacunaAkcijaExecutor extends AbstractAkcijaExecutor {

    static private final Log LOG = LogFactory.getLog(KopiranjeRacunaAkcijaExecutor.class);

    @Override
    public void execute(final OrdermanKonobar ordermanKonobar, final OrdermanRacuniController controller,
            final AbstractContext context, final Akcija akcija, final AkcijaExecutorContext executorContext) {

        final OrdermanDevice orderman = ordermanKonobar.getOrdermanDevice();

        final OmanNumpad numpad = new OmanNumpad(7, BUNDLE.getString("button.racun.broj"));
        numpad.setOrderman(orderman);
        numpad.addOmanNumpadListener(new OmanNumpadListener() {
            @Override
            public void onNumpadSelection(final OmanNumpadEvent event) {
                // The numpad is closed first, so every branch below starts with it already gone.
                event.getSource().dispose();
                // Only OK with some input goes on. Cancelling, or pressing OK with nothing
                // entered, just turns touch back on without a message.
                if (okPressed(event) && !nothingEntered(event)) {
                    try {
                        // Integer.valueOf throws NumberFormatException for text that is not a
                        // whole number or is outside int range, which leads to the invalid-input
                        // message.
                        final Integer brojRacuna = Integer.valueOf(event.getNumpadSelection());
                        LOG.debug("Broj računa selected: " + brojRacuna);
                        brojRacunaSelected(ordermanKonobar, orderman, brojRacuna);
                    } catch (NumberFormatException e) {
                        OmanMessageBox.showMessage(orderman, AbstractAkcijaExecutor.BUNDLE.getString("message.nepravilanUnos"));
                        enableTouch();
                    }
                } else {
                    enableTouch();
                }
            }

            private boolean nothingEntered(final OmanNumpadEvent event) {
                return event.getNumpadSelection() == null;
            }

            private boolean okPressed(final OmanNumpadEvent event) {
                return event.getCloseReason() == OmanNumpad.CLOSE_REASON_OK;
            }

            private void enableTouch() {
                orderman.getTouchScreen().setTouchEnabled(true);
            }
        });
        numpad.show();
    }

    private void brojRacunaSelected(final OrdermanKonobar konobar, final OrdermanDevice device,
            final Integer brojRacuna) {
        
        final OrdermanRacuniController ordermanRacuniController = konobar.getOrdermanRacuniController();
        // The controller is switched to closed-bills mode before the number is set. The bill is
        // then read back and checked rather than assumed.
        ordermanRacuniController.setZatvoreniRacuniMode();
        ordermanRacuniController.setRacun(brojRacuna);

        Racun racun = ordermanRacuniController.getRacun();
        
        // The loaded bill must be non-null and carry the entered ordinal number. For example,
        // entering 42 while the controller holds bill 41 shows the not-found message.
        if (null != racun && racun.getRedniBrojRacuna().equals(brojRacuna)) {
            // If the controller refuses the function, the subclass-specific failure message is
            // shown and nothing runs.
            if (!ordermanRacuniController.canExecuteFunkcija(getFunkcija())) {
                OmanMessageBox.showMessage(konobar.getOrdermanDevice(), getFailureMessage());
                enableTouch(device);
                return;
            }
            
            
            ProgressMessage.progressMessage(konobar, getProcessingMessage());
            ordermanRacuniController.executeFunkcija(getFunkcija());
            ProgressMessage.stopProgress(konobar, false);

            final NarudzbeZaStolContext context = new NarudzbeZaStolContext(konobar);
            
            // The table is read from the controller's bill after the function has run, not from
            // the racun captured before it.
            context.setStol( new BasicStol(ordermanRacuniController.getRacun().getStol()) );
            // prikazati narudžbu na koju su stavke kopirane
            context.newContext(new NarudzbaContext(konobar, context));

        } else {
            // The message is built as the bill-number text, a space, the entered number, a space
            // and the does-not-exist-or-cancelled text.
            OmanMessageBox.showMessage(device, BUNDLE.getString("message.racunBroj") + " " + brojRacuna + " "
                    + BUNDLE.getString("message.nePostojiIliStorniran"));
            enableTouch(device);
        }
    }

    /**
     * @return poruka koja se prikazuje tijekom izvođenja akcije
     */
    protected String getProcessingMessage() {
        return BUNDLE.getString("message.kopiram");
    }

    /**
     * @return poruka koja se prikazuje kad akciju nije moguće izvršiti
     */
    protected String getFailureMessage() {
        return BUNDLE.getString("message.racun.neMoguKopirati");
    }

    /**
     * Overriding this together with the two message methods reuses the numpad, lookup and
     * permission flow for another function.
     */
    protected OmanFunkcija getFunkcija() {
        return OmanFunkcija.KOPIRANJE_STAVKI_NA_NOVI_RACUN;
    }

}
