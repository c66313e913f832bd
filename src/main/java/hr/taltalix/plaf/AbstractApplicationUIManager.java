/*
 * Holds the application's shared look-and-feel constants (AWT colors, fonts, panel sizes, and some
 * colors as packed ints or hex strings) and gives subclasses one helper that turns a Date into a
 * Calendar. Every field is static final and built once when the class loads, so all users share
 * the same Color and Font objects, which AWT keeps immutable.
 */
package hr.taltalix.plaf;

import java.awt.Color;
import java.awt.Font;
import java.util.Calendar;
import java.util.Date;

/**
 * Being abstract, it is only used through subclasses, which also inherit the protected calendar
 * helper.
 */
public abstract class AbstractApplicationUIManager {

	/**
	 * Each component must be in 0..255, or the Color constructor throws IllegalArgumentException
	 * while the class loads.
	 */
	public static final Color	COLOR_ISTRATECH							= new Color(191, 19, 107);
	public static final Color	COLOR_PURPLE							= new Color(88, 6, 51);
	public static final Color	COLOR_ACTIVE							= new Color(101, 36, 72);//101;36;72
	public static final Color	COLOR_PRINTED							= new Color(52, 94, 203);

	// POS-specific colors
	public static final Color	POS_COLOR_LIGHTEST						= new Color(250, 250, 250);
	public static final Color	POS_COLOR_LIGHTGRAY						= new Color(238, 238, 238);
	public static final Color	POS_COLOR_MIDDARK						= new Color(218, 218, 218);
	public static final Color	POS_COLOR_DARKGRAY						= new Color(68, 68, 68);
	public static final Color	POS_DISABLED_COLOR						= new Color(133, 133, 133);
	public static final Color	COLOR_BUTTON 							= new Color(153, 153, 153);
	public static final Color	COLOR_BUTTON_DARK			 			= new Color(76, 39, 57);

	public static final Color	COLOR_LINE_BORDER						= new Color(223, 225, 227);
	public static final Color	COLOR_TOOLTIP 							= new Color(249, 249, 249);
	public static final Color	COLOR_TREE 								= new Color(253, 253, 253);
	public static final Color	COLOR_DEFAULT_FOREGROUND_FUNKCIJA 		= new Color(255, 255, 255);
	public static final Color	COLOR_DISABLED_BUTTON_BACKGROUND		= new Color(180 ,180 ,180);
	public static final Color	COLOR_DISABLED_BUTTON_FOREGROUND		= new Color(68, 68, 68); //<==== tekst
	public static final Color	COLOR_POS_MENU_ITEM						= new Color(117, 117, 117);
	public static final Color	COLOR_POS_RED							= new Color(207, 43, 33);
	/**
	 * This and the next constant have equal RGB values but are separate objects, so compare colors
	 * with equals rather than ==.
	 */
	public static final Color	COLOR_POSMANAGER_CANCEL					= new Color(90, 89, 89);
	public static final Color	COLOR_POS_BUTTON_DISABLED				= new Color(90, 89, 89);


	/**
	 * Same RGB as COLOR_ISTRATECH but a distinct instance; changing one does not change the other.
	 */
	public static final Color	COLOR_POS_BUTTON_ENABLED				= new Color(191, 19, 107);
	public static final Color	POS_COLOR_GREEN							= new Color(32, 86, 6);

	/**
	 * Arguments are family name, style flags and point size; if a named family is not installed,
	 * AWT falls back to a default logical font.
	 */
	public static final Font	FONT_POSMANAGER_DEFAULT					= new Font("Arial", Font.PLAIN, 13);
	public static final Font	FONT_WIZARD 							= new Font("Arial", Font.PLAIN, 13);
	public static final Font	FONT_SMALL 								= new Font("Arial", Font.PLAIN, 13);
	public static final Font	FONT_BOLD 								= new Font("Arial", Font.BOLD, 16);
	public static final Font	FONT_POS_COMBO_BIG						= new Font("Arial", Font.PLAIN, 14);
	public static final Font	FONT_TEXTFIELD_SPINNER					= new Font("Arial", Font.BOLD, 18);
	public static final Font	FONT_COMPONENT 							= new Font("Arial", Font.BOLD, 18);
	public static final Font	FONT_BIG 								= new Font("Arial", Font.PLAIN, 18);
	public static final Font	FONT_LOGON  							= new Font("Arial",Font.PLAIN,24);
	/**
	 * This family name is used by several fonts below; where it is missing, those fonts lose their
	 * fixed-width look through the same fallback.
	 */
	public static final Font	FONT_PASSWORD 							= new Font("Lucida Sans Typewriter Regular", Font.PLAIN, 24);
	public static final Font	FONT_SLOJ  								= new Font("Arial",Font.BOLD,13);
	public static final Font	FONT_BUTTON_BOLD  						= new Font("Arial",Font.BOLD,13);
	public static final Font	FONT_CONNECTION_DEFAULT					= new Font("Arial", Font.PLAIN, 25);
	public static final Font	FONT_CONNECTION_SMALL					= new Font("Arial", Font.PLAIN, 14);
	public static final Font	FONT_CONNECTION_MEDIUM					= new Font("Arial", Font.PLAIN, 20);

