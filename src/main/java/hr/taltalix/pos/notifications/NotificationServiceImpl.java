package hr.taltalix.pos.notifications;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.PosFramable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Obavijesti kase (bean "notificationService"): kratke poruke u kutu glavnog prozora (npr. da
 * cekaju narudzbe gostiju) i veza s posluziteljem obavijesti. Stanje veze se javlja glavnom
 * prozoru (ikona obavijesti) kad se promijeni i kad korisnik provjeri vezu; prozor s vezom
 * iskljucuje vlastitu provjeru narudzbi gostiju.
 */
public class NotificationServiceImpl {

	private static final Log LOG = LogFactory.getLog(NotificationServiceImpl.class);
	private static final int TRAJANJE_PORUKE_MS = 8000;

	private KagApplication application;
	private NotificationServerConnection connection = new NotificationServerConnection();
	private boolean initialized;
	private boolean connected;

	/**
	 * Spaja se na posluzitelj obavijesti kase (samo prvi put); promjena stanja veze se javlja
	 * prozoru.
	 */
	public synchronized void initNotifications() {
		if (initialized) {
			return;
		}
		initialized = true;
		connection.connect(application.getKasa().getSifra(), new NotificationServerConnection.Listener() {
			public void connectionChanged(boolean spojeno) {
				synchronized (NotificationServiceImpl.this) {
					if (spojeno != connected) {
						connected = spojeno;
						reportStatus(spojeno);
					}
				}
			}

			public void messageReceived(String message, String type) {
				showNotification(message, type);
			}
		});
	}

	/**
	 * Provjerava vezu s posluziteljem i javlja njezino stanje prozoru.
	 */
	public void testConnection() {
		boolean spojeno = connection.isConnected();
		synchronized (this) {
			connected = spojeno;
		}
		reportStatus(spojeno);
	}

	private void reportStatus(final boolean spojeno) {
		LOG.info("Veza s posluziteljem obavijesti: " + (spojeno ? "uspostavljena" : "nije uspostavljena"));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				PosFramable posFrame = application.getPosFrameWindow();
				if (null != posFrame) {
					posFrame.refreshNotificationServiceStatus(spojeno);
				}
			}
		});
	}

	/**
	 * Prikazuje poruku u donjem desnom kutu glavnog prozora nekoliko sekundi; type (npr.
	 * "narudzba") se biljezi uz poruku.
	 */
	public void showNotification(final String message, final String type) {
		LOG.info("Obavijest [" + type + "]: " + message);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Frame owner = application.getPosMainWindow();
				final JWindow window = new JWindow(owner);
				JLabel label = new JLabel(message);
				label.setOpaque(true);
				label.setBackground(new Color(255, 255, 225));
				label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY),
						BorderFactory.createEmptyBorder(10, 15, 10, 15)));
				window.getContentPane().add(label, BorderLayout.CENTER);
				window.pack();
				Dimension size = window.getSize();
				Rectangle bounds = null == owner ? new Rectangle(0, 0, 800, 600) : owner.getBounds();
				window.setLocation(bounds.x + bounds.width - size.width - 20, bounds.y + bounds.height - size.height - 60);
				window.setAlwaysOnTop(true);
				window.setVisible(true);
				Timer timer = new Timer(TRAJANJE_PORUKE_MS, e -> window.dispose());
				timer.setRepeats(false);
				timer.start();
			}
		});
	}

	public void setApplication(KagApplication application) {
		this.application = application;
	}

	public void setConnection(NotificationServerConnection connection) {
		this.connection = connection;
	}
}
