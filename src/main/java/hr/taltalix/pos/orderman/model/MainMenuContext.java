/*
 * Runs the main menu by building a MainMenuFrame whose callbacks send each menu choice to a new
 * context or a controller call. Tapping a table opens the table's orders when this waiter may use
 * it and it is already open. Otherwise it starts a new bill after checks on the default price list
 * and on permission, asking for a guest count when the register requires one. Other choices change
 * the payment type of a closed bill, pick a price list or printer, send a message, merge or list
 * orders, log out, or run actions through an AkcijaExecutor bean. Outcomes that end in a message,
 * or that close the printer list, turn the touch screen back on.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.event.OmanDeviceListCancelledEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListItemSelectedEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListListener;
import hr.taltalix.orderman.framework.event.OmanNumpadEvent;
import hr.taltalix.orderman.framework.event.OmanNumpadListener;
import hr.taltalix.orderman.framework.gui.OmanDeviceList;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanNumpad;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.ui.MainMenuFrame;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MainMenuContext extends AbstractContext {

    final static Log LOG = LogFactory.getLog(MainMenuContext.class);

    private MainMenuFrame menuFrame;

    AkcijaExecutor akcijaExecutor;

    public MainMenuContext(final OrdermanKonobar ordermanKonobar) {
        super(ordermanKonobar);

        // The executor is looked up once per menu instance by the bean name "akcijaExecutor". A
        // bean of another type fails the cast here, in the constructor.
        akcijaExecutor = (AkcijaExecutor) ordermanKonobar.getKasaController().getApplicationContext()
                .getBean("akcijaExecutor");

    }

    private void initGui() {
        final OrdermanRacuniController controller = getController();

        menuFrame = new MainMenuFrame(ordermanKonobar, ordermanKonobar.getPoruke()) {

            @Override
            protected void stolSelected(int stolId) {

                final BasicStol stol = new BasicStol(stolId);
                final OrdermanDevice orderman = getOrderman();
                
                // Only a table that is open but holds none of this waiter's open bills is refused.
                if (!isStolFree(stol)) {
                    OmanMessageBox.showMessage(orderman, AbstractContext.BUNDLE.getString("message.stolNijeSlobodan"));
                    enableTouch();
                    return;
                }

                // An open table that passed the check above goes to its list of orders instead of
                // getting a new bill.
                if (controller.isStolOtvoren(stol)) {
                    NarudzbeZaStolContext context = new NarudzbeZaStolContext(ordermanKonobar);
                    context.setStol(stol);
                    MainMenuContext.this.newContext(context);

                } else {
                    // Without a default price list the waiter cannot start a bill, so the process
                    // stops here with a message.
                    if (null == ordermanKonobar.getDefaultCjenik()) {
                        OmanMessageBox.showMessage(orderman, AbstractContext.BUNDLE.getString("message.konobarNemaDozvoljeniCjenik"));
                        enableTouch();
                        return;
                    }

                    // A new bill is an open one, whatever mode the last screen left (a payment
                    // change leaves closed bills), as the table and list screens also ensure.
                    if (!controller.isOtvoreniRacuniMode()) {
                        controller.setOtvoreniRacuniMode();
                    }
                    if (controller.canExecuteFunkcija(OmanFunkcija.NOVI_RACUN)) {
                        // When the register requires a guest count it is asked for on a numpad.
                        // Otherwise the bill is created with 1 guest.
                        if (controller.getKasa().isObavezanUnosBrojaGostiju()) {
                            unosBrojaGostiju(stol);
                        } else {
                            noviRacun(stol, 1);
                        }
                    } else {
                        OmanMessageBox.showMessage(orderman, AbstractContext.BUNDLE.getString("message.racun.neMoguNapraviti"));
                        enableTouch();
                    }
                }

            }

            // Sets the table filter on the controller before createRacun, then opens an order
            // context that is given this menu.
            final void noviRacun(final BasicStol stol, Integer brojGostiju) {
                final OrdermanRacuniController controller = MainMenuContext.this.getController();
                
                controller.setStolFilter(stol);
                controller.createRacun(brojGostiju);

                final NarudzbaContext context = new NarudzbaContext(ordermanKonobar, MainMenuContext.this);
                MainMenuContext.this.newContext(context);
            }

            private void unosBrojaGostiju(final BasicStol stol) {
                final OmanNumpad numpad = new OmanNumpad(5, AbstractContext.BUNDLE.getString("button.brojGostiju"));
                numpad.setOrderman(orderman);
                numpad.addOmanNumpadListener(new OmanNumpadListener() {
                    @Override
                    public void onNumpadSelection(final OmanNumpadEvent event) {

                        event.getSource().dispose();

                        // Unlike the bill-copy numpad, cancelling or empty input here shows that
                        // the guest count is mandatory, and no bill is created.
                        if (okPressed(event) && !nothingEntered(event)) {
                            try {
                                // There is no range check here. For example, "4" creates a bill
                                // for 4 guests, and "0" is also accepted and passed to createRacun
                                // as is.
                                final Integer brojGostiju = Integer.valueOf(event.getNumpadSelection());
                                LOG.debug("Broj gostiju selected: " + brojGostiju);
                                noviRacun(stol, brojGostiju);
                            } catch (NumberFormatException e) {
                                OmanMessageBox.showMessage(orderman, AbstractContext.BUNDLE.getString("message.nepravilanUnos"));
                                enableTouch();
                            }
                        } else {
                            OmanMessageBox.showMessage(orderman, AbstractContext.BUNDLE.getString("message.unosBrGostijuObavezan"));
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

            @Override
            protected void brojRacunaSelected(final OrdermanDevice device, final int brojRacuna) {
                // A null result means this bill number cannot have its payment type changed, so
                // the menu stays open with a message.
                Racun racunZaPromjenuNaplate = MainMenuContext.this.getController()
                        .getRacunZaPromjenuNaplate(brojRacuna);

                if (null == racunZaPromjenuNaplate) {
                    OmanMessageBox.showMessage(device,
                            AbstractContext.BUNDLE.getString("message.naplata.nijeMogucePromijeniti"));
                    enableTouch();
                } else {
                    // The bill must be set before newContext, because the new context's
                    // activateContext reads it.
                    IzborVrsteNaplatePromjenaContext context = new IzborVrsteNaplatePromjenaContext(ordermanKonobar);
                    context.setRacun(racunZaPromjenuNaplate);

                    MainMenuContext.this.newContext(context);
                }

            }

            private void enableTouch() {
                orderman.getTouchScreen().setTouchEnabled(true);
            }

            @Override
            protected void odjava() {
                ordermanKonobar.shutdown();
            }

            @Override
            protected void odabirDefaultCjenika() {
                ChangeCjenikContext context = new ChangeCjenikContext(ordermanKonobar);
                context.setCjenici(controller.getCjenici());
                MainMenuContext.this.newContext(context);
            }

            @Override
            protected void promjenaVrsteNaplate() {
                PromjenaVrsteNaplateContext context = new PromjenaVrsteNaplateContext(ordermanKonobar);
                MainMenuContext.this.newContext(context);
            }

            @Override
            protected void odabirDefaultPrintera() {
                final List<String> printeri = new ArrayList<String>();
                // Only a device whose "type" hardware option is "MAX" gets the belt printer entry.
                // On any other device the list is empty.
                if (ordermanKonobar.getOrdermanDevice().getHardwareOption("type").equals("MAX")) {
                    printeri.add("BeltPrinter");
                }
                final OmanDeviceList<String> printerList = new OmanDeviceList<String>();
                printerList.setOrderman(orderman);
                printerList.setCaption(AbstractContext.BUNDLE.getString("title.printeri"));
                printerList.setFilename("PRNT");
                printerList.setData(printeri);
                printerList.upload();
                printerList.addListListener(new OmanDeviceListListener<String>() {
                    @Override
                    public void onListItemSelected(OmanDeviceListItemSelectedEvent<String> event) {
                        // The first selected item becomes the default printer name.
                        ordermanKonobar.setDefaultPrinterName(event.getItems().get(0));
                        finish(event.getSource());
                    }

                    @Override
                    public void onListCancelled(OmanDeviceListCancelledEvent<String> event) {
                        finish(event.getSource());
                    }

                    // The listener removes itself and turns touch back on, both when an item is
                    // selected and when the list is cancelled.
                    private void finish(OmanDeviceList<String> list) {
                        list.removeListListener(this);
                        list.getOrderman().getTouchScreen().setTouchEnabled(true);
                    }
                });
                printerList.show();
            }

            @Override
            protected void poruka(final String tekst) {
                controller.executeFunkcija(OmanFunkcija.ISPIS_PORUKE, tekst);
            }

            @Override
            protected void executeFunkcija(Funkcija funkcija) {
                // The function is passed to the controller by its name, not as an object.
                ordermanKonobar.getOrdermanRacuniController().executeFunkcija(funkcija.getName());
            }

            @Override
            protected void spajanjeNarudzba() {
                // Merging needs at least two of this waiter's open bills. For example, a count of
                // 1 shows a message, while 2 opens the merge screen.
                if (ordermanKonobar.getKasaController().countOtvoreniRacuni(ordermanKonobar.getKonobar()) <= 1) {
                    OmanMessageBox.showMessage(orderman, AbstractContext.BUNDLE
                            .getString("message.narudzba.nemaDovoljnoZaSpajanje"));
                    enableTouch();
                } else {
                    final SpajanjeNarudzbiContext context = new SpajanjeNarudzbiContext(ordermanKonobar);
                    MainMenuContext.this.newContext(context);
                }
            }

            @Override
            protected void listaNarudzbi() {
                final ListaNarudzbiContext context = new ListaNarudzbiContext(ordermanKonobar);
                MainMenuContext.this.newContext(context);
            }

            @Override
            protected void execute(final OrdermanRacuniController controller, final Akcija akcija,
                    final AkcijaExecutorContext context) {

                // This menu is passed as the calling context, and the executor gets the same
                // konobar and controller the frame was given.
                akcijaExecutor.execute(ordermanKonobar, controller, MainMenuContext.this, akcija, context);
            }
        };
    }

    @Override
    public void activateContext() {
        if (ordermanKonobar == null) {
            throw new IllegalArgumentException("ordermanKonobar = null");
        }

        // Any earlier frame is disposed and cleared before a new one is built and shown.
        dispose();
        initGui();
        menuFrame.show();
    }

    @Override
    public void dispose() {
        if (menuFrame != null) {
            menuFrame.dispose();
        }

        menuFrame = null;
    }

    /**
     * A table is free when it is not open, or when this waiter has at least one open bill on it.
     * It is not free when it is open with only other bills on it, for example a table served only
     * by another waiter.
     */
    final boolean isStolFree(final BasicStol stol) {
        if (!ordermanKonobar.getOrdermanRacuniController().isStolOtvoren(stol)) {
            // ako je stol prazan onda je slobodan
            return true;
        }

        if (ordermanKonobar.getKasaController().getOtvoreniRacuni(
                ordermanKonobar.getOrdermanRacuniController().getKonobar(), stol).size() == 0) {
            // stol je otvoren, ali konobar na njemu nema otvorenih računa
            return false;
        }

        // konobar na stolu ima barem jedan otvoren račun
        return true;
    }

}
