/*
 * Base frame that ties a waiter to his handheld device, and handles its toolbar keys and incoming
 * faxes. The constructor stores the waiter and takes its device. It then registers a toolbar
 * listener that sends the X, printer and fax keys to overridable hook methods, and installs a fax
 * listener on the waiter's bill controller. A received fax is printed as a message only when
 * printing orders is allowed. _dispose detaches the toolbar listener again.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.FaxListener;
import hr.taltalix.orderman.framework.FaxReceivedEvent;
import hr.taltalix.orderman.framework.event.OmanToolbarListener;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanToolbar;
import hr.taltalix.orderman.framework.gui.ToolbarEvent;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanApplicationServer;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;

import java.util.ResourceBundle;

/**
 * Bazni frame za sve frameove koji korisiste context.
 */

public abstract class ContextFrame extends OmanFrame {
    /**
     * Kept so that _dispose can remove the same listener instance from the device toolbar.
     */
    private OmanToolbarListener toolbarListener;

    protected OrdermanKonobar ordermanKonobar;

    private static final ResourceBundle BUNDLE = UtilitiesText
        .getResourceBundleForClass(OmanFrame.class);

    public ContextFrame(OrdermanKonobar ordermanKonobar) {
        super();
        // The waiter is required, because the device, the bill controller and the fax support are
        // all reached through it.
        if (ordermanKonobar == null) {
            throw new IllegalArgumentException("ordermanKonobar = null");
        }
        this.ordermanKonobar = ordermanKonobar;
        // Must run before initToolbar, which gets the toolbar through the inherited orderman
        // field.
        setOrderman(ordermanKonobar.getOrdermanDevice());
        initToolbar();
        initFax();
    }

    private void initFax() {
        ordermanKonobar.getOrdermanRacuniController().getFaxSupport()
            .setTargetListener(new FaxListener() {
                public void faxReceived(FaxReceivedEvent event) {
                    // Ispisi sadrzaj faxa u ispis poruka
                    OrdermanRacuniController cc = ordermanKonobar
                        .getOrdermanRacuniController();

                    // A fax is printed only if the waiter may print orders; otherwise a message is
                    // shown on the device and the fax is dropped.
                    if (!cc.canExecuteFunkcija(OmanFunkcija.ISPIS_NARUDZBI)) {
                        OmanMessageBox
                            .showMessage(
                                ordermanKonobar.getOrdermanDevice(),
                                BUNDLE.getString("message.neMoguIspisati"));
                        return;
                    }
                    
                    // The server setting picks what is printed: the fax image when graphic message
                    // entry is on, otherwise the fax text.
                    if (OrdermanApplicationServer.isUseGrafickiUnosPoruke())
                        cc.executeFunkcija(OmanFunkcija.ISPIS_PORUKE, event.getImage());
                    else
                        cc.executeFunkcija(OmanFunkcija.ISPIS_PORUKE, event.getText());
                }
            });
    }

    private void initToolbar() {
        toolbarListener = new OmanToolbarListener() {
            public void toolbarKeyPressed(ToolbarEvent e) {
                if (e.getKey() == ToolbarEvent.X_BUTTON) {
                    xPressed();
                } else if (e.getKey() == ToolbarEvent.PRINTER_BUTTON) {
                    printerPressed();
                } else if (e.getKey() == ToolbarEvent.FAX_BUTTON) {
                    faxPressed();
                }
            }
        };

        OmanToolbar toolbar = orderman.getToolbar();
        toolbar.addToolbarListener(toolbarListener);
        toolbar.turnOn();
    }

    /**
     * Hooks for the toolbar keys; they do nothing by default, so a subclass overrides only the
     * keys it uses.
     */
    protected void xPressed() {

    }

    protected void printerPressed() {

    }

    protected void faxPressed() {

    }

    protected void _dispose() {
        super._dispose();
        orderman.getToolbar().removeToolbarListener(toolbarListener);
    }

}
