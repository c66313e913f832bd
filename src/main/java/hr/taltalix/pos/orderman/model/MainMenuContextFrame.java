/*
 * Handles the main-menu actions of an Orderman handheld for a logged-in konobar. Each overridden
 * callback either refuses with a message box and re-enables touch, or builds the next screen's
 * context and passes it to mainMenuContext.newContext. Choosing a stol is the main path. A stol
 * that is not free is refused, and an open stol leads to its list of narudzbe. Otherwise a new
 * racun is made once the konobar has a default cjenik, the controller is in open-racuni mode and
 * NOVI_RACUN is allowed. When the kasa requires it, a numpad first asks for the guest count.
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
import java.util.Collection;
import java.util.List;

class MainMenuContextFrame extends MainMenuFrame {

    /**
     * Used for the mode and permission checks in stolSelected and for cjenici and messages;
     * noviRacun and brojRacunaSelected go through mainMenuContext.getController() instead.
     */
    final OrdermanRacuniController controller;

    final MainMenuContext mainMenuContext;

    MainMenuContextFrame(MainMenuContext mainMenuContext, OrdermanKonobar ordermanKonobar, Collection allStolovi,
            OrdermanRacuniController controller) {
        super(ordermanKonobar, allStolovi);
        this.mainMenuContext = mainMenuContext;
        this.controller = controller;
    }

    /**
     * The order of checks decides the outcome. The free-stol check runs first, so a stol that is
     * not free is refused even when it is open. The cjenik check runs only for a new racun, so an
     * open stol can still be opened without a default cjenik.
     */
    protected void stolSelected(int ordermanStol) {
        BasicStol selectedStol = new BasicStol(ordermanStol);
        OrdermanDevice orderman = getOrderman();
        if (mainMenuContext.isStolFree(selectedStol) == false) {
            OmanMessageBox.showMessage(orderman, "Stol nije slobodan za rad.");
            enableTouch();
            return;
        }
        // An open stol goes straight to its list of narudzbe, and none of the checks below apply
        // to it.
        if (controller.isStolOtvoren(selectedStol)) {
            NarudzbeZaStolContext ctx = new NarudzbeZaStolContext(ordermanKonobar);
            ctx.setStol(selectedStol);
            mainMenuContext.newContext(ctx);
            return;
        }

        if (ordermanKonobar.getDefaultCjenik() == null) {
            OmanMessageBox.showMessage(orderman, "Ovaj konobar nema niti jedan dozvoljeni cjenik za rad.");
            enableTouch();
            return;
        }
        // A new racun is an open one, whatever mode the last screen left (a payment change leaves
        // closed racuni).
        if (controller.isOtvoreniRacuniMode() == false) {
            controller.setOtvoreniRacuniMode();
        }
        // Without a required guest count the racun is made for one guest.
        if (controller.canExecuteFunkcija(OmanFunkcija.NOVI_RACUN)) {
            if (controller.getKasa().isObavezanUnosBrojaGostiju()) {
                unosBrojaGostiju(selectedStol);
            } else {
                noviRacun(selectedStol, 1);
            }
        } else {
            OmanMessageBox.showMessage(orderman, "Ne mogu napraviti racun.");
            enableTouch();
        }
    }

    /**
     * Also called from the numpad listener once a valid guest count is read. The stol filter is
     * set before createRacun, then NarudzbaContext takes over, built with mainMenuContext.
     */
    final void noviRacun(BasicStol stol, Integer numberGuests) {
        OrdermanRacuniController ctrl = mainMenuContext.getController();
        ctrl.setStolFilter(stol);
        ctrl.createRacun(numberGuests);
        NarudzbaContext ctx = new NarudzbaContext(ordermanKonobar, mainMenuContext);
        mainMenuContext.newContext(ctx);
    }

    /**
     * Nothing is created until the numpad closes, so the racun is made in the listener callback
     * and not here.
     */
    private void unosBrojaGostiju(final BasicStol stol) {
        OmanNumpad numpad = new OmanNumpad(5, "Broj gostiju");
        numpad.setOrderman(orderman);
        numpad.addOmanNumpadListener(new OmanNumpadListener() {

            public void onNumpadSelection(OmanNumpadEvent event) {
                // The numpad is disposed first, so it closes on every path below.
                event.getSource().dispose();
                // Cancelling the numpad or closing it empty refuses the racun, and the screen
                // stays on the main menu.
                if (okPressed(event) == false || nothingEntered(event) == true) {
                    OmanMessageBox.showMessage(orderman, "Unos broja gostiju je obavezan!");
                    enableTouch();
                    return;
                }
                try {
                    // The entered text is parsed as a whole number; for example "12" gives
                    // noviRacun(stol, 12). Text that is not a number is caught below and no racun
                    // is made.
                    Integer numberGuests = Integer.valueOf(event.getNumpadSelection());
                    MainMenuContext.LOG.debug("Broj gostiju selected: " + numberGuests);
                    noviRacun(stol, numberGuests);
                } catch (NumberFormatException e) {
                    OmanMessageBox.showMessage(orderman, "Nepravilan unos: molim unesite cijeli broj.");
                    enableTouch();
                }

            }

            private boolean nothingEntered(OmanNumpadEvent event) {
                return event.getNumpadSelection() == null;
            }

            private boolean okPressed(OmanNumpadEvent event) {
                return event.getCloseReason() == OmanNumpad.CLOSE_REASON_OK;
            }

            // Re-enables touch on the device of the enclosing frame.
            private void enableTouch() {
                orderman.getTouchScreen().setTouchEnabled(true);
            }
        });
        numpad.show();
    }

    /**
     * A null racun from getRacunZaPromjenuNaplate for that number means its payment method cannot
     * be changed. Otherwise the racun is handed to IzborVrsteNaplatePromjenaContext.
     */
    protected void brojRacunaSelected(final OrdermanDevice orderman, int ordermanBrojRacuna) {
        Racun racun = mainMenuContext.getController().getRacunZaPromjenuNaplate(ordermanBrojRacuna);
        if (null == racun) {
            OmanMessageBox.showMessage(orderman, "Nije moguce promijeniti sredstvo placanja.");
            enableTouch();
        } else {
            IzborVrsteNaplatePromjenaContext ctx = new IzborVrsteNaplatePromjenaContext(ordermanKonobar);
            ctx.setRacun(racun);
            mainMenuContext.newContext(ctx);
        }
    }

    private void enableTouch() {
        orderman.getTouchScreen().setTouchEnabled(true);
    }

    protected void odjava() {
        // Logging out shuts down this konobar's session.
        ordermanKonobar.shutdown();
    }

    protected void odabirDefaultCjenika() {
        ChangeCjenikContext ctx = new ChangeCjenikContext(ordermanKonobar);
        // The cjenici offered on the next screen come from this frame's controller.
        ctx.setCjenici(controller.getCjenici());
        mainMenuContext.newContext(ctx);
    }

    protected void promjenaVrsteNaplate() {
        PromjenaVrsteNaplateContext ctx = new PromjenaVrsteNaplateContext(ordermanKonobar);
        mainMenuContext.newContext(ctx);
    }

    /**
     * The printer list holds "BeltPrinter" only when the device's "type" hardware option equals
     * "MAX". In any other case an empty list is uploaded and shown.
     */
    protected void odabirDefaultPrintera() {
        java.util.List printers = new ArrayList();
        if (ordermanKonobar.getOrdermanDevice().getHardwareOption("type").equals("MAX"))
            printers.add("BeltPrinter");
            
        OmanDeviceList list = new OmanDeviceList();
        list.setOrderman(orderman);
        list.setCaption("Printeri");
        list.setFilename("PRNT");
        list.setData(printers);
        // The data is uploaded before the listener is added and before show.
        list.upload();
        list.addListListener(new OmanDeviceListListener() {

            public void onListItemSelected(OmanDeviceListItemSelectedEvent event) {
                // The list is disposed first, so it closes in both cases.
                event.getSource().dispose();
                // The selected item, one of the printer names uploaded above, becomes the default
                // printer.
                String deviceName = (String) event.getItems().get(0);
                // The chosen name is stored as the konobar's default printer and echoed in a
                // message box.
                ordermanKonobar.setDefaultPrinterName(deviceName);
                OmanMessageBox.showMessage(orderman, deviceName);
                enableTouch();
            }

            // Cancelling only closes the list and leaves the default printer as it was.
            public void onListCancelled(OmanDeviceListCancelledEvent event) {
                event.getSource().dispose();
                enableTouch();
            }
        });
        list.show();
    }

    protected void poruka(String poruka) {
        // The text is passed as the argument of the ISPIS_PORUKE funkcija.
        controller.executeFunkcija(OmanFunkcija.ISPIS_PORUKE, poruka);
    }

    protected void executeFunkcija(Funkcija funkcija) {
        // Runs the funkcija by name through the konobar's own racuni controller.
        ordermanKonobar.getOrdermanRacuniController().executeFunkcija(funkcija.getName());
    }

    protected void spajanjeNarudzba() {
        // Merging needs at least two open racuni for this konobar, so a count of 0 or 1 is refused
        // before the merge screen opens.
        if (ordermanKonobar.getKasaController().countOtvoreniRacuni(ordermanKonobar.getKonobar()) <= 1) {
            OmanMessageBox.showMessage(orderman, "Nema dovoljno narudzbi za spajanje.");
            enableTouch();
            return;
        }

        SpajanjeNarudzbiContext ctx = new SpajanjeNarudzbiContext(ordermanKonobar);
        mainMenuContext.newContext(ctx);
    }

    protected void listaNarudzbi() {
        ListaNarudzbiContext ctx = new ListaNarudzbiContext(ordermanKonobar);
        mainMenuContext.newContext(ctx);
    }

    protected void execute(OrdermanRacuniController controller, Akcija akcija, AkcijaExecutorContext ctx) {
        // Hands the akcija to the main-menu context's executor, together with this konobar and
        // that context.
        mainMenuContext.akcijaExecutor.execute(ordermanKonobar, controller, mainMenuContext, akcija, ctx);
    }
}
