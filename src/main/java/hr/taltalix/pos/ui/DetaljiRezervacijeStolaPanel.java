/*
 * Swing panel that shows the details of one table reservation as title and value label pairs in a
 * grid. The grid is built by $$$setupUI$$$ and placed inside this panel. refreshPanel copies
 * fields from a RezervacijaStola into the value labels. clearFields blanks them and hides the
 * modification row. Because refreshPanel leaves the notes and the modification row alone when the
 * reservation has no value for them, text from an earlier reservation stays on screen unless
 * clearFields runs first.
 */
package hr.taltalix.pos.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.RezervacijaStola;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Column 0 holds titles and column 1 values for rows 0 to 6. Columns 3 and 4 hold title and value
 * pairs for date and time, name, email and phone in rows 0 to 3.
 */
public class DetaljiRezervacijeStolaPanel extends JPanel {
  private JLabel datumIVrijemeLabel;
  private JLabel brojStolaLabel;
  private JLabel imeIPrezimeLabel;
  private JLabel rezerviraoLabel;
  private JLabel rezervacijaUnesenaLabel;
  private JPanel mainPanel;
  private JLabel napomenaLabel;
  private JLabel brojOsobaLabel;
  private JLabel brojTelefonaLabel;
  private JLabel emailLabel;
  private JLabel napomenaKonobaraLabel;
  /**
   * Value and title of the modification row start hidden and are shown together only by
   * refreshPanel when a modifying user is set.
   */
  private JLabel izmjenaRezervacijeLabel;
  private JLabel izmjenaRezervacijeTitle;

  public DetaljiRezervacijeStolaPanel() {
    // Must run first, because it creates mainPanel and every label that the following lines and
    // the other methods use.
    $$$setupUI$$$();
    // A left-aligned FlowLayout keeps mainPanel at its preferred size against the left edge
    // instead of stretching it.
    setLayout(new FlowLayout(FlowLayout.LEFT));
    add(mainPanel);
  }

  /**
   * The table number and guest count are read through toString, so both must be non-null. The two
   * notes are wrapped via getStringWithNewLine with 15 passed, and only when present.
   */
  public void refreshPanel(RezervacijaStola selectedRezervacijaStola) {
    this.datumIVrijemeLabel.setText(getFormattedVrijeme(selectedRezervacijaStola));
    this.brojStolaLabel.setText(selectedRezervacijaStola.getBrojStola().toString());
    if (null != selectedRezervacijaStola.getNapomena()) {
      this.napomenaKonobaraLabel.setText(UtilitiesText.getStringWithNewLine(selectedRezervacijaStola.getNapomena(), 15) );
    }
    if (null != selectedRezervacijaStola.getWebNapomena()) {
      this.napomenaLabel.setText(UtilitiesText.getStringWithNewLine(selectedRezervacijaStola.getWebNapomena(), 15));
    }
    this.rezerviraoLabel.setText(selectedRezervacijaStola.getUnosKorisnik());
    this.rezervacijaUnesenaLabel.setText(UtilitiesDate.formatDateTime(selectedRezervacijaStola.getUnosDatum()));
    this.imeIPrezimeLabel.setText(selectedRezervacijaStola.getImeIPrezime());
    this.brojOsobaLabel.setText(selectedRezervacijaStola.getBrojOsoba().toString());
    this.emailLabel.setText(selectedRezervacijaStola.getEmail());
    this.brojTelefonaLabel.setText(selectedRezervacijaStola.getBrojTelefona());
    // The modification row is shown only when a modifying user exists. The date then comes first,
    // for example "<date and time> - <user>".
    if (Objects.nonNull(selectedRezervacijaStola.getIzmjenaKorisnik())) {
      this.izmjenaRezervacijeLabel.setText(UtilitiesDate.formatDateTime(selectedRezervacijaStola.getIzmjenaDatum())
          + " - " + selectedRezervacijaStola.getIzmjenaKorisnik());
      this.izmjenaRezervacijeLabel.setVisible(true);
      this.izmjenaRezervacijeTitle.setVisible(true);
    }
    // Label texts and visibility have changed sizes, so the grid is laid out again and redrawn.
    this.mainPanel.revalidate();
    this.mainPanel.repaint();
  }

