/*
 * Callbacks that receive the success and abort events of a card swipe.
 */
package hr.taltalix.orderman.framework;

import java.util.EventListener;

public interface CardSwipeListener extends EventListener {
    void onSuccess(CSSuccessEvent evt);
    void onAbort(CSAbortEvent evt);
}
