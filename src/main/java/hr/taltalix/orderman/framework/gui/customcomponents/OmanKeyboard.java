/*
 * Builds an on-screen keyboard of digit, letter, space and backspace buttons plus OK and Cancel,
 * then has the device collect a string and reports it to keyboard listeners. show calls
 * reactivate, which installs a fresh telegram listener, puts the device in string mode, requests a
 * string and marks the touch screen with the keyboard state. A telegram accepted under that state
 * is copied into the buffer and ends in exactly one commit or cancel event.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.KeyMode;
import hr.taltalix.orderman.framework.KeyProvider;
import hr.taltalix.orderman.framework.KeybStringIntrospector;
import hr.taltalix.orderman.framework.OrdermanTelegramListener;
import hr.taltalix.orderman.framework.TelegramReceivedEvent;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;
import hr.taltalix.orderman.framework.gui.OmanFrame;

import java.util.LinkedList;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OmanKeyboard extends OmanFrame {
    private static final Log LOG = LogFactory.getLog(OmanKeyboard.class);
    /**
     * Filled while a single telegram is processed and emptied right after the event fires.
     */
    private StringBuilder buffer;
    private EventListenerList listeners = new EventListenerList();

    /**
     * reactivate writes this state id, and the telegram listener requires it before accepting
     * input.
     */
    private final static String KEYBOARD_STATE = "keyboard";

    /**
     * Holds the listener from the latest reactivate, so the next call can remove it and two
     * listeners never feed the buffer.
     */
    private OrdermanTelegramListener activeTelegramListener;

    /**
     * Digits form their own block from y 5, letters, space and backspace follow from y 35, and OK
     * and Cancel sit below at y 140.
     */
    public OmanKeyboard() {
        buffer = new StringBuilder();
        LinkedList<OmanCommitTouchButton> li = new LinkedList<OmanCommitTouchButton>();
        LinkedList<OmanCommitTouchButton> lis = new LinkedList<OmanCommitTouchButton>();
        createNumbers(li);
        createAlphanumerics(lis);
        createSpace(lis);
        createBackspace(lis);
        layoutKeyboard(li, 5);
        layoutKeyboard(lis, 35);
        this.add(commit(), 5, 140);
        this.add(cancel(), 60, 140);
    }

    /**
     * Each row holds six buttons: x runs 5, 30, 55, 80, 105, 130, and the next step to 155 wraps
     * to x 5 one row, 15 units, lower. The 28 letter-block buttons fill rows 35 to 95; a block
     * starting at 35 fits 48 buttons, and a 49th would land at y 155 and throw.
     */
    private void layoutKeyboard(LinkedList<OmanCommitTouchButton> list, int topBound) {
        int x = 5;
        int y = topBound;
        int increment = 25;
        for (OmanCommitTouchButton omanCommitTouchButton : list) {
            if (x >= 140) {
                x = 5;
                y += 15;
            }
            if (y >= 150) {
                throw new IllegalArgumentException("Too much space taken!");
            }
            this.add(omanCommitTouchButton, x, y);
            x += increment;
        }
    }

    private void createBackspace(LinkedList<OmanCommitTouchButton> lis) {
        OmanCommitTouchButton b;
        b = new OmanCommitTouchButton("<<");
        b.setKey(KeyProvider.BACKSPACE);
        b.setMode(0);
        lis.add(b);
    }

    private void createSpace(LinkedList<OmanCommitTouchButton> lis) {
        OmanCommitTouchButton b = new OmanCommitTouchButton(" ");
        b.setKey(32);
        b.setMode(0);
        lis.add(b);
    }

    private void createNumbers(LinkedList<OmanCommitTouchButton> li) {
        OmanCommitTouchButton b;
        // Codes 48 to 57 give ten buttons, each labelled with the character for its code and keyed
        // with what KeyProvider returns for that code.
        for (int i = 48; i < 58; i++) {
            b = new OmanCommitTouchButton(String.valueOf((char) i));
            b.setMode(0);
            b.setKey(KeyProvider.acquireKey(orderman, i));
            li.add(b);
        }
    }

    private void createAlphanumerics(LinkedList<OmanCommitTouchButton> lis) {
        OmanCommitTouchButton b;
        // Codes 65 to 90 give one button each, built the same way as the number keys.
        for (int i = 65; i < 91; i++) {
            b = new OmanCommitTouchButton(String.valueOf((char) i));
            b.setMode(0);
            b.setKey(KeyProvider.acquireKey(orderman, i));
            lis.add(b);
        }
    }

    private OrdermanTelegramListener telegramListener() {
        return new OrdermanTelegramListener() {
            // The listener removes itself before processing, so it serves a single telegram and
            // this flag never carries over to a later string.
            private boolean commit = false;

            public void telegramReceived(TelegramReceivedEvent event) {
                // While the keyboard is hidden or another screen state is set, the telegram is
                // ignored and this listener stays registered for the next one.
                if (!OmanKeyboard.this.isVisible()) {
                    return;
                }
                if (!isThisKeyboardOnScreen()) {
                    return;
                }
                OmanKeyboard.this.orderman.removeTelegramListener(this);
                OmanKeyboard.this.orderman.setKeyMode(KeyMode.TRANSPARENT_KEY_MODE);
                KeybStringIntrospector keybStringIntrospector = new KeybStringIntrospector() {
                    @Override
                    protected void process() {
                        for (ScancodeKeycodePair item : scancodeKeycodePairs) {
                            // Codes 48 to 90 are kept: digits, the ASCII marks ':' to '@', and
                            // uppercase letters. Code 32, the space key, is kept as well.
                            if ((item.keycode >= 48 && item.keycode < 91) || item.keycode == 32) {
                                OmanKeyboard.this.buffer.append((char) item.keycode);
                            } else if (item.keycode == 200) {
                                // 200 is the key code of the OK button
                                commit = true;
                            }
                        }
                    }
                };
                // fireCommit runs only if process has set commit by the time setTelegram returns;
                // otherwise listeners get a cancel and any typed text is dropped.
                keybStringIntrospector.setTelegram(event.getTelegram());
                if (commit) {
                    fireCommit();
                } else {
                    fireCancel();
                }
                // The event already holds its own String, so clearing here only readies the buffer
                // for the next string.
                OmanKeyboard.this.buffer.delete(0, OmanKeyboard.this.buffer.length());
            }

            private boolean isThisKeyboardOnScreen() {
                DeviceTouchScreen.State state = OmanKeyboard.this.orderman.getTouchScreen().getState();
                // reactivate stores this id with a null object, so the same id paired with any
                // object is not taken as this keyboard.
                return state != null && KEYBOARD_STATE.equals(state.stateId)
                        && state.stateObject == null;
            }
        };
    }

    private OmanCommitTouchButton commit() {
        OmanCommitTouchButton r = new OmanCommitTouchButton("OK");
        r.setMode(72);
        r.setKey(200);
        return r;
    }

    private OmanCommitTouchButton cancel() {
        OmanCommitTouchButton c = new OmanCommitTouchButton("Cancel");
        c.setMode(72);
        c.setKey(201);
        return c;
    }

    @Override
    public void show() {
        super.show();
        reactivate();
    }

    @Override
    protected void _dispose() {
        super._dispose();
        for (KeyboardListener listener : listeners.getListeners(KeyboardListener.class)) {
            listeners.remove(KeyboardListener.class, listener);
        }
    }

    public void addKeyboardListener(KeyboardListener listener) {
        listeners.add(KeyboardListener.class, listener);
    }

    public void removeKeyboardListener(KeyboardListener listener) {
        listeners.remove(KeyboardListener.class, listener);
    }

    private void fireCommit() {
        KeyboardCommitEvent event = new KeyboardCommitEvent(this, orderman, buffer.toString());
        for (KeyboardListener listener : listeners.getListeners(KeyboardListener.class)) {
            listener.commit(event);
        }
    }

    private void fireCancel() {
        KeyboardCancelEvent event = new KeyboardCancelEvent(this, orderman);
        for (KeyboardListener listener : listeners.getListeners(KeyboardListener.class)) {
            listener.cancel(event);
        }
    }

    /**
     * Each call replaces the telegram listener with a new one and asks the device for a string again.
     */
    public void reactivate() {
        // The old listener is removed before the new one is added, so at most one listener is
        // registered. Once the request is sent, the state is written that the new listener checks
        // for.
        this.orderman.getTouchScreen().setTouchEnabled(true);
        if (activeTelegramListener != null) {
            this.orderman.removeTelegramListener(activeTelegramListener);
        }
        activeTelegramListener = telegramListener();
        this.orderman.addTelegramListener(activeTelegramListener);
        this.orderman.setKeyMode(KeyMode.GET_STRING_MODE);
        this.orderman.getTouchScreen().getString(15, 110, 20);
        this.visible = true;
        DeviceTouchScreen.State state = DeviceTouchScreen.State.createState(KEYBOARD_STATE, null);
        this.orderman.getTouchScreen().setState(state);
        LOG.info(this.orderman.getSerialNumber() + " - caption: " + this.caption);
    }

}
