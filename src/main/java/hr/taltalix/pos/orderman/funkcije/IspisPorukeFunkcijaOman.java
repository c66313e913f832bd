/*
 * Sends a text or image message to MjestoTroska entries chosen on the waiter's Orderman device.
 * execute stores the message in a field and shows a device list; printing happens later in the
 * listener, when items are selected. Each selected entry receives the message, a UserException is
 * shown as a message box on the device, and the list is disposed after selection or cancellation.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.event.OmanDeviceListCancelledEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListItemSelectedEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListListener;
import hr.taltalix.orderman.framework.gui.OmanDeviceList;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.IspisPorukeFunkcija;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.orderman.OrdermanKonobar;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class IspisPorukeFunkcijaOman extends IspisPorukeFunkcija{
    /**
     * Set by execute and read by the selection callback, so a later execute replaces the message
     * that an open list would print.
     */
    private Object poruka;

    public IspisPorukeFunkcijaOman (String name) {
        super(name);
    }

    public void execute(final RacuniController controller) throws UserException {
        final Object[] arguments = OmanFunctionArguments.argumentsOf(this);
        final OrdermanKonobar konobar = (OrdermanKonobar)arguments[0];
        // Argument 0 must be an OrdermanKonobar and argument 1 either a String or a BufferedImage;
        // anything else fails on the casts.
        poruka = arguments[1];

        final OmanDeviceList mjestaTroskaListy = mjestaTroskaList(konobar.getOrdermanDevice());
        mjestaTroskaListy.addListListener(new OmanDeviceListListener<MjestoTroska>(){

            public void onListItemSelected(OmanDeviceListItemSelectedEvent<MjestoTroska> event) {
                printPoruka(controller, event.getSource(), event.getItems());
            }

            public void onListCancelled(OmanDeviceListCancelledEvent<MjestoTroska> event) {
                event.getSource().dispose();
            }
        });

        mjestaTroskaListy.show();
    }

    private void printPoruka(RacuniController          controller,
                             OmanDeviceList<MjestoTroska>  mjestaTroskaList,
                             Iterable<? extends MjestoTroska> mjestaTroska) {
        try {
            if(isTextMessage()){
                for(MjestoTroska mjestoTroska: mjestaTroska ){
                    porukaText((String)poruka, mjestoTroska, controller);
                }
            }else{
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    // The image is encoded to PNG once; each entry then gets its own copy of the
                    // bytes from toByteArray.
                    ImageIO.write((BufferedImage)poruka, "png", byteArrayOutputStream);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                for(MjestoTroska mjestoTroska: mjestaTroska ){
                    porukaImage(byteArrayOutputStream.toByteArray(), mjestoTroska, controller);
                }
            }
        } catch (UserException e) {
            // A UserException ends the loop, so entries after the failing one receive nothing.
            OmanMessageBox.showMessage(mjestaTroskaList.getOrderman(), e.getMessage());
        }finally{
            // Disposing in finally closes the list whether printing succeeded or failed, including
            // on unchecked exceptions.
            mjestaTroskaList.dispose();
        }
    }

    private OmanDeviceList<MjestoTroska> mjestaTroskaList(OrdermanDevice ordermanDevice){
        OmanDeviceList mjestaTroskaListy = new OmanDeviceList();
        mjestaTroskaListy.setOrderman(ordermanDevice);
        mjestaTroskaListy.setFilename("MJTR");
        mjestaTroskaListy.setCaption(BUNDLE.getString("title.mjestaTroska"));

        return mjestaTroskaListy;
    }

    private boolean isTextMessage() {
        return poruka instanceof String;
    }


}
