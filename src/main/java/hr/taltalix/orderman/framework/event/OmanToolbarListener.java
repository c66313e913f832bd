package hr.taltalix.orderman.framework.event;

import hr.taltalix.orderman.framework.gui.ToolbarEvent;

import java.util.EventListener;

/**
 * Told which toolbar key (ToolbarEvent.X_BUTTON to DEVICE_BUTTON) was pressed.
 */
public interface OmanToolbarListener extends EventListener {

	public void toolbarKeyPressed(ToolbarEvent e);
}
