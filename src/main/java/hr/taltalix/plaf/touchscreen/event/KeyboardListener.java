package hr.taltalix.plaf.touchscreen.event;

import hr.taltalix.common.ui.CommitCancelListener;

/**
 * Slusatelj tipkovnice na zaslonu: dobiva potvrdu (Enter) ili odustajanje (Cancel) unosa.
 */
@SuppressWarnings("rawtypes")
public interface KeyboardListener extends CommitCancelListener {
}
