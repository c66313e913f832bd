/*
 * Action plugin that opens the Protel tax group panel in a dialog. performAction gets a fresh
 * panel from the subclass and wraps it in a dialog owned by the frame given to setOwner. It
 * disposes the dialog on either commit or cancel.
 */
package hr.taltalix.posmanager.plugins;

import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.actions.BaseAction;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.pos.plugins.ActionPlugin;
import hr.taltalix.pos.protel.ui.ProtelPorezneGrupePanel;

import java.awt.Frame;

import javax.swing.JDialog;

public abstract class ProtelPlugin extends BaseAction implements ActionPlugin {

  /**
   * Set through setOwner and passed to getDialog; it is still null if performAction runs before
   * setOwner.
   */
  private Frame owner;

  @Override
  public String getDescription() {
    return "Mapiranje poreznih grupa Protel sustava.";
  }

  @Override
  protected String iconResource() {
    return "images/tax16.png";
  }

  @Override
  protected void performAction() {
    ProtelPorezneGrupePanel panel = createProtelPorezneGrupePanel();
    final JDialog dialog = panel.getDialog(owner, "Ažuriranje kupaca", true);
    panel.addCommitCancelListener(
        new CommitCancelListener() {
          @Override
          public void onCommit(CommitEvent event) {
            dialog.dispose();
          }

          @Override
          public void onCancel(CancelEvent event) {
            dialog.dispose();
          }
    });
    // The size is set before centering, so centering works on the final 800 by 600 dimensions.
    UtilitiesSwing.safeSetSize(dialog, 800, 600);
    UtilitiesSwing.centerOnScreen(dialog);
    dialog.setVisible(true);
  }

  protected abstract ProtelPorezneGrupePanel createProtelPorezneGrupePanel();

  @Override
  public String getName() {
    return "Protel - Porezne grupe";
  }

  @Override
  public void setOwner(Frame owner) {
    this.owner = owner;
  }
}
