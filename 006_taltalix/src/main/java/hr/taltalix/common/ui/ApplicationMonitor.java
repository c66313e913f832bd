/*
 * Shows JVM heap usage and, when a session-count service has been set, the current session count,
 * each as a progress bar with text. Components are built lazily by their getters. The grid is laid
 * out once, on the first onShow, so the service must be set before then for its row to appear. A
 * Swing Timer chosen in the combo box, or the refresh button, calls refreshStatus, and onHide
 * stops the timer.
 */
package hr.taltalix.common.ui;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.persistence.SessionMonitorDataService;
import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Prikazuje zauzece memorije i, ako je postavljen servis, broj sesija.
 */
public class ApplicationMonitor extends JPanel implements Showable {

	/**
	 * Demo koji prikazuje monitor s izmisljenim brojem sesija.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		final ApplicationMonitor applicationMonitor = new ApplicationMonitor();
		// The demo service reports one more than the bar's current value, so each refresh raises
		// the shown count by one: 1, 2, 3 and so on.
		applicationMonitor.setSessionMonitorDataService(new SessionMonitorDataService() {
			public int findSessionCount() throws ServiceException {
				return applicationMonitor.getSessionProgressBar().getValue() + 1;
			}
		});
		applicationMonitor.showDialog();
	}

	@Override
	public void onShow() {
		// showDialog calls onShow on every window activation, so the flag stops the grid from
		// being built twice. The restart makes the next tick come a full interval after showing.
		if(!layoutDone) layoutComponents();
		if (null != timer) {
			timer.restart();
		}
	}

	@Override
	public void onHide() {
		if (null != timer) {
			timer.stop();
		}
	}

	/**
	 * Postavlja servis za dohvat broja sesija.
	 */
	public void setSessionMonitorDataService(SessionMonitorDataService sessionMonitorDataService) {
		this.sessionMonitorDataService = sessionMonitorDataService;
	}

	/****************************************** private ********************************************************/

	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");

	private boolean layoutDone = false;
	private JButton refreshButton;
	private JProgressBar memoryProgressBar;
	private JProgressBar sessionProgressBar;
	private SessionMonitorDataService sessionMonitorDataService;
	private JComboBox timerCombo;
	/**
	 * Null while the selected interval is 0 or before any selection. A new Timer replaces it each
	 * time the combo selection changes.
	 */
	private Timer timer;
	
	private void layoutComponents() {
		layoutDone = true;
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(new JLabel(BUNDLE.getString("title.osvjezavanje")), gbc);
		gbc.gridx++;
		add(getTimerCombo(), gbc);
		gbc.gridx++;
		add(new JLabel("s"), gbc);
		gbc.gridx++;
		add(getRefreshButton(), gbc);

		// memorija
		gbc.gridx = 0;
		// Row 1 has the label in column 0 and the memory bar from column 1, spanning the three
		// columns that hold the combo, the unit label and the button in row 0.
		gbc.gridy++;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(new JLabel(BUNDLE.getString("title.memorija")), gbc);

		gbc.gridx++;
		gbc.gridwidth = 3;
		add(getMemoryProgressBar(), gbc);

		// Checked only at layout time. A service set later is still queried by refreshStatus, but
		// its bar is never added to the panel.
		if (null != sessionMonitorDataService) {
			// session
			gbc.gridx = 0;
			gbc.gridy++;
			// gridwidth is still 3 from the memory row.
			gbc.gridwidth = 1;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(new JLabel(BUNDLE.getString("title.brojSesija")), gbc);

			gbc.gridx++;
			gbc.gridwidth = 3;
			add(getSessionProgressBar(), gbc);

		}
		updateUI();

	}

