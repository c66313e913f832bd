/*
 * Keeps the chosen value in one Calendar and the displayed month in another, so paging with the
 * arrow buttons never changes the selection. showMonth rebuilds the whole day grid from shownMonth
 * on each call. It gives each day button a listener that writes year, month and day into selected
 * and then redraws. When the time is chosen too, the hour and minute spinners write straight into
 * selected. The constructor must assign every field before building the components, since the
 * layout reads selected and withTime.
 */
package hr.taltalix.plaf.touchscreen;

import hr.taltalix.common.ui.DateChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Touch-screen date (and optionally time) picker: a month page of day buttons with buttons for the
 * previous and next month, and hour/minute spinners when the time is chosen too. Days outside the
 * allowed range are disabled.
 */
public class DateTimePicker extends DateChooser {

	private static final long serialVersionUID = 1L;
	private static final float FONT_SIZE = 18f;

	private final Calendar selected;
	/**
	 * Truncated to midnight so range checks compare whole days; null leaves that side of the range
	 * open.
	 */
	private final Calendar minDate;
	private final Calendar maxDate;
	private final DateFormat format;
	private final boolean withTime;

	private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
	private final JLabel selectedLabel = new JLabel("", SwingConstants.CENTER);
	/**
	 * Zero rows means as many rows as needed over seven columns: first the weekday names, then
	 * blank cells, then the day buttons.
	 */
	private final JPanel daysPanel = new JPanel(new GridLayout(0, 7, 2, 2));
	private JSpinner hourSpinner;
	private JSpinner minuteSpinner;
	/**
	 * Only its month and year are used; each day button reads them when clicked.
	 */
	private final Calendar shownMonth;

