/*
 * Lets the waiter pick a function from a list on the Orderman device and runs it through the
 * waiter's own bill controller. execute only builds and shows the list; the work happens later in
 * the listener callbacks, when the waiter selects or cancels. A selected function is first checked
 * with canExecuteFunkcija, and refusals and errors are shown as message boxes on the same device.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.orderman.framework.event.OmanDeviceListCancelledEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListItemSelectedEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListListener;
import hr.taltalix.orderman.framework.gui.OmanDeviceList;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.IzborFunkcijeFunkcija;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.orderman.OrdermanKonobar;

public class IzborFunkcijeFunkcijaOman extends IzborFunkcijeFunkcija {

    private OrdermanKonobar ordermanKonobar;


    public IzborFunkcijeFunkcijaOman(String name) {
        super(name);
    }

    @SuppressWarnings("unchecked")
    public void execute(final RacuniController tableController) throws UserException {
        // arguments[0] must be the waiter. It is kept in a field because the list callbacks read
        // it after execute has returned.
        this.ordermanKonobar = (OrdermanKonobar)arguments[0];

        final OmanDeviceList list = new OmanDeviceList();
        list.setOrderman(ordermanKonobar.getOrdermanDevice());
        list.setFilename("FUNK");
        list.setCaption(BUNDLE.getString("title.funkcije"));
        list.addListListener(new OmanDeviceListListener<Funkcija>() {

            public void onListItemSelected(OmanDeviceListItemSelectedEvent<Funkcija> event) {
                // The list is closed before the function runs, so the function can show its own
                // screens.
                list.dispose();
                // Only the first selected item is used.
                Funkcija funkcija = event.getItems().get(0);
                // The function is checked and run by name on the waiter's controller, not on the
                // tableController passed to execute.
                if(!ordermanKonobar.getOrdermanRacuniController().canExecuteFunkcija(funkcija.getName())){
                    OmanMessageBox.showMessage(
                        ordermanKonobar.getOrdermanDevice(),
                        BUNDLE.getString("error.nijeMoguceIzvrsitiFunkciju")
                    );
                    // The waiter's context is reactivated on every path: refused, executed, failed
                    // or cancelled.
                    ordermanKonobar.activateContext();
                    return;
                }
                try {
                    ordermanKonobar.getOrdermanRacuniController().executeFunkcija(funkcija.getName());
                } catch (UserException e) {
                    // A UserException from the function is shown on the device rather than
                    // propagated out of the listener; other exceptions are not caught here.
                    OmanMessageBox.showMessage(
                        ordermanKonobar.getOrdermanDevice(),
                        e.getMessage()
                    );
                } finally {
                    ordermanKonobar.activateContext();
                }
            }


            // Cancelling runs no function and only closes the list.
            public void onListCancelled(OmanDeviceListCancelledEvent<Funkcija> event) {
                list.dispose();
                ordermanKonobar.activateContext();
            }
        });
        list.show();
    }
}