	public static final Font	FONT_RACUN_DEFAULT						= new Font("Lucida Sans Typewriter Regular", Font.PLAIN, 16);
	public static final Font	FONT_RACUN_DEFAULT_BOLD					= new Font("Arial", Font.BOLD, 14);
	public static final Font	FONT_RACUN_BIG							= new Font("Arial", Font.PLAIN, 18);
	public static final Font	FONT_RACUN_BIG_BOLD						= new Font("Lucida Sans Typewriter Regular", Font.BOLD, 18);
	public static final Font	FONT_RACUN_HEADER						= new Font("Lucida Sans Typewriter Regular", Font.BOLD, 18);

	public static final Font	FONT_FRAME_DATE							= new Font("Arial", Font.PLAIN, 18);
	public static final Font	FONT_FRAME_BOLD							= new Font("Lucida Sans Typewriter Regular", Font.BOLD, 16);
	public static final Font	FONT_FRAME_BIG							= new Font("Lucida Sans Typewriter Regular", Font.PLAIN, 18);

	/**
	 * Plain ints rather than a Dimension, so callers combine them themselves.
	 */
	public static final int DIM_DRAW_PANEL_WIDTH						= 730;
	public static final int DIM_DRAW_PANEL_HEIGHT						= 650;


	public static final Font	FONT_RACUN_DEFAULT_PORTABLE_BOLD		= new Font("Lucida Sans Typewriter Regular", Font.BOLD, 14);
	public static final Font	FONT_RACUN_HEADER_PORTABLE				= new Font("Lucida Sans Typewriter Regular", Font.BOLD, 16);

	/**
	 * Written in decimal, unlike the hex literals further down; both are just int values with no
	 * alpha part.
	 */
	public static final int		INT_COLOR_RACUN_TABLE					= 16448250;
	public static final int		INT_COLOR_RACUN_KOLICINA_CIJENA			= 0;
	public static final int		INT_COLOR_RACUN_TABLE_OZNACENO			= 14342874;

	/**
	 * Hex text without a prefix; Integer.parseInt(COLOR_RACUN_NUMERIC_BUTTON, 16) gives 7697781,
	 * the same value as the int constant on the next line.
	 */
	public static final String	COLOR_RACUN_NUMERIC_BUTTON				= "757575";
	public static final int		INT_COLOR_RACUN_NUMERIC_BUTTON			= 0x757575;

	public static final int		INT_COLOR_LOGON_BUTTON					= 0x999999;

	public static final String	COLOR_NUMERIC_KEYBOARD_BUTTON			= "FFF8C6";
	public static final int		INT_COLOR_RACUN_OPERATOR				= 5768755;
	public static final String	COLOR_NUMERIC_KEYBOARD_OPERATOR			= "C9C299";
	public static final int		INT_COLOR_LOGON_BACKGROUND				= 0xFFFFFF;
	public static final int		INT_COLOR_NUMERIC_BACKGROUND			= 0xFFFFFF;

	/**
	 * Each call returns a new Calendar, so callers may change fields on it without affecting other
	 * callers.
	 */
	protected Calendar createCalendarForDate(Date date) {
		// Uses the default time zone and locale, so field values such as the hour depend on where
		// the program runs.
		Calendar result = Calendar.getInstance();
		// Replaces the current time set by getInstance; a null date throws NullPointerException
		// here.
		result.setTime(date);
		return result;
	}

}
