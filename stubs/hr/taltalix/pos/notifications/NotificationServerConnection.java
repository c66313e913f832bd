/*
 * STAND-IN for the connection to the notification server (push messages to the till), whose
 * transport and host are not part of this project and cannot be had here. It lets the project's
 * NotificationServiceImpl run without a server: connecting reports "not connected" and no message
 * ever arrives.
 */
package hr.taltalix.pos.notifications;

public class NotificationServerConnection {

	/**
	 * What the connection reports to the notification service.
	 */
	public interface Listener {
		void connectionChanged(boolean connected);

		void messageReceived(String message, String type);
	}

	public void connect(String sifraKase, Listener listener) {
		listener.connectionChanged(false);
	}

	public boolean isConnected() {
		return false;
	}
}