	private JComboBox getTimerCombo() {
		if (null != timerCombo)
			return timerCombo;
		// vrijednosti osvjezavanja u sekundama, 0 iskljucuje timer
		timerCombo = new JComboBox(new Integer[] { 0,1,2,5,10,30,60 });
		timerCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The old timer is stopped before it is dropped; otherwise it would keep calling
				// refreshStatus alongside the new one.
				if (null != timer) {
					timer.stop();
					timer = null;
				}
				// The selected value is in seconds: 5 gives a repeating 5000 ms Timer, while 0
				// leaves timer null and turns periodic refresh off.
				int delay = (Integer)timerCombo.getSelectedItem();
				if (delay > 0) {
					timer = new Timer(delay * 1000, new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							refreshStatus();
						}
					});
					timer.start();
				}
			}
		});
		return timerCombo;
	}

	private JProgressBar getMemoryProgressBar() {
		if (null != memoryProgressBar)
			return memoryProgressBar;
		memoryProgressBar = new JProgressBar();
		memoryProgressBar.setMinimum(0);
		memoryProgressBar.setValue(0);
		memoryProgressBar.setStringPainted(true);
		memoryProgressBar.setForeground(Color.BLACK);
		return memoryProgressBar;
	}

	private JProgressBar getSessionProgressBar() {
		if (null != sessionProgressBar)
			return sessionProgressBar;
		sessionProgressBar = new JProgressBar();
		sessionProgressBar.setMinimum(0);
		sessionProgressBar.setValue(0);
		sessionProgressBar.setStringPainted(true);
		sessionProgressBar.setForeground(Color.BLUE);
		return sessionProgressBar;
	}

	private int getTotalMemory() {
		// Converts bytes to whole MiB, truncating: 268435456 / 1048576 = 256.
		return (int) (Runtime.getRuntime().totalMemory() / (1024 * 1024));
	}

	private int getUsedMemory() {
		return (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024));
	}

	private JButton getRefreshButton() {
		if (null != refreshButton)
			return refreshButton;
		refreshButton = new JButton(BUNDLE.getString("title.osvjezi"));
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stopping and restarting around the manual refresh makes the next automatic
				// refresh come a full interval later.
				if (null != timer) timer.stop();
				refreshStatus();
				if (null != timer) timer.restart();
			}
		});
		return refreshButton;
	}

	private void refreshStatus() {
		JProgressBar memoryProgressBar = getMemoryProgressBar();
		// The maximum is set before the value because JProgressBar keeps its value within minimum
		// and maximum. The text then reads, for example, 156(256)MiB.
		memoryProgressBar.setMaximum(getTotalMemory());
		memoryProgressBar.setValue(getUsedMemory());
		memoryProgressBar.setString(memoryProgressBar.getValue() + "(" + memoryProgressBar.getMaximum() + ")MiB");

		if (null != sessionMonitorDataService) {
			JProgressBar sessionProgressBar = getSessionProgressBar();
			int sessionCount = sessionMonitorDataService.findSessionCount();
			// The maximum becomes the count only when the count exceeds the bar's previous value;
			// otherwise it is kept. Counts 3, 5, 3, 4 give 3(3), 5(5), 3(5), 4(4), while a first
			// count of 0 keeps the default maximum of 100.
			if (sessionCount > sessionProgressBar.getValue()) {
				sessionProgressBar.setMaximum(sessionCount);
			}
			sessionProgressBar.setValue(sessionCount);
			sessionProgressBar.setString(sessionProgressBar.getValue() + "(" + sessionProgressBar.getMaximum() + ")");
		}
	}

	/**
	 * Prikaze ovaj monitor u dijalogu koji je uvijek na vrhu.
	 * 
	 * @return prikazani dijalog
	 */
	public JDialog showDialog() {
		// The dialog is owned by JOptionPane's shared root frame and is not modal, so showDialog
		// returns right after making it visible.
		final JDialog dialog = new JDialog(JOptionPane.getRootFrame());
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setAlwaysOnTop(true);
		// Ties the timer to the window: activation lays out the panel and restarts the timer, and
		// closing stops it so it does not keep refreshing after disposal.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				onShow();
			}

			public void windowClosing(WindowEvent e) {
				onHide();
			}
		});

		Container pane = dialog.getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(this);

		final JButtonCancel buttonCancel = new JButtonCancel();
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// dispose() does not raise windowClosing, so the timer is stopped here explicitly.
				onHide();
				dialog.dispose();
			}
		});
		pane.add(buttonCancel, BorderLayout.SOUTH);

		dialog.setSize(250, 150);
		dialog.setVisible(true);
		setVisible(true);
		return dialog;

	}

	
}
