/*
 * Lets the user of an order device type fax text on an on-screen keyboard and passes the result to
 * one target listener. setEnabled switches fax support on the device, and show builds the keyboard
 * on first use and displays it. A commit delivers the typed string in a FaxReceivedEvent, and a
 * cancel delivers null. setOrderman must come before setEnabled or show, since both use orderman.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.framework.gui.AbstractDisposable;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardCancelEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardCommitEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardListener;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanKeyboard;

/**
 * Fax support which lets the user enter text on an on-screen keyboard.
 *
 */
public class TextFaxSupport extends AbstractDisposable implements FaxSupport {
    private FaxListener targetListener;
    private boolean enabled;
    private OmanKeyboard keyboard;

    public void setOrderman(OrdermanDevice orderman) {
        super.setOrderman(orderman);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean faxEnabled) {
        // The device is sent the fax instruction on every call, even when the value has not
        // changed.
        orderman.setFaxEnabled(faxEnabled);
        enabled = faxEnabled;
    }

    public FaxListener getTargetListener() {
        return targetListener;
    }

    public void setTargetListener(FaxListener targetListener) {
        this.targetListener = targetListener;
    }

    protected void _dispose() {
        targetListener = null;
    }

    public void show() {
        getKeyboard().show();
    }

    /**
     * The keyboard is created once and cached, so a later setOrderman does not rebind it.
     */
    private OmanKeyboard getKeyboard() {
        if (null != keyboard) {
            return keyboard;
        }
        keyboard = new OmanKeyboard();
        keyboard.setOrderman(orderman);
        keyboard.addKeyboardListener(new KeyboardListener() {
            public void commit(KeyboardCommitEvent event) {
                String commitedString = event.getCommitedString();
                // targetListener is read when the user commits, not when the keyboard is built, so
                // a later setTargetListener takes effect.
                targetListener.faxReceived(
                    new FaxReceivedEvent(
                        TextFaxSupport.this, TextFaxSupport.this.orderman, commitedString));
            }

            public void cancel(KeyboardCancelEvent e) {
                // A null text marks a cancel rather than a committed string.
                targetListener.faxReceived(
                    new FaxReceivedEvent(
                        TextFaxSupport.this, TextFaxSupport.this.orderman, null));
            }
        });
        return keyboard;
    }
}
