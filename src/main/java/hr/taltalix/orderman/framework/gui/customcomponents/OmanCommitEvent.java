/*
 * The commit-cancel component fires this event on OK, carrying the object that was set on it
 * before the press.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

import hr.taltalix.orderman.framework.OrdermanDevice;

public class OmanCommitEvent extends OmanEventObject {
    private final Object commitObject;

    public OmanCommitEvent(Object component, OrdermanDevice orderman, Object commitObject) {
        super(component, orderman);
        this.commitObject = commitObject;
    }

    /**
     * The constructor accepts any source, but this cast throws ClassCastException for one that is
     * not a commit-cancel component.
     */
    @Override
    public OmanCommitCanelComponent getSource() {
        return (OmanCommitCanelComponent) super.getSource();
    }

    public Object getCommitObject() {
        return commitObject;
    }

}
