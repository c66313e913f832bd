/*
 * Shows the subclass-supplied tax group panel in a dialog titled "Protel - Porezne grupe" when the
 * action runs, and closes that dialog once the panel reports commit or cancel. The frame set
 * through setOwner becomes the dialog's parent, so it should be set before the action runs.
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

/**
 * Plugin za mapiranje poreznih grupa Protel sustava.
 */
public abstract class ProtelPlugin extends BaseAction implements ActionPlugin {

	private Frame owner;

	// TOOD: hardkodirano.
	public String getDescription() {
		return "Mapiranje poreznih grupa Protel sustava.";
	}

	// TOOD: hardkodirano
	@Override
	protected String iconResource() {
		return "images/tax16.png";
	}

	@Override
	protected void performAction() {
		final ProtelPorezneGrupePanel panel = createProtelPorezneGrupePanel();
		final JDialog dialog = panel.getDialog(owner, "Protel - Porezne grupe", true);
		// Commit and cancel both only dispose the dialog, so the dialog closes solely in response
		// to the panel's events.
		panel.addCommitCancelListener(new CommitCancelListener() {
			public void onCommit(CommitEvent commitEvent) {
				dialog.dispose();
			}

			public void onCancel(CancelEvent cancelEvent) {
				dialog.dispose();
			}
		});
		UtilitiesSwing.safeSetSize(dialog, 800, 600);
		UtilitiesSwing.centerOnScreen(dialog);
		// Size and centering are applied before showing, so the dialog first appears at 800 by 600
		// in the middle of the screen.
		dialog.setVisible(true);
	}

	/**
	 * Called on every run of the action to obtain the panel shown in the dialog.
	 */
	protected abstract ProtelPorezneGrupePanel createProtelPorezneGrupePanel();

	public String getName() {
		return "Protel - Porezne grupe";
	}

	/**
	 * Set owner Frame.
	 */
	public void setOwner(Frame owner) {
		this.owner = owner;
	}
}
