/*
 * Joins an OK and a Cancel touch button into one control that reports presses to commit-cancel
 * listeners. Each press builds one event, shared by every registered listener, carrying the
 * current device and the object last given to setCommitedObject, so OK and Cancel send out the
 * same object. The device given to setOrderman is passed on to both buttons, and show places the
 * buttons side by side at this control's position.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.event.OmanTouchEvent;
import hr.taltalix.orderman.framework.event.PressListener;
import hr.taltalix.orderman.framework.gui.OmanAbstractScreenControl;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;

import javax.swing.event.EventListenerList;

public class OmanCommitCanelComponent extends OmanAbstractScreenControl {
    private EventListenerList listeners = new EventListenerList();
    /**
     * This is read only at the moment of a press, so whatever is set before then decides what the
     * event carries; it may stay null.
     */
    private Object commitedObject;

    private OmanCommitTouchButton okButton;
    private OmanCommitTouchButton cancelButton;

    /**
     * The buttons are made here, before any device is known; setOrderman hands the device to them
     * later.
     */
    public OmanCommitCanelComponent() {
        initOKButton();
        initCancelButton();
    }

    @Override
    public void setOrderman(OrdermanDevice orderman) {
        super.setOrderman(orderman);
        okButton.setOrderman(orderman);
        cancelButton.setOrderman(orderman);
    }

    private void initOKButton() {
        okButton = new OmanCommitTouchButton("OK");
        okButton.addTouchListener(new PressListener() {

            @Override
            public void pressed(OmanTouchEvent event) {
                fireOK();
            }

        });
    }

    private void initCancelButton() {
        cancelButton = new OmanCommitTouchButton("Cancel");
        cancelButton.addTouchListener(new PressListener() {

            @Override
            public void pressed(OmanTouchEvent event) {
                fireCancel();
            }

        });
    }

    public void addCommitCancelListener(OmanCommitCancelListener listener) {
        listeners.add(OmanCommitCancelListener.class, listener);
    }

    public void removeCommitCancelListener(OmanCommitCancelListener listener) {
        listeners.remove(OmanCommitCancelListener.class, listener);
    }

    private void fireOK() {
        OmanCommitEvent event = new OmanCommitEvent(this, getOrderman(), commitedObject);
        for (OmanCommitCancelListener listener : listeners.getListeners(OmanCommitCancelListener.class)) {
            listener.onOK(event);
        }
    }

    private void fireCancel() {
        OmanCancelEvent event = new OmanCancelEvent(this, getOrderman(), commitedObject);
        for (OmanCommitCancelListener listener : listeners.getListeners(OmanCommitCancelListener.class)) {
            listener.onCancel(event);
        }
    }

    public Object getCommitedObject() {
        return commitedObject;
    }

    public void setCommitedObject(Object commitedObject) {
        this.commitedObject = commitedObject;
    }

    @Override
    public void show() {
        super.show();
        // Cancel sits 40 units right of OK on the same row, and both positions are set again on
        // each show.
        this.okButton.setPosition(pos.x, pos.y);
        this.cancelButton.setPosition(pos.x + 40, pos.y);
        this.okButton.show();
        this.cancelButton.show();
    }

    @Override
    protected void _dispose() {
        // getListeners returns a new array, so removing entries from the list while looping over
        // that array does not upset the loop.
        for (OmanCommitCancelListener listener : listeners.getListeners(OmanCommitCancelListener.class)) {
            listeners.remove(OmanCommitCancelListener.class, listener);
        }
        okButton.dispose();
        cancelButton.dispose();
    }

}
