package hr.taltalix.common.ui;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.UserException;

import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prikaz neocekivanih gresaka aplikacije. Prozor aplikacije koji se otvori prijavi aplikaciju
 * (pushApplication), a kad se zatvara odjavi je; dok je ijedna aplikacija prijavljena, greska
 * koju nitko nije uhvatio se zapise u log i prikaze preko glavnog prozora zadnje prijavljene
 * aplikacije, s porukom i tragom stoga; odbijanje (UserException) samo porukom, kao ostali dijalozi.
 */
public final class ExceptionDialog {

	private static final Log LOG = LogFactory.getLog(ExceptionDialog.class);
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

	private static final Deque<KagApplication> APPLICATIONS = new ArrayDeque<KagApplication>();
	private static Thread.UncaughtExceptionHandler previousHandler;
	private static boolean installed;

	private ExceptionDialog() {
	}

	public static synchronized void pushApplication(KagApplication application) {
		APPLICATIONS.push(application);
		if (!installed) {
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread t, Throwable e) {
					// a thread stopped on purpose (the remote server's listener at a restart) is no error
					if (!(e instanceof ThreadDeath)) {
						showException(e);
					}
				}
			});
			installed = true;
		}
	}

	public static synchronized void removeApplication(KagApplication application) {
		APPLICATIONS.remove(application);
		if (APPLICATIONS.isEmpty() && installed) {
			Thread.setDefaultUncaughtExceptionHandler(previousHandler);
			installed = false;
		}
	}

	private static synchronized Window getParent() {
		return APPLICATIONS.isEmpty() ? null : APPLICATIONS.peek().getPosMainWindow();
	}

	/**
	 * Zapisuje gresku u log i prikazuje je na Swing niti.
	 */
	public static void showException(final Throwable error) {
		LOG.error(error.getMessage(), error);
		final Window parent = getParent();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (error instanceof UserException || error instanceof hr.taltalix.common.UserException) {
					TouchscreenOptionDialog.showMessageDialog(parent, error.getMessage());
					return;
				}
				StringWriter trag = new StringWriter();
				error.printStackTrace(new PrintWriter(trag));
				JTextArea textArea = new JTextArea(trag.toString(), 15, 60);
				textArea.setEditable(false);
				String poruka = null == error.getMessage() ? error.getClass().getName() : error.getMessage();
				JOptionPane pane = new JOptionPane(new Object[] { new JLabel(poruka), new JScrollPane(textArea) },
						JOptionPane.ERROR_MESSAGE);
				JDialog dialog = pane.createDialog(parent, BUNDLE.getString("title.greska"));
				dialog.setResizable(true);
				dialog.setVisible(true);
				dialog.dispose();
			}
		});
	}
}
