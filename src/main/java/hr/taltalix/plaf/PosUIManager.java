package hr.taltalix.plaf;

import hr.taltalix.common.ui.DateChooser;
import hr.taltalix.common.ui.PopUpList;

import java.awt.Font;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

/**
 * Look of the POS controls (fonts, heights) and the controls that differ between a touch screen
 * and a desktop: check boxes and date choosers.
 */
public interface PosUIManager {

	AbstractButton createCheckBox(String text, String tip);

	AbstractButton createCheckBox(String text, Icon icon);

	DateChooser createDateChooser(Date date);

	/**
	 * A chooser limited to the dates between minDate and maxDate.
	 */
	DateChooser createDateChooser(Calendar minDate, Calendar maxDate, Date selectedDate);

	default DateChooser createDateChooser(Date minDate, Date maxDate, Date selectedDate) {
		Calendar min = Calendar.getInstance();
		min.setTime(minDate);
		Calendar max = Calendar.getInstance();
		max.setTime(maxDate);
		return createDateChooser(min, max, selectedDate);
	}

	Font getDefaultTextFont();

	int getDefaultComponentHeight();

	void setLookAndFeel(JSpinner spinner);

	void setLookAndFeel(JTextComponent field);

	void setLookAndFeel(AbstractButton button);

	void setLookAndFeel(JComboBox comboBox);

	void setLookAndFeel(PopUpList popUpList);
}