  /**
   * Builds the start date, a space, the start time, " - " and the end time. The end date is not
   * printed, so a reservation that runs past midnight shows only its two times.
   */
  private String getFormattedVrijeme(RezervacijaStola selectedRezervacijaStola) {
    StringBuilder sb = new StringBuilder(UtilitiesDate.format(selectedRezervacijaStola.getDatumIvrijemeOd()));
    sb.append(" ");
    sb.append(UtilitiesDate.formatTime(selectedRezervacijaStola.getDatumIvrijemeOd()));
    sb.append(" - ");
    sb.append(UtilitiesDate.formatTime(selectedRezervacijaStola.getDatumIvrijemeDo()));

    return sb.toString();
  }

  /**
   * Resets every value label to empty and hides the modification row again, returning the panel to
   * its constructed state.
   */
  public void clearFields() {
    this.datumIVrijemeLabel.setText("");
    this.brojStolaLabel.setText("");
    this.napomenaKonobaraLabel.setText("");
    this.napomenaLabel.setText("");
    this.rezerviraoLabel.setText("");
    this.rezervacijaUnesenaLabel.setText("");
    this.imeIPrezimeLabel.setText("");
    this.brojOsobaLabel.setText("");
    this.emailLabel.setText("");
    this.brojTelefonaLabel.setText("");
    this.izmjenaRezervacijeLabel.setText("");
    this.izmjenaRezervacijeLabel.setVisible(false);
    this.izmjenaRezervacijeTitle.setVisible(false);
    this.mainPanel.revalidate();
    this.mainPanel.repaint();
  }

