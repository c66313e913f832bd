/*
 * Turns the scancode and keycode pairs of a message box reply into a close reason. process decides
 * once from the first pair and stores the result in closeReason, which getCloseReason and
 * canProcess then read, so process must run before either is called.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.framework.gui.OmanMessageBox;

public class MessageBoxIntrospector extends KeybStringIntrospector {

	/**
	 * Marks a reply whose first pair is not one of the four recognised message box keys.
	 */
	private static final int CANT_PROCESS = -1;
	
	private int closeReason;

	@Override
	protected void process() {
		// Only the first pair decides, and it needs scancode 0xfb. Keycodes 3, 4, 2 and 1 map to
		// reasons 4, 8, 2 and 1. An empty list counts as reason 4.
		if (scancodeKeycodePairs.length == 0 || (scancodeKeycodePairs[0].scancode == SpecialScancodes.SCAN_MSGBOX.scancode &&
				scancodeKeycodePairs[0].keycode == 0x03)) {
			closeReason = OmanMessageBox.OK_BUTTON;
		} else if(scancodeKeycodePairs[0].scancode == SpecialScancodes.SCAN_MSGBOX.scancode &&
				scancodeKeycodePairs[0].keycode == 0x04) {
			closeReason = OmanMessageBox.CANCEL_BUTTON;
		} else if(scancodeKeycodePairs[0].scancode == SpecialScancodes.SCAN_MSGBOX.scancode &&
                scancodeKeycodePairs[0].keycode == 0x02) {
            closeReason = OmanMessageBox.NO_BUTTON;
        } else if(scancodeKeycodePairs[0].scancode == SpecialScancodes.SCAN_MSGBOX.scancode &&
                scancodeKeycodePairs[0].keycode == 0x01) {
            closeReason = OmanMessageBox.YES_BUTTON;
        } else {
			closeReason = CANT_PROCESS;
		}
	}
	
	public int getCloseReason() {
		return closeReason;
	}
	
	/**
	 * Before process has run, closeReason still holds 0 rather than -1, so this returns true.
	 */
	public boolean canProcess() {
		return closeReason != CANT_PROCESS;
	}
}
