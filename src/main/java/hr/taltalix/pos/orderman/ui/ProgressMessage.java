/*
 * Draws a one-line progress notice on the handheld. progressMessage shows an empty frame, prints
 * the message with "..." appended near the top left, and closes the device again. stopProgress
 * only reactivates the waiter's context when a lock is to follow.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.pos.orderman.OrdermanKonobar;

public class ProgressMessage {

	private ProgressMessage() {
	}

	public static void progressMessage(OrdermanKonobar konobar, String message) {
		OrdermanDevice orderman = konobar.getOrdermanDevice();
		OmanFrame form = new OmanFrame();
		form.setOrderman(orderman);
		orderman.openDevice();
		form.show();
		DeviceTouchScreen ts = orderman.getTouchScreen();
		ts.setGraphicCursorPos(20, 20);
		ts.print(message.concat("..."));
		orderman.closeDevice();
	}

	/**
	 * When the flag is false this method does nothing.
	 */
	public static void stopProgress(final OrdermanKonobar konobar, boolean slijedLiSeZakljucavanje) {
		if (slijedLiSeZakljucavanje) {
			konobar.activateContext();
		}
	}
	
}
