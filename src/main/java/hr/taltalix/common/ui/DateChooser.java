package hr.taltalix.common.ui;

import java.util.Calendar;

/**
 * Panel for choosing a date, shown in a commit/cancel dialog.
 */
public abstract class DateChooser extends PosCommitCancelPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The chosen date.
	 */
	public abstract Calendar getDate();
}
