package hr.taltalix.pos.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import hr.taltalix.common.model.data.persistence.SessionMonitorDataService;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class MonitorAplikacije {
  private JPanel buttonsPanel;
  private JButton buttonCancel;
  private JProgressBar memoryProgressBar;
  private JProgressBar sessionProgressBar;
  private JPanel ipAdresepanel;
  private javax.swing.Timer timer;
  private JButton refreshButton;
  private JPanel mainPanel;
  private JComboBox timerCombo;
  private SessionMonitorDataService sessionMonitorDataService;

  public MonitorAplikacije() {
    $$$setupUI$$$();
    initTimerCombo();
    initProgressBars();
    initRefreshButton();
    initIpPanel();
  }

  private void initIpPanel() {
    try {
      InetAddress[] iaAll = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 1;
      for (InetAddress ia : iaAll) {
        if(!ia.getHostAddress().contains(":")) {
          ipAdresepanel.add(new JLabel(ia.getHostAddress()), c);
          c.gridy++;
        }
      }
    } catch (UnknownHostException e) {
      e.printStackTrace();
    }
  }

  private void initRefreshButton() {
    refreshButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (null != timer) {
          timer.stop();
        }
        refreshStatus();
        if (null != timer) {
          timer.restart();
        }
      }
    });
    refreshButton.setPreferredSize(new Dimension(100,40));
  }

  private void initProgressBars() {
    memoryProgressBar.setStringPainted(true);
    memoryProgressBar.setForeground(Color.BLACK);

    sessionProgressBar.setMaximum(0);
    sessionProgressBar.setString("0(0)");
    sessionProgressBar.setStringPainted(true);
    sessionProgressBar.setForeground(new Color(32, 133, 161));
  }

  private void initTimerCombo() {
    if (timerCombo == null) {
      timerCombo = new JComboBox();
    }
    timerCombo.addItem(0);
    timerCombo.addItem(1);
    timerCombo.addItem(2);
    timerCombo.addItem(5);
    timerCombo.addItem(10);
    timerCombo.addItem(30);
    timerCombo.addItem(60);
    timerCombo.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (null != timer) {
          timer.stop();
          timer = null;
        }
        int delay = (int) timerCombo.getSelectedItem();
        if (delay > 0) {
          timer = new javax.swing.Timer(delay * 1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              refreshStatus();
            }
          });
          timer.start();
        }
      }
    });
  }

  private void refreshStatus() {
    memoryProgressBar.setMaximum(getTotalMemory());
    memoryProgressBar.setValue(getUsedMemory());
    memoryProgressBar.setString(memoryProgressBar.getValue() + "(" + memoryProgressBar.getMaximum() + ")MiB");

    if (null != sessionMonitorDataService) {
      int sessionCount = sessionMonitorDataService.findSessionCount();
      if (sessionCount > sessionProgressBar.getMaximum()) {
        sessionProgressBar.setMaximum(sessionCount);
      }
      sessionProgressBar.setValue(sessionCount);
      sessionProgressBar.setString(sessionProgressBar.getValue() + "(" + sessionProgressBar.getMaximum() + ")");
    }
  }

  /**
   * Total memory reserved for JVM. Machine could have more though...
   * @return total reserved memory
   */
  private int getTotalMemory(){
    return (int)(Runtime.getRuntime().totalMemory()/(1024*1024));
  }

  /**
   * Used memory (in MB)
   * @return how much memory has been used so far
   */
  private int getUsedMemory(){
    return (int)((Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/(1024*1024));
  }

  public JDialog showDialog() {
    final JDialog dialog = new JDialog(JOptionPane.getRootFrame());

    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    dialog.setAlwaysOnTop(true);
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        if (null != timer) {
          timer.stop();
        }
      }
    });

    buttonCancel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        dialog.dispose();
      }
    });
    buttonCancel.setBackground(new Color(90, 89, 89));
    buttonCancel.setPreferredSize(new Dimension(100,40));

    dialog.setSize(450, 300);

    mainPanel.setVisible(true);
    mainPanel.setBorder(new EmptyBorder(10,10,10,10));

    dialog.add(mainPanel);
    dialog.setVisible(true);
    return dialog;
  }

  public void setSessionMonitorDataService(SessionMonitorDataService sessionMonitorDataService) {
    this.sessionMonitorDataService = sessionMonitorDataService;
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   */
  private void $$$setupUI$$$() {
    mainPanel = new JPanel();
    mainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(4, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
    mainPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    final JLabel label1 = new JLabel();
    this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("bundles/MonitorAplikacije").getString("label.osvjezavanje"));
    panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JLabel label2 = new JLabel();
    this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("bundles/MonitorAplikacije").getString("label.memory"));
    panel1.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JLabel label3 = new JLabel();
    this.$$$loadLabelText$$$(label3, ResourceBundle.getBundle("bundles/MonitorAplikacije").getString("label.brSesija"));
    panel1.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    memoryProgressBar = new JProgressBar();
    panel1.add(memoryProgressBar, new GridConstraints(1, 1, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    sessionProgressBar = new JProgressBar();
    panel1.add(sessionProgressBar, new GridConstraints(2, 1, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JLabel label4 = new JLabel();
    this.$$$loadLabelText$$$(label4, ResourceBundle.getBundle("bundles/MonitorAplikacije").getString("label.localIP"));
    panel1.add(label4, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    ipAdresepanel = new JPanel();
    ipAdresepanel.setLayout(new GridBagLayout());
    panel1.add(ipAdresepanel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    final JLabel label5 = new JLabel();
    label5.setText("s");
    panel1.add(label5, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    refreshButton = new JButton();
    this.$$$loadButtonText$$$(refreshButton, ResourceBundle.getBundle("bundles/MonitorAplikacije").getString("button.osvjezi"));
    panel1.add(refreshButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
    timerCombo = new JComboBox();
    panel1.add(timerCombo, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
    buttonsPanel = new JPanel();
    buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    mainPanel.add(buttonsPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    buttonCancel = new JButton();
    buttonCancel.setBackground(new Color(-26215));
    buttonCancel.setPreferredSize(new Dimension(150, 27));
    this.$$$loadButtonText$$$(buttonCancel, ResourceBundle.getBundle("bundles/MonitorAplikacije").getString("button.odustani"));
    buttonsPanel.add(buttonCancel);
    final Spacer spacer1 = new Spacer();
    mainPanel.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return mainPanel;
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadLabelText$$$(JLabel component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadButtonText$$$(AbstractButton component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

}
