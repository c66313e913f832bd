/*
 * Receives the OK and Cancel presses of a commit-cancel component, each as its own event type.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

import java.util.EventListener;

public interface OmanCommitCancelListener extends EventListener {

    public void onOK(OmanCommitEvent event);

    public void onCancel(OmanCancelEvent event);

}
