/*
 * Records which of five configured scancodes occur among the inherited scancode–keycode pairs.
 * Each process() run clears the five flags and then sets the ones whose scancode it finds, so the
 * getters reflect only the most recent run.
 */
package hr.taltalix.orderman.framework;

/**
 * Flags which of five configured scancodes appear in the telegram's pairs.
 */
public class ToolbarIntrospector extends KeybStringIntrospector {

    private int x;
    private int c;
    private int printer;
    private int fax;
    private int device;

    private boolean xPressed;
    private boolean cPressed;
    private boolean printerPressed;
    private boolean faxPressed;
    private boolean devicePressed;

    public ToolbarIntrospector(final int x, final int c, final int printer, final int fax, final int device) {
        setScancodes(x, c, printer, fax, device);
    }

    @Override
    protected void process() {
        // Clearing first means a key that was found before but is absent now reads as not pressed.
        xPressed = false;
        cPressed = false;
        printerPressed = false;
        faxPressed = false;
        devicePressed = false;
        for (KeybStringIntrospector.ScancodeKeycodePair pair : scancodeKeycodePairs) {
            // The else-if chain sets at most one flag per pair. If two configured scancodes are
            // equal, for example x == c == 5, a pair with scancode 5 sets only xPressed.
            if (pair.scancode == x) {
                xPressed = true;
            } else if (pair.scancode == c) {
                cPressed = true;
            } else if (pair.scancode == printer) {
                printerPressed = true;
            } else if (pair.scancode == fax) {
                faxPressed = true;
            } else if (pair.scancode == device) {
                devicePressed = true;
            }
        }
    }

    /**
     * New scancodes leave the current flags unchanged until process() runs again.
     */
    public void setScancodes(final int x, final int c, final int printer, final int fax, final int device) {
        this.x = x;
        this.c = c;
        this.printer = printer;
        this.fax = fax;
        this.device = device;
    }

    public boolean isxPressed() {
        return xPressed;
    }

    public boolean iscPressed() {
        return cPressed;
    }

    public boolean isPrinterPressed() {
        return printerPressed;
    }

    public boolean isFaxPressed() {
        return faxPressed;
    }

    public boolean isDevicePressed() {
        return devicePressed;
    }
}
