/*
 * A modal, undecorated dialog that shows progress for work that reports through post: each
 * message's text goes into a label with an animated icon, and each ProgressMessage also drives the
 * progress bar. The constructors build the components with $$$setupUI$$$ and then wire them in
 * init. A self-stopping show timer makes the dialog visible only after millisToPopup, so work that
 * calls close within that delay never shows it. Cancel or Escape sets a flag that callers poll
 * through isCanceled. A second timer turns the bar back to indeterminate when determinate progress
 * messages stop arriving.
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
   * Set by the Cancel button or by Escape and never cleared, so once true, every later isCanceled
   * call sees it.
   */
  private boolean canceled = false;

  private int millisToPopup = 2000;

  private Timer showTimer;

  /**
   * How long a determinate bar may go without a new ProgressMessage before post's timer turns it
   * back to indeterminate.
   */
  private int millisToIndeterminate = 3000;

  private Timer indeterminateTimer;


  public ProgressMonitor(Frame owner, String title) {
    this(owner, title, true);
  }

  public ProgressMonitor(Frame owner, String title, boolean showCancel) {
    super(owner, true);
    // Must run before init, because init uses the labels, bar and button created here.
    $$$setupUI$$$();
    init(title, showCancel);
  }

  public ProgressMonitor(Dialog owner, String title) {
    this(owner, title, true);
  }

  public ProgressMonitor(Dialog owner, String title, boolean showCancel) {
    super(owner, true);
    $$$setupUI$$$();
    init(title, showCancel);
  }

  private void init(String title, boolean showCancel) {
    titleLabel.setText(title);
    setUndecorated(true);

    progressBar.setValue(0);
    progressBar.setIndeterminate(true);
    // Clears the "Label" placeholder text set in $$$setupUI$$$.
    if (progressBar.isIndeterminate()) messageLabel.setText("");
    setSize(350, 220);
    setResizable(false);
    UtilitiesSwing.centerOnScreen(this);
    setContentPane(contentPane);
    ImageIcon processingIcon = UtilitiesGraphics.loadImageIcon("images/gears60x63.gif");
    if (null != processingIcon) {
      // Repaints the label as the GIF's frames arrive, so the animation keeps moving inside the
      // label.
      processingIcon.setImageObserver(new LabelImageObserver(messageLabel));
    }
    messageLabel.setIcon(processingIcon);

    buttonCancel.setVisible(showCancel);

    if (showCancel) { // Enable cancelation.
      contentPane.registerKeyboardAction(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Escape only sets the flag and leaves the dialog open; it is disposed when the caller
          // next polls isCanceled.
          canceled = true;
        }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
              JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

      // Enter presses Cancel.
      getRootPane().setDefaultButton(buttonCancel);

      buttonCancel.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          setVisible(false);
          canceled = true;
        }
      });
    }

    // One-shot: the listener stops the timer after its first firing.
    showTimer = new Timer(millisToPopup, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setVisible(true);
        showTimer.stop();
      }
    });
    showTimer.start();

    // Created but not started here; post starts and stops it.
    indeterminateTimer = new Timer(millisToIndeterminate, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        progressBar.setIndeterminate(true);
        indeterminateTimer.stop();
      }
    });
  }

  public void close() {
    // Stopping the show timer first keeps a pending firing from making the disposed dialog visible
    // again.
    showTimer.stop();
    dispose();
  }

  public boolean isCanceled() {
    // Polling has a side effect: the first call that sees the flag disposes the dialog.
    if (canceled) close();
    return canceled;
  }

  public void setMillisToPopup(int ms) {
    millisToPopup = ms;
    showTimer.setInitialDelay(millisToPopup);
    showTimer.setDelay(millisToPopup);
    // Restart counts the new delay from now, so setting 500 ms after 1500 ms have passed shows the
    // dialog 500 ms later.
    showTimer.restart();
  }

  public void post(Message message) {
    messageLabel.setText(WrappedText.htmlWrap(message.getText(), 25, true).getText());
    if (message instanceof ProgressMessage) {
      ProgressMessage pm = (ProgressMessage) message;
      int min = pm.getMin();
      int max = pm.getMax();
      // Indeterminate only for 0/0 or an inverted range. For example, min 0, max 100 gives a
      // determinate bar and restarts the timer. Min 0, max 0 gives an indeterminate bar and stops
      // it. Min 5, max 5 stays determinate.
      progressBar.setIndeterminate((min == max && max == 0) || min > max);
      if (!progressBar.isIndeterminate()) {
        indeterminateTimer.restart();
      } else {
        indeterminateTimer.stop();
      }
      // Bounds and value are applied even when the bar is indeterminate.
      progressBar.setMinimum(min);
      progressBar.setMaximum(max);
      progressBar.setValue(pm.getValue());
    }
  }

  /**
   * Gradi komponente dijaloga.
   */
  private void $$$setupUI$$$() {
    contentPane = new JPanel();
    contentPane.setLayout(new GridBagLayout());
    contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(UIManager.getColor("Button.borderDisabledColor")), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridBagLayout());
    panel1.setBackground(Color.darkGray);
    GridBagConstraints gbc;
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    contentPane.add(panel1, gbc);
    titleLabel = new JLabel();
    titleLabel.setForeground(new Color(-1));
    titleLabel.setBackground(Color.darkGray);
    titleLabel.setText("Obrada");
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    panel1.add(titleLabel, gbc);
    messageLabel = new JLabel();
    // 4 is SwingConstants.RIGHT, which places the text to the right of the icon. The 10 below is
    // LEADING alignment.
    messageLabel.setHorizontalTextPosition(4);
    messageLabel.setText("Label");
    Font messageFont = messageLabel.getFont();
    messageLabel.setFont(new Font(messageFont.getName(), Font.BOLD, 14));
    messageLabel.setHorizontalAlignment(10);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0, 15, 0, 15);
    contentPane.add(messageLabel, gbc);
    progressBar = new JProgressBar();
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(15, 15, 15, 15);
    contentPane.add(progressBar, gbc);
    buttonCancel = new JButton();
    buttonCancel.setText("Cancel");
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.insets = new Insets(0, 0, 15, 0);
    contentPane.add(buttonCancel, gbc);
  }

  public JComponent $$$getRootComponent$$$() {
    return contentPane;
  }

  /**
   * Lets the shared animated icon repaint the label it sits in.
   */
  class LabelImageObserver implements ImageObserver {
    private JLabel label;

    LabelImageObserver(JLabel l) {
      label = l;
    }

    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
      // Repaints only when a new frame has arrived or the image is complete.
      if ((flags & (FRAMEBITS | ALLBITS)) != 0) {
        Rectangle rect = label.getBounds();
        if (rect != null) {
          label.repaint(0, 0, rect.width, rect.height);
        }
      }
      // Returns false once the image is complete or loading aborted, which ends further updates.
      return (flags & (ALLBITS | ABORT)) == 0;
    }
  }
}
