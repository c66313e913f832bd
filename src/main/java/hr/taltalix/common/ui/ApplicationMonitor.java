/*
 * Small Swing panel, shown in an always-on-top dialog, that reports JVM heap use and, when a
 * session service is set, the number of sessions. Layout is built lazily on the first onShow(), so
 * the service must be set before the panel is first shown for the session row to appear. The
 * interval combo replaces a single Swing timer that calls refreshStatus(). The refresh button,
 * onShow() and onHide() stop, restart or resume that same timer. The dialog's window events drive
 * onShow() and onHide().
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

public class ApplicationMonitor extends JPanel implements Showable {

	private final ResourceBundle BUNDLE = UtilitiesText
			.getResourceBundleForName("Processor");
	private boolean layoutDone = false;
	private JButton refreshButton;
	private JProgressBar memoryProgressBar;
	private JProgressBar sessionProgressBar;
	private SessionMonitorDataService sessionMonitorDataService;
	private JComboBox timerCombo;
	private javax.swing.Timer timer;

	/**
	 * Rows: the interval label, combo, "s" and refresh button, then the memory bar spanning three
	 * columns, then an optional session row. The session row resets gridwidth to 1 because the
	 * memory row left it at 3.
	 */
	private void layoutComponents() {
		layoutDone = true;
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1d;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		add(new JLabel(BUNDLE.getString("title.osvjezavanje")), gbc);// OSVJEŽAVANJE
		gbc.gridx++;
		add(getTimerCombo(), gbc);
		gbc.gridx++;
		add(new JLabel("s"), gbc);
		gbc.gridx++;
		add(getRefreshButton(), gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.weightx = 1d;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(new JLabel(BUNDLE.getString("title.memorija")), gbc);// MEMORIJA
		gbc.gridx++;
		gbc.gridwidth = 3;
		add(getMemoryProgressBar(), gbc);
		if (null != sessionMonitorDataService) {
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.gridwidth = 1;
			gbc.weightx = 1d;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(new JLabel(BUNDLE.getString("title.brojSesija")), gbc);// BROJ
																		// SESIJA
			gbc.gridx++;
			gbc.gridwidth = 3;
			add(getSessionProgressBar(), gbc);
		}
		updateUI();
	}

	private JComboBox getTimerCombo() {
		if (null != timerCombo) {
			return timerCombo;
		}
		// Intervals are in seconds, and 0 means no automatic refresh. No timer exists until the
		// user changes the selection, because the initial item is 0.
		timerCombo = new JComboBox(new Integer[] { 0, 1, 2, 5, 10, 30, 60 });
		timerCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The old timer is stopped and dropped before a new one is made, so at most one
				// timer fires refreshes.
				if (null != timer) {
					timer.stop();
					timer = null;
				}
				int delay = (Integer) timerCombo.getSelectedItem();
				if (delay > 0) {
					// Seconds become milliseconds, for example 5 gives 5000 ms. A Swing timer
					// fires on the event dispatch thread, so refreshStatus() may touch the bars
					// directly.
					timer = new javax.swing.Timer(delay * 1000,
							new ActionListener() {

								@Override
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
		if (null != memoryProgressBar) {
			return memoryProgressBar;
		}

		memoryProgressBar = new JProgressBar();
		memoryProgressBar.setMinimum(0);
		memoryProgressBar.setValue(0);
		memoryProgressBar.setStringPainted(true);
		memoryProgressBar.setForeground(Color.BLACK);
		return memoryProgressBar;
	}

	private JProgressBar getSessionProgressBar() {
		if (null != sessionProgressBar) {
			return sessionProgressBar;
		}
		sessionProgressBar = new JProgressBar();
		sessionProgressBar.setMinimum(0);
		// The maximum starts at 0 and only grows, to the highest count seen by refreshStatus().
		sessionProgressBar.setMaximum(0);
		sessionProgressBar.setValue(0);
		sessionProgressBar.setString("0(0)");
		sessionProgressBar.setStringPainted(true);
		sessionProgressBar.setForeground(Color.BLUE);
		return sessionProgressBar;
	}

	private int getTotalMemory() {
		// Integer division truncates bytes to whole MiB, for example 268,435,456 bytes gives 256.
		return (int) (Runtime.getRuntime().totalMemory() / (1024 * 1024));
	}

	private int getUsedMemory() {
		// Used memory is total minus free, in whole MiB, and is truncated independently of the
		// total.
		return (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime()
				.freeMemory()) / (1024 * 1024));
	}

	private JButton getRefreshButton() {
		if (null != refreshButton) {
			return refreshButton;
		}
		refreshButton = new JButton(BUNDLE.getString("title.osvjezi"));
		refreshButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Stopping and then restarting makes a manual refresh begin a full new interval,
				// rather than firing again soon after.
				if (null != timer) {
					timer.stop();
				}
				refreshStatus();
				if (null != timer) {
					timer.restart();
				}

			}
		});
		return refreshButton;
	}

	private void refreshStatus() {
		JProgressBar memoryProgressBar = getMemoryProgressBar();
		// The maximum is set before the value so the value is not clamped to a stale maximum. The
		// text then reads like "120(256)MiB".
		memoryProgressBar.setMaximum(getTotalMemory());
		memoryProgressBar.setValue(getUsedMemory());
		memoryProgressBar.setString(memoryProgressBar.getValue() + "("
				+ memoryProgressBar.getMaximum() + ")MiB");
		if (null != sessionMonitorDataService) {
			JProgressBar sessionProgressBar = getSessionProgressBar();
			int sessionCount = sessionMonitorDataService.findSessionCount();
			// The maximum is raised before setValue so the value is not clamped; it holds the peak
			// count, e.g. 10 then 4 then 6 keeps maximum 10.
			if (sessionCount > sessionProgressBar.getMaximum()) {
				sessionProgressBar.setMaximum(sessionCount);
			}
			sessionProgressBar.setValue(sessionCount);
			sessionProgressBar.setString(sessionProgressBar.getValue() + "("
					+ sessionProgressBar.getMaximum() + ")");
		}
	}

	public JDialog showDialog() {
		// Closing with the window button triggers windowClosing and so onHide(). The cancel button
		// calls onHide() itself, because dispose() does not raise windowClosing.
		final JDialog dialog = new JDialog(JOptionPane.getRootFrame());
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setAlwaysOnTop(true);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				// Fires on every activation, not only the first, so the timer resumes each time
				// the dialog regains focus. Layout still happens once.
				onShow();
			}

			@Override
			public void windowClosing(WindowEvent e) {
				onHide();
			}
		});
		Container pane = dialog.getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(this);
		JButtonCancel buttonCancel = new JButtonCancel();
		buttonCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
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

	/**
	 * Demo launcher whose fake service returns the session bar's current value plus one. Each
	 * refresh therefore counts up by one and raises the peak with it.
	 */
	public static void main(String[] args) {
		final ApplicationMonitor applicationMonitor = new ApplicationMonitor();
		applicationMonitor
				.setSessionMonitorDataService(new SessionMonitorDataService() {

					@Override
					public int findSessionCount() throws ServiceException {
						return applicationMonitor.getSessionProgressBar()
								.getValue() + 1;
					}
				});
		applicationMonitor.showDialog();

	}

	@Override
	public void onShow() {
		if (!layoutDone) {
			layoutComponents();
		}
		if (null != timer) {
			// Only a timer left by an earlier interval choice is restarted. No refresh runs here,
			// so the bars show their last values until the next tick or click.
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
	 * Must be called before the first onShow() to add the session row. Setting it later only makes
	 * refreshStatus() update a bar that was never laid out.
	 */
	public void setSessionMonitorDataService(
			SessionMonitorDataService sessionMonitorDataService) {
		this.sessionMonitorDataService = sessionMonitorDataService;
	}

}
