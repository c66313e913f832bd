/*
 * Modal, undecorated Swing dialog that shows a title, a wrapped message with an animated gears
 * icon, a progress bar and an optional Cancel button while work runs. The constructors build the
 * widgets in setupUi and then configure them in init, which starts a timer so the dialog appears
 * only after a delay. Progress arrives through post, which switches the bar between determinate
 * and indeterminate mode. Callers poll isCanceled, which disposes the dialog once cancel was
 * requested, or call close when the work is done.
 */
package hr.taltalix.common.ui;

import hr.taltalix.common.utilities.UtilitiesGraphics;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.pos.messages.Message;
import hr.taltalix.pos.messages.MessageReceiver;
import hr.taltalix.pos.messages.ProgressMessage;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.ImageObserver;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class ProgressMonitor extends JDialog implements MessageReceiver {
	private JPanel contentPane;
	private JButton buttonCancel;
	private JProgressBar progressBar;
	private JLabel messageLabel;
	private JLabel titleLabel;
	/**
	 * Set by Escape or by the Cancel button, and read only through isCanceled.
	 */
	private boolean canceled = false;
	/**
	 * Delay before the dialog appears, so a task that closes before then never shows it.
	 */
	private int millisToPopup = 2000;
	private Timer showTimer;
	/**
	 * After the last determinate update, the bar returns to indeterminate mode once this much time
	 * passes without another one.
	 */
	private int millisToIndeterminate = 3000;
	private Timer indeterminateTimer;

	public ProgressMonitor(Frame parentWindow, String title) {
		this(parentWindow, title, true);
	}

	public ProgressMonitor(Frame parentWindow, String title, boolean showCancel) {
		super(parentWindow, true);
		setupUi();
		init(title, showCancel);
	}

	public ProgressMonitor(Dialog parentWindow, String title) {
		this(parentWindow, title, true);
	}

	public ProgressMonitor(Dialog parentWindow, String title, boolean showCancel) {
		super(parentWindow, true);
		setupUi();
		init(title, showCancel);
	}

	/**
	 * Must run after setupUi, because it uses the labels, bar, button and panel that setupUi
	 * assigns.
	 */
	private void init(String title, boolean showCancel) {
		titleLabel.setText(title);
		setUndecorated(true);
		progressBar.setValue(0);
		progressBar.setIndeterminate(true);

		// potistimo tekst na labeli, sto je nakon pokretanja same samo kruzic za
		// indeterminate progres bar
		if (progressBar.isIndeterminate())
			messageLabel.setText("");

		setSize(350, 220);
		setResizable(false);
		UtilitiesSwing.centerOnScreen(this);
		setContentPane(contentPane);

		ImageIcon icon = UtilitiesGraphics.loadImageIcon("images/gears60x63.gif");
		// The observer repaints the label as the GIF's frames load, so the animation plays; if the
		// image is missing, the label has no icon.
		if (null != icon)
			icon.setImageObserver(new LabelImageObserver(messageLabel));
		messageLabel.setIcon(icon);

		buttonCancel.setVisible(showCancel);
		if (showCancel) {
			// Escape only sets the flag and leaves the dialog visible, while the button also hides
			// it; in both cases the caller sees the flag on its next isCanceled.
			contentPane
					.registerKeyboardAction(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							canceled = true;
						}
					}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			getRootPane().setDefaultButton(buttonCancel);
			buttonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					setVisible(false);
					canceled = true;
				}
			});
		}

		// Stopping inside the action makes this Swing timer fire once, showing the dialog after
		// millisToPopup.
		showTimer = new Timer(millisToPopup, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(true);
				showTimer.stop();
			}
		});
		showTimer.start();

		// Created but not started here; post restarts it only for determinate progress.
		indeterminateTimer = new Timer(millisToIndeterminate, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				progressBar.setIndeterminate(true);
				indeterminateTimer.stop();
			}
		});
	}

	/**
	 * Stopping the show timer first keeps a pending popup from reopening the disposed dialog.
	 */
	public void close() {
		showTimer.stop();
		dispose();
	}

	/**
	 * Closes the dialog as a side effect once cancellation was requested, so a polling loop needs
	 * no separate close call.
	 */
	public boolean isCanceled() {
		if (canceled) {
			close();
		}
		return canceled;
	}

	/**
	 * The restart counts the new delay from this call, not from construction; for example, setting
	 * 500 after 1000 ms have passed shows the dialog 500 ms later.
	 */
	public void setMillisToPopup(int ms) {
		millisToPopup = ms;
		showTimer.setInitialDelay(millisToPopup);
		showTimer.setDelay(millisToPopup);
		showTimer.restart();
	}

	/**
	 * @see hr.taltalix.pos.messages.MessageReceiver#post(hr.taltalix.pos.messages.Message)
	 */
	public void post(Message message) {
		messageLabel.setText(WrappedText.htmlWrap(message.getText(), 25, true).getText());
		if (message instanceof ProgressMessage) {
			ProgressMessage progressMessage = (ProgressMessage) message;
			int min = progressMessage.getMin();
			int max = progressMessage.getMax();
			// && binds tighter than ||, so the bar is indeterminate when both bounds are 0 or when
			// min exceeds max; for example, 0..0 and 10..5 are indeterminate, while 0..100 is
			// determinate.
			progressBar.setIndeterminate(min == max && max == 0 || min > max);
			// Each determinate update restarts the fallback timer, so the bar stays determinate
			// only while updates keep arriving within millisToIndeterminate.
			if (!progressBar.isIndeterminate())
				indeterminateTimer.restart();
			else
				indeterminateTimer.stop();
			progressBar.setMinimum(min);
			progressBar.setMaximum(max);
			progressBar.setValue(progressMessage.getValue());
		}
	}

	/**
	 * APP generated code
	 */
	private void setupUi() {
		JPanel panel = new JPanel();
		contentPane = panel;

		{ //setupUI
			panel.setLayout(new GridBagLayout());
			panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(UIManager.getColor("Button.borderDisabledColor")), null,
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			{ // line 1 - title panel
				JPanel titlePanel = new JPanel();
				titlePanel.setLayout(new GridBagLayout());
				titlePanel.setBackground(Color.darkGray);

				{
					final GridBagConstraints gbc = new GridBagConstraints();
					gbc.gridx = 0;
					gbc.gridy = 0;
					gbc.weightx = 1;
					gbc.fill = GridBagConstraints.BOTH;
					panel.add( titlePanel, gbc );
				}

				{ //titleLabel
					JLabel titleLabel = new JLabel();
					this.titleLabel = titleLabel;
					titleLabel.setBackground( Color.darkGray );
					// Color(-1) ignores the alpha byte and gives white text on the dark grey title
					// bar.
					titleLabel.setForeground(new Color(-1));
					titleLabel.setText( "Obrada" );

					final GridBagConstraints gbc = new GridBagConstraints();
					gbc.gridx = 0;
					gbc.gridy = 0;
					gbc.weightx = 1;
					gbc.weighty = 1;
					titlePanel.add( titleLabel, gbc );
				} // ends titleLabel
			} // ends title panel

			{ // line 2
				{ // messageLabel
					JLabel messageLabel = new JLabel();
					this.messageLabel = messageLabel;
					messageLabel.setHorizontalAlignment( SwingConstants.LEADING );
					messageLabel.setHorizontalTextPosition( SwingConstants.RIGHT );
					Font messageLabelFont = new Font( messageLabel.getFont().getName(), Font.BOLD, 14 );
					messageLabel.setFont( messageLabelFont );
					messageLabel.setText( "Label" );
					final GridBagConstraints gbc = new GridBagConstraints();
					gbc.gridx = 0;
					gbc.gridy = 1;
					gbc.weightx = 1;
					gbc.weighty = 1;
					gbc.anchor = GridBagConstraints.WEST;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.insets = new Insets( 0, 15, 0, 15 );
					panel.add( messageLabel, gbc );
				}
			} // ends line 2

			{ // line 3
				{ // progressBar
					JProgressBar progressBar = new JProgressBar();
					this.progressBar = progressBar;
					final GridBagConstraints gbc = new GridBagConstraints();
					gbc.gridx = 0;
					gbc.gridy = 2;
					gbc.weightx = 1;
					gbc.weighty = 1;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.insets = new Insets( 15, 15, 15, 15 );
					panel.add( progressBar, gbc );
				}
			} // ends line 3

			{ // line 4
				{ // buttonCancel
					JButton buttonCancel = new JButton();
					this.buttonCancel = buttonCancel;
					buttonCancel.setText( "Cancel" );
					final GridBagConstraints gbc = new GridBagConstraints();
					gbc.gridx = 0;
					gbc.gridy = 3;
					gbc.insets = new Insets( 0, 0, 15, 0 );
					panel.add( buttonCancel, gbc );
				}
			} // ends line 4

		} // ends setupUI
	}

	public JComponent $$$getRootComponent$$$() {
		return contentPane;
	}

	/**
	 * Lets the animated icon repaint its label as image data arrives.
	 */
	class LabelImageObserver implements ImageObserver {
		private JLabel label;

		LabelImageObserver(JLabel label) {
			this.label = label;
		}

		public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
			if (  ( flags & ( FRAMEBITS | ALLBITS ) ) != 0 ) {
				Rectangle rect = label.getBounds();
				if (rect != null) {
					label.repaint(0, 0, rect.width, rect.height);
				}
			}
			// Returning false once the image is complete or aborted tells AWT that no further
			// updates are needed.
			return ((flags & (ALLBITS | ABORT)) == 0);
		}
	}
}
