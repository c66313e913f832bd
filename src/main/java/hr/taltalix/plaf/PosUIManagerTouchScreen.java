/*
 * Supplies touch-screen sized Swing components and styling. Check boxes are built as ColorCheckBox
 * instances. Date choosers are DateTimePicker instances built from a Calendar. The setLookAndFeel
 * overloads set fixed heights or sizes and a large bold typewriter font on spinners, text
 * components, buttons, combo boxes and pop-up lists.
 */
package hr.taltalix.plaf;

import hr.taltalix.common.ui.DateChooser;
import hr.taltalix.common.ui.PopUpList;
import hr.taltalix.common.utilities.ColorCheckBox;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.plaf.touchscreen.DateTimePicker;
import hr.taltalix.pos.KagApplication;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

public class PosUIManagerTouchScreen implements PosUIManager
{
	private KagApplication application;

	public PosUIManagerTouchScreen(KagApplication application)
	{
		this.application = application;
	}

	@Override
	public AbstractButton createCheckBox(String text, String tip)
	{
		return new ColorCheckBox(text, tip);
	}

	@Override
	public AbstractButton createCheckBox(String text, Icon icon)
	{
		return new ColorCheckBox(text, icon);
	}

	@Override
	public DateChooser createDateChooser(Date date)
	{
		// DateTimePicker takes a Calendar, so the Date is copied into a fresh Calendar in the
		// default time zone and locale.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return new DateTimePicker(cal);
	}

	@Override
	public DateChooser createDateChooser(Calendar minDate, Calendar maxDate, Date selectedDate)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(selectedDate);
		
		// The min and max calendars are passed through unchanged. Only the selected date is
		// converted, and the picker gets the shared date format.
		return new DateTimePicker(minDate, maxDate, cal, TextFormatter.getDateFormat());
	}

	@Override
	public Font getDefaultTextFont()
	{
		return new Font("Lucida Sans Typewriter Regular", Font.BOLD, 18);
	}

	/**
	 * Same face and bold style as the public 18-point font. It is used for the 35-point text of
	 * combo boxes and pop-up lists.
	 */
	private Font getDefaultTextFont(int size)
	{
		return new Font("Lucida Sans Typewriter Regular", Font.BOLD, size);
	}


	/**
	 * One fixed 35-pixel height is shared by spinners and text components.
	 */
	public int getDefaultComponentHeight()
	{
		int height = 35;
		return height;
	}

	public void setLookAndFeel(JSpinner spinner)
	{
		int height = getDefaultComponentHeight();

		// Keeps the current preferred and minimum widths and replaces only the height. For
		// example, a spinner preferring 60x20 becomes 60x35.
		spinner.setPreferredSize(new Dimension((int) spinner.getPreferredSize().getWidth(), height));
		spinner.setMinimumSize(new Dimension((int) spinner.getMinimumSize().getWidth(), height));
		spinner.setFont(getDefaultTextFont());
	}

	public void setLookAndFeel(JTextComponent field)
	{
		int height = getDefaultComponentHeight();

		field.setPreferredSize(new Dimension((int) field.getPreferredSize().getWidth(), height));
		field.setMinimumSize(new Dimension((int) field.getMinimumSize().getWidth(), height));

		field.setFont(getDefaultTextFont());
	}

	public void setLookAndFeel(AbstractButton button)
	{
		// Buttons get one fixed 100x45 size as both preferred and minimum, whatever their text or
		// icon needs.
		Dimension size = new Dimension(100, 45);
		button.setPreferredSize(size);
		button.setMinimumSize(size);
	}

	public void setLookAndFeel(JComboBox comboBox)
	{
		// Combo boxes get 130x45 and a 35-point font, nearly twice the 18-point font of text
		// fields.
		Dimension dim = new Dimension(130, 45);
		comboBox.setPreferredSize(dim);
		comboBox.setMinimumSize(dim);
		comboBox.setFont(getDefaultTextFont(35));
	}

	public void setLookAndFeel(PopUpList popUpList)
	{
		// Only the font is changed; the list's size is left as it is.
		popUpList.setFont(getDefaultTextFont(35));
	}
}