  /**
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    mainPanel = new JPanel();
    // Eight rows by six columns with no insets. A gap of -1 asks GridLayoutManager for its default
    // spacing.
    mainPanel.setLayout(new GridLayoutManager(8, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // Width is unbounded (Integer.MAX_VALUE) while height is capped at 250 pixels.
    mainPanel.setMaximumSize(new Dimension(2147483647, 250));
    final JLabel label1 = new JLabel();
    // Title texts come from the bundles/Panels bundle and pass through $$$loadLabelText$$$, so an
    // '&' in a bundle string becomes a mnemonic rather than visible text.
    this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("bundles/Panels").getString("label.brojStola"));
    mainPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    brojStolaLabel = new JLabel();
    brojStolaLabel.setText("");
    mainPanel.add(brojStolaLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    // The size policy 6 combines CAN_GROW and WANT_GROW. This spacer, with a preferred width of
    // 15, separates the left pairs from the right pairs in row 0.
    mainPanel.add(spacer1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(15, -1), null));
    final Spacer spacer2 = new Spacer();
    // Row 7 is empty except for spacers. This one, in column 1, and the one in column 4 give the
    // value columns a preferred width of 100.
    mainPanel.add(spacer2, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(100, -1), null));
    final JLabel label2 = new JLabel();
    this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("bundles/Panels").getString("label.napomena"));
    mainPanel.add(label2, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    napomenaLabel = new JLabel();
    napomenaLabel.setText("");
    // The web note spans four columns, 1 to 4, so wrapped text can use the width of both halves of
    // the grid.
    mainPanel.add(napomenaLabel, new GridConstraints(5, 1, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer3 = new Spacer();
    // A growing spacer in the last column takes up extra width, keeping the labels packed to the
    // left.
    mainPanel.add(spacer3, new GridConstraints(2, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final Spacer spacer4 = new Spacer();
    mainPanel.add(spacer4, new GridConstraints(7, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(100, -1), null));
    final JLabel label3 = new JLabel();
    this.$$$loadLabelText$$$(label3, ResourceBundle.getBundle("bundles/Panels").getString("label.brojOsoba"));
    mainPanel.add(label3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    brojOsobaLabel = new JLabel();
    brojOsobaLabel.setText("");
    mainPanel.add(brojOsobaLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label4 = new JLabel();
    this.$$$loadLabelText$$$(label4, ResourceBundle.getBundle("bundles/Panels").getString("label.email"));
    mainPanel.add(label4, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label5 = new JLabel();
    this.$$$loadLabelText$$$(label5, ResourceBundle.getBundle("bundles/Panels").getString("label.imeIPrezimeDot"));
    mainPanel.add(label5, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    emailLabel = new JLabel();
    emailLabel.setText("");
    mainPanel.add(emailLabel, new GridConstraints(2, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    imeIPrezimeLabel = new JLabel();
    imeIPrezimeLabel.setText("");
    mainPanel.add(imeIPrezimeLabel, new GridConstraints(1, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label6 = new JLabel();
    this.$$$loadLabelText$$$(label6, ResourceBundle.getBundle("bundles/Panels").getString("label.datumIVrijeme"));
    mainPanel.add(label6, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    datumIVrijemeLabel = new JLabel();
    datumIVrijemeLabel.setText("");
    mainPanel.add(datumIVrijemeLabel, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label7 = new JLabel();
    this.$$$loadLabelText$$$(label7, ResourceBundle.getBundle("bundles/Panels").getString("label.rezervacijaUnesena"));
    mainPanel.add(label7, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    rezervacijaUnesenaLabel = new JLabel();
    rezervacijaUnesenaLabel.setText("");
    mainPanel.add(rezervacijaUnesenaLabel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label8 = new JLabel();
    this.$$$loadLabelText$$$(label8, ResourceBundle.getBundle("bundles/Panels").getString("label.napomenaKonobara"));
    mainPanel.add(label8, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    napomenaKonobaraLabel = new JLabel();
    napomenaKonobaraLabel.setText("");
    mainPanel.add(napomenaKonobaraLabel, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label9 = new JLabel();
    // The title label is kept in a field so refreshPanel and clearFields can toggle its visibility
    // along with the value.
    izmjenaRezervacijeTitle = label9;
    this.$$$loadLabelText$$$(label9, ResourceBundle.getBundle("bundles/Panels").getString("label.izmjenaRezervacije"));
    label9.setVisible(false);
    // Row 4, between "rezervirao" in row 3 and the web note in row 5, stays empty in the view
    // until the row is made visible.
    mainPanel.add(label9, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    izmjenaRezervacijeLabel = new JLabel();
    izmjenaRezervacijeLabel.setText("");
    izmjenaRezervacijeLabel.setVisible(false);
    mainPanel.add(izmjenaRezervacijeLabel, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label10 = new JLabel();
    this.$$$loadLabelText$$$(label10, ResourceBundle.getBundle("bundles/Panels").getString("label.rezervirao"));
    mainPanel.add(label10, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    rezerviraoLabel = new JLabel();
    rezerviraoLabel.setText("");
    mainPanel.add(rezerviraoLabel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label11 = new JLabel();
    this.$$$loadLabelText$$$(label11, ResourceBundle.getBundle("bundles/Panels").getString("label.brojTelefona"));
    mainPanel.add(label11, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    brojTelefonaLabel = new JLabel();
    brojTelefonaLabel.setText("");
    mainPanel.add(brojTelefonaLabel, new GridConstraints(3, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    // Returns the inner grid panel, not this outer FlowLayout panel.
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
      // Example: "Broj &stola" becomes "Broj stola", with mnemonic 's' at index 5, the length of
      // "Broj " when the marker is met.
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        // Only the first marker counts; later single markers are removed but set no mnemonic.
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
}
