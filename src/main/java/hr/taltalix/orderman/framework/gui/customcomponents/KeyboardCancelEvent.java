/*
 * The keyboard fires this event when a string ends without OK; it only narrows getSource to the
 * keyboard.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

import hr.taltalix.orderman.framework.OrdermanDevice;

public class KeyboardCancelEvent extends OmanEventObject {

    public KeyboardCancelEvent(OmanKeyboard keyboard, OrdermanDevice orderman) {
        super(keyboard, orderman);
    }

    @Override
    public OmanKeyboard getSource() {
        return (OmanKeyboard) super.getSource();
    }

}