	/**
	 * Today, with the time chosen too when withTime.
	 */
	public DateTimePicker(boolean withTime) {
		this(null, null, Calendar.getInstance(), DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT), withTime);
	}

	public DateTimePicker(Calendar date) {
		this(null, null, date, DateFormat.getDateInstance(), false);
	}

	public DateTimePicker(Calendar minDate, Calendar maxDate, Calendar date, DateFormat format) {
		this(minDate, maxDate, date, format, false);
	}

	private DateTimePicker(Calendar minDate, Calendar maxDate, Calendar date, DateFormat format, boolean withTime) {
		this.minDate = truncate(minDate);
		this.maxDate = truncate(maxDate);
		// Both fields are clones, so selecting and paging leave the caller's Calendar and each
		// other unchanged; date must not be null.
		this.selected = (Calendar) date.clone();
		this.format = format;
		this.withTime = withTime;
		this.shownMonth = (Calendar) date.clone();
		// layoutComponents reads selected and withTime, and showMonth fills the panel and labels
		// it creates, so this order is required.
		layoutComponents();
		showMonth();
	}

	/**
	 * Clears the time fields, e.g. 14:30:05.250 on the 10th becomes 00:00:00.000 on the 10th.
	 */
	private static Calendar truncate(Calendar calendar) {
		if (null == calendar) {
			return null;
		}
		Calendar day = (Calendar) calendar.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	private void layoutComponents() {
		setLayout(new BorderLayout(5, 5));
		JPanel header = new JPanel(new BorderLayout());
		JButton previous = new JButton("<");
		previous.addActionListener(e -> {
			// Calendar.add carries over into the year, so January minus one month is December of
			// the year before.
			shownMonth.add(Calendar.MONTH, -1);
			showMonth();
		});
		JButton next = new JButton(">");
		next.addActionListener(e -> {
			shownMonth.add(Calendar.MONTH, 1);
			showMonth();
		});
		monthLabel.setFont(monthLabel.getFont().deriveFont(Font.BOLD, FONT_SIZE));
		header.add(previous, BorderLayout.WEST);
		header.add(monthLabel, BorderLayout.CENTER);
		header.add(next, BorderLayout.EAST);
		add(header, BorderLayout.NORTH);
		add(daysPanel, BorderLayout.CENTER);

		JPanel south = new JPanel(new BorderLayout());
		selectedLabel.setFont(selectedLabel.getFont().deriveFont(Font.BOLD, FONT_SIZE));
		south.add(selectedLabel, BorderLayout.NORTH);
		if (withTime) {
			JPanel timePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			// Initial values come from selected; int bounds of 0 to 23 and 0 to 59 make the model
			// hold Integer values, which updateTime casts.
			hourSpinner = new JSpinner(new SpinnerNumberModel(selected.get(Calendar.HOUR_OF_DAY), 0, 23, 1));
			minuteSpinner = new JSpinner(new SpinnerNumberModel(selected.get(Calendar.MINUTE), 0, 59, 1));
			hourSpinner.setFont(hourSpinner.getFont().deriveFont(FONT_SIZE));
			minuteSpinner.setFont(minuteSpinner.getFont().deriveFont(FONT_SIZE));
			hourSpinner.addChangeListener(e -> updateTime());
			minuteSpinner.addChangeListener(e -> updateTime());
			timePanel.add(hourSpinner);
			timePanel.add(new JLabel(":"));
			timePanel.add(minuteSpinner);
			south.add(timePanel, BorderLayout.CENTER);
		}
		add(south, BorderLayout.SOUTH);
	}

	private void updateTime() {
		selected.set(Calendar.HOUR_OF_DAY, (Integer) hourSpinner.getValue());
		selected.set(Calendar.MINUTE, (Integer) minuteSpinner.getValue());
		showSelected();
	}

	private void showMonth() {
		String[] months = new DateFormatSymbols().getMonths();
		monthLabel.setText(months[shownMonth.get(Calendar.MONTH)] + " " + shownMonth.get(Calendar.YEAR));
		daysPanel.removeAll();
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		Calendar day = (Calendar) shownMonth.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		int firstDayOfWeek = day.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			// Short weekday names are indexed from Calendar.SUNDAY (1) to SATURDAY (7). With
			// Monday first (2), i = 0 gives (1 + 0) % 7 + 1 = 2, Monday, and i = 6 gives 7 % 7 + 1
			// = 1, Sunday.
			daysPanel.add(new JLabel(weekdays[(firstDayOfWeek - 1 + i) % 7 + 1], SwingConstants.CENTER));
		}
		// Counts the blank cells before day 1. A month starting on Wednesday (4) with Monday first
		// (2) gives (4 - 2 + 7) % 7 = 2, and one starting on Sunday (1) gives 6.
		int offset = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
		for (int i = 0; i < offset; i++) {
			daysPanel.add(new JLabel());
		}
		int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= daysInMonth; d++) {
			// The one day Calendar is moved to each date in turn so the range and selection checks
			// see that date; dayOfMonth is captured for the listener.
			day.set(Calendar.DAY_OF_MONTH, d);
			final int dayOfMonth = d;
			JButton button = new JButton(String.valueOf(d));
			button.setFont(button.getFont().deriveFont(FONT_SIZE));
			button.setEnabled(isAllowed(day));
			if (isSameDay(day, selected)) {
				button.setBackground(Color.ORANGE);
			}
			button.addActionListener(e -> {
				// Sets only year, month and day, keeping the chosen hour and minute, then redraws
				// to move the highlight and update the label.
				selected.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), dayOfMonth);
				showMonth();
			});
			daysPanel.add(button);
		}
		showSelected();
		daysPanel.revalidate();
		daysPanel.repaint();
	}

	private boolean isAllowed(Calendar day) {
		// Truncating the checked day too means a selection at 15:00 on the maxDate day still
		// counts as allowed.
		Calendar d = truncate(day);
		return (null == minDate || !d.before(minDate)) && (null == maxDate || !d.after(maxDate));
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private void showSelected() {
		selectedLabel.setText(format.format(selected.getTime()));
	}

	@Override
	public Calendar getDate() {
		return (Calendar) selected.clone();
	}

	public Date getCurrentDate() {
		return selected.getTime();
	}

	@Override
	protected boolean canCommit() {
		// Commit depends on the range because the starting date is never checked against it.
		return isAllowed(selected);
	}

	@Override
	protected boolean canCancel() {
		return true;
	}

	@Override
	protected JPanel getButtonsPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(getOkButton());
		buttonPanel.add(getCancelButton());
		return buttonPanel;
	}
}
