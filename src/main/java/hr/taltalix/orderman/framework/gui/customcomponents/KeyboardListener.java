/*
 * Receives a keyboard's outcome: a commit with the typed text, or a cancel.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

import java.util.EventListener;

public interface KeyboardListener extends EventListener {

    void commit(KeyboardCommitEvent event);

    void cancel(KeyboardCancelEvent event);

}
