/*
 * Shows a shutdown notice on the device and then closes it. activateContext opens the device,
 * shows an empty frame, prints three bundle messages separated by carriage returns at a fixed
 * cursor position, and closes the device. dispose does nothing.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.pos.orderman.OrdermanKonobar;

/**
 * Prikaz poruke o gašenju i zatvaranje orderman device-a.
 */
public class ShutdownContext extends AbstractContext {

    public ShutdownContext(OrdermanKonobar ordermanKonobar) {
        super(ordermanKonobar);
    }

    @Override
    public void activateContext() {
        OrdermanDevice orderman = getOrderman();
        // The device must be open for the frame and the touch screen printing; it is closed as the
        // last step.
        orderman.openDevice();
        OmanFrame frame = new OmanFrame();
        frame.setOrderman(orderman);
        frame.show();    
        printShutdownMessage(orderman);
        orderman.closeDevice();
    }

    @Override
    public void dispose() {
        // nema sta;
    }

    private void printShutdownMessage(OrdermanDevice orderman) {
        DeviceTouchScreen touchScreen = orderman.getTouchScreen();
        // The cursor is placed before printing so the text starts at that position.
        touchScreen.setGraphicCursorPos(5, 60);
        touchScreen.print(BUNDLE.getString("message.zavrsiliSte") + '\r'
                + BUNDLE.getString("message.sigurnoUgasiti") + '\r'
                + BUNDLE.getString("message.ovajUredjaj"));
    }
}
