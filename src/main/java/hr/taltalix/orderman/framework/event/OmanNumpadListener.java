package hr.taltalix.orderman.framework.event;

import java.util.EventListener;

/**
 * Told what the numpad returned when the device reports it.
 */
public interface OmanNumpadListener extends EventListener {

	public void onNumpadSelection(OmanNumpadEvent event);
}
