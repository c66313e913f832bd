/*
 * The commit-cancel component fires this event on Cancel; it carries the component, the device and
 * the same object an OK press would have committed.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

import hr.taltalix.orderman.framework.OrdermanDevice;

public class OmanCancelEvent extends OmanEventObject {

    private final Object cancelObject;

    public OmanCancelEvent(OmanCommitCanelComponent component, OrdermanDevice object, Object cancelObject) {
        super(component, object);
        this.cancelObject = cancelObject;
    }

    @Override
    public OmanCommitCanelComponent getSource() {
        return (OmanCommitCanelComponent) super.getSource();
    }

    public Object getCancelObject() {
        return cancelObject;
    }

}
