package hr.taltalix.common;

import java.awt.Window;

import javax.swing.JFrame;

/**
 * Keeps the window over which messages and dialogs are shown. The main POS frame registers itself
 * on start (setPosFrame) and whichever window is active at the moment (a modal dialog included)
 * sets itself as parent (setParentWindow). While no parent window is set, or the set one is no
 * longer displayable, the POS frame is the parent.
 */
public final class ErrorManager {

	private static Window parentWindow;
	private static JFrame posFrame;

	private ErrorManager() {
	}

	public static synchronized Window getParentWindow() {
		if (null != parentWindow && parentWindow.isDisplayable()) {
			return parentWindow;
		}
		return posFrame;
	}

	public static synchronized void setParentWindow(Window window) {
		parentWindow = window;
	}

	public static synchronized JFrame getPosFrame() {
		return posFrame;
	}

	public static synchronized void setPosFrame(JFrame frame) {
		posFrame = frame;
	}
}
