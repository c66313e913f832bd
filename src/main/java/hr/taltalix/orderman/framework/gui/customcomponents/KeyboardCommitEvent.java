/*
 * Carries the text a keyboard gathered when its input was committed, along with the keyboard as
 * source and the device the text came from.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

import hr.taltalix.orderman.framework.OrdermanDevice;

public class KeyboardCommitEvent extends OmanEventObject {
    private final String commitedString;

    public KeyboardCommitEvent(OmanKeyboard keyboard, OrdermanDevice orderman, String commitedString) {
        super(keyboard, orderman);
        this.commitedString = commitedString;
    }

    @Override
    public OmanKeyboard getSource() {
        return (OmanKeyboard) super.getSource();
    }

    public String getCommitedString() {
        return commitedString;
    }

}
