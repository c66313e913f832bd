/*
 * Base frame for the steps of a payment-type wizard. It lazily builds OK, cancel, back ("<") and
 * next (">") buttons that call the abstract hooks. OK and next first ask canCommit or canProceed.
 * On refusal they show the matching message and turn touch input back on instead of moving on. By
 * default, committing uses the same check and message as proceeding. Subclasses decide which
 * buttons to place; showNextButton is only stored for them.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.orderman.framework.event.OmanTouchEvent;
import hr.taltalix.orderman.framework.event.PressListener;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;

import java.util.ResourceBundle;

public abstract class AbstractVrstaNaplateFrame extends OmanFrame {
	
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles/AbstractVrstaNaplateFrame");
	
	private OmanCommitTouchButton commitButton;
	private OmanCommitTouchButton cancelButton;
	private OmanCommitTouchButton nextButton;
	private OmanCommitTouchButton backButton;
	
	protected boolean showNextButton;

	public AbstractVrstaNaplateFrame(String title, boolean showNextButton) {
		super(title);
		this.showNextButton = showNextButton;
	}

	/**
	 * Built once and then reused. It shares mode 64 with the next button, and each press goes
	 * through commitIfPossible.
	 */
	protected OmanCommitTouchButton getCommitButton() {
		if (commitButton != null)
			return commitButton;
		
		commitButton = new OmanCommitTouchButton(BUNDLE.getString("button.ok"));
		commitButton.setMode(64);
		commitButton.addTouchListener(new PressListener() {
			public void pressed(OmanTouchEvent event) {
				commitIfPossible();
			}
		});
		return commitButton;
	}
	
	
	/**
	 * After the refusal message, enableTouch runs so the touch screen accepts input again and the
	 * user can correct the data.
	 */
	protected void commitIfPossible() {
		if (canCommit())
			commit();
		else {
			OmanMessageBox.showMessage(getOrderman(), getUnableToCommitMessage());
			enableTouch();
		}
	}
	
	/**
	 * Cancel runs without any check. The back button below behaves the same way with back().
	 */
	protected OmanCommitTouchButton getCancelButton() {
		if (cancelButton != null)
			return cancelButton;
		
		cancelButton = new OmanCommitTouchButton(BUNDLE.getString("button.can"));
		cancelButton.addTouchListener(new PressListener() {
			public void pressed(OmanTouchEvent event) {
				cancel();
			}
		});
		
		return cancelButton;
	}

	protected OmanCommitTouchButton getBackButton() {
		if (backButton  != null)
			return backButton;
		
		backButton= new OmanCommitTouchButton("<");
		backButton.addTouchListener(new PressListener() {
			public void pressed(OmanTouchEvent event) {
				back();
			}
		});
		
		return backButton;
	}
	
	
	/**
	 * Same check-then-message pattern as commit, but it uses canProceed and
	 * getUnableToProceedMessage directly.
	 */
	protected OmanCommitTouchButton getNextButton() {
		if (nextButton  != null)
			return nextButton;
		
		nextButton= new OmanCommitTouchButton(">");
		nextButton.setMode(64);
		nextButton.addTouchListener(new PressListener() {
			public void pressed(OmanTouchEvent event) {
				if (canProceed())
					next();
				else { 
					OmanMessageBox.showMessage(getOrderman(), getUnableToProceedMessage());
					enableTouch();
				}
			}
		});
		
		return nextButton;
	}

	protected void enableTouch() {
		orderman.getTouchScreen().setTouchEnabled(true);
	}
	
	protected abstract void commit();

	protected abstract boolean canProceed();

	/**
	 * Subclasses override this and getUnableToCommitMessage only when committing needs a stricter
	 * rule than moving to the next step.
	 */
	protected boolean canCommit() {
		return canProceed();
	}

	protected String getUnableToCommitMessage() {
		return getUnableToProceedMessage();
	}
	
	protected abstract String getUnableToProceedMessage(); 

	protected abstract void next();

	protected abstract void back();

	protected abstract void cancel();

}
