/*
 * Shows one step panel at a time in a frame and keeps the steps left through Next on a stack, so
 * Back returns to them in reverse order. Each step reads the shared settings object when shown and
 * stores into it on Next or Finish; a rejected store leaves the step in place. Finish and Cancel
 * only notify the registered WizardAdapter listeners, and Cancel does so without storing. Next is
 * enabled only when the current step has a next panel, and Finish only when it does not.
 */
package hr.taltalix.plaf.touchscreen;

import hr.taltalix.common.ui.JButtonCancel;
import hr.taltalix.common.ui.JButtonOk;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.wizard.WizardAdapter;
import hr.taltalix.wizard.WizardEvent;
import hr.taltalix.wizard.WizardStepPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * Carobnjak za zaslon osjetljiv na dodir: prikazuje korake (WizardStepPanel) jedan za drugim, s
 * gumbima Natrag, Dalje, Zavrsi i Odustani. Svaki korak cita postavke iz zajednickog objekta
 * postavki kad se prikaze, a sprema ih u njega kad se s njega ide dalje ili se zavrsava.
 * Korak koji postavke ne prihvati (IllegalArgumentException, UserException) ostaje na zaslonu s porukom.
 */
public class TouchscreenWizard extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Loaded when the class is initialised; the four button keys must be present, since getString
	 * throws MissingResourceException otherwise.
	 */
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("TouchscreenWizard");

	/**
	 * Passed unchanged to every step's readSettings and storeSettings; the wizard never looks
	 * inside it.
	 */
	private final Object settings;
	/**
	 * Holds the steps left through Next, newest at the head, where push and pop work.
	 */
	private final Deque<WizardStepPanel> previousSteps = new ArrayDeque<WizardStepPanel>();
	private final EventListenerList listenerList = new EventListenerList();
	private final JPanel stepHolder = new JPanel(new BorderLayout());
	private final JLabel stepLabel = new JLabel();
	private final JLabel descriptionLabel = new JLabel();
	private final JButton backButton;
	private final JButton nextButton;
	private final JButton finishButton;
	/**
	 * Null until the first step is shown, and stays null when none is given.
	 */
	private WizardStepPanel currentStep;

	public TouchscreenWizard(String title, WizardStepPanel firstStep, Object settings) {
		super(title);
		this.settings = settings;
		backButton = new JButton(new AbstractAction(BUNDLE.getString("button.back")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				back();
			}
		});
		nextButton = new JButton(new AbstractAction(BUNDLE.getString("button.next")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				next();
			}
		});
		finishButton = new JButtonOk(new AbstractAction(BUNDLE.getString("button.finish")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				finish();
			}
		});
		JButton cancelButton = new JButtonCancel(new AbstractAction(BUNDLE.getString("button.cancel")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// The current step's settings are not stored on Cancel.
				fire(false);
			}
		});

		JPanel header = new JPanel(new BorderLayout());
		header.add(stepLabel, BorderLayout.NORTH);
		header.add(descriptionLabel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(backButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(header, BorderLayout.NORTH);
		getContentPane().add(stepHolder, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Without a first step refreshButtons still runs: Next is disabled, Finish enabled, and
		// Back disabled because the empty history stops the check before currentStep is used.
		if (null != firstStep) {
			showStep(firstStep);
		} else {
			refreshButtons();
		}
	}

	public void addWizardListener(WizardAdapter listener) {
		listenerList.add(WizardAdapter.class, listener);
	}

	public void removeWizardListener(WizardAdapter listener) {
		listenerList.remove(WizardAdapter.class, listener);
	}

	public WizardStepPanel getCurrentStep() {
		return currentStep;
	}

	private void showStep(WizardStepPanel step) {
		// Settings are read into the step before it is shown, so it appears with the values stored
		// by earlier steps.
		step.readSettings(settings);
		stepHolder.removeAll();
		stepHolder.add(step, BorderLayout.CENTER);
		currentStep = step;
		stepLabel.setText(step.getStepLabel());
		descriptionLabel.setText(step.getDescription());
		refreshButtons();
		stepHolder.revalidate();
		stepHolder.repaint();
	}

	private void refreshButtons() {
		boolean hasNext = null != currentStep && null != currentStep.getNextPanel();
		// The empty-history check comes first, so canGoBack is only asked of a step reached
		// through Next.
		backButton.setEnabled(!previousSteps.isEmpty() && currentStep.canGoBack());
		nextButton.setEnabled(hasNext);
		finishButton.setEnabled(!hasNext);
	}

	private boolean storeCurrent() {
		if (null == currentStep) {
			return true;
		}
		// A step rejects its input by throwing one of the two caught exceptions; its message is
		// shown and false keeps the wizard on that step.
		try {
			currentStep.storeSettings(settings);
			return true;
		} catch (IllegalArgumentException | UserException e) {
			TouchscreenOptionDialog.showMessageDialog(this, e.getMessage());
			return false;
		}
	}

	private void next() {
		if (storeCurrent()) {
			// Pushed only after a successful store, so Back returns to a step whose settings are
			// already saved.
			previousSteps.push(currentStep);
			showStep(currentStep.getNextPanel());
		}
	}

	private void back() {
		if (!previousSteps.isEmpty()) {
			// Back does not store the current step; the earlier step rereads the settings in
			// showStep.
			showStep(previousSteps.pop());
		}
	}

	private void finish() {
		if (storeCurrent()) {
			fire(true);
		}
	}

	private void fire(boolean finished) {
		WizardEvent event = new WizardEvent(this);
		// getListeners returns a new array, so listeners added or removed during notification do
		// not change this pass.
		for (WizardAdapter listener : listenerList.getListeners(WizardAdapter.class)) {
			if (finished) {
				listener.wizardFinished(event);
			} else {
				listener.wizardCanceled(event);
			}
		}
	}
}
