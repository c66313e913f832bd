package hr.taltalix.pos.model.impl;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.model.CreditCardParser;
import hr.taltalix.pos.model.MagneticStripeCardParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultCreditCardParser implements CreditCardParser {
	// CONFIGURATION
	public static final Preferences PREFERENCES = UtilitiesConfiguration.getClassPreferences(CreditCardParser.class);
	public static final String CARD_CONTENT_REGEXP = "B([0-9]*?)\\^(.*?)\\^(.*?)\\n(.*?)=(....)";
	public static final String CARD_CONTENT_REGEXP2 = "([0-9]*?)=(....)";
	public static final String CARD_CONTENT_REGEXP3 = "([0-9]*)";
	public static final String BEFORE_DATE_KEY = "date.before";
	public static final String BEFORE_DATE_DEFAULT = "+";
	public static final String DATA_SEPARATOR_KEY = "data.separator";
	public static final String DATA_SEPARATOR_DEFAULT = "&";
	public static final String NAME_TRASH_KEY = "name.trash";
	public static final String NAME_TRASH_DEFAULT = "/-";
	
	// ITEMS
	private String number;
	private String name;
	private Date validUntil;
	
	// OTHER
	private String text;
	
	/**
	 * Maps the end and separator markers to '^', the new-line marker to a line break and the date marker to '=', then tries
	 * three patterns from most to least detailed. A null or empty endString or newLineString is
	 * skipped. The markers are regexes, so callers pass them through regExFix.
	 */
	public void parse(String s, String startString, String endString, String newLineString, String dataSeparator, String beforeDateString, String nameTrash) throws ParseException {
		clear();
		// Line breaks of the raw input carry no meaning; the new-line marker gives the break
		// between the two tracks that CARD_CONTENT_REGEXP expects.
		s = s.replaceAll("[\r\n]", "");
		if ((null != endString) && (!"".equals(endString))) {
			s = s.replaceAll(endString, "^");
		}
		if ((null != newLineString) && (!"".equals(newLineString))) {
			s = s.replaceAll(newLineString, "\n");
		}
		s = s.replaceAll(dataSeparator, "\\^");
		s = s.replaceAll(beforeDateString, "=");
		// Merges '^' pairs left when two markers meet. This is a single pass, so "^^^" becomes
		// "^^".
		s = s.replaceAll("\\^\\^", "^");
		// The text from getParsed keeps its original case but has no line breaks.
		text = s.replaceAll("\n", "");
		try {
			// Upper-cased so a lower-case 'b' still matches the leading 'B'.
			s = s.toUpperCase();
			Pattern pattern = Pattern.compile(CARD_CONTENT_REGEXP);
			Matcher matcher = pattern.matcher(s);
			if (false == matcher.find()) throw new ParseException("Invalid input", 0);
			number = matcher.group(1);
			name = cleanTrash(matcher.group(2), nameTrash);
			DateFormat dateFormat = new SimpleDateFormat("yyMM");
			// Group 5 is four yyMM characters after '='. For example, "2512" gives 1 December
			// 2025.
			validUntil = dateFormat.parse(matcher.group(5));
		} catch (ParseException e) {
			try {
				s = s.toUpperCase();
				Pattern pattern = Pattern.compile(CARD_CONTENT_REGEXP2);
				Matcher matcher = pattern.matcher(s);
				if (false == matcher.find()) throw new ParseException("Invalid input", 0);
				number = matcher.group(1);
				name = "";
				DateFormat dateFormat = new SimpleDateFormat("yyMM");
				validUntil = dateFormat.parse(matcher.group(2));
			} catch (ParseException ex) {
				s = s.toUpperCase();
				Pattern pattern = Pattern.compile(CARD_CONTENT_REGEXP3);
				Matcher matcher = pattern.matcher(s);
				if (false == matcher.find()) throw new ParseException("Invalid input", 0);
				number = matcher.group(1);
			}
		}
	}
	
	public void parse(String s) throws ParseException {
		parse(
			s,
			UtilitiesText.regExFix(MagneticStripeCardParser.PREFERENCES.get("slog.pocetak", "%")),
			UtilitiesText.regExFix(MagneticStripeCardParser.PREFERENCES.get("red.kraj", "_")),
			UtilitiesText.regExFix(MagneticStripeCardParser.PREFERENCES.get("red.novi", "\u010d")),
			UtilitiesText.regExFix(PREFERENCES.get(DATA_SEPARATOR_KEY, DATA_SEPARATOR_DEFAULT)),
			UtilitiesText.regExFix(PREFERENCES.get(BEFORE_DATE_KEY, BEFORE_DATE_DEFAULT)),
			UtilitiesText.regExFix(PREFERENCES.get(NAME_TRASH_KEY, NAME_TRASH_DEFAULT))
		);
	}
	
	public String getParsed() {
		return text;
	}
	
	private void clear() {
		number = null;
		name = null;
		validUntil = null;
	}
	
	/**
	 * Each trash character becomes a space. With the default "/-", "DOE/JOHN" becomes "DOE JOHN".
	 */
	private String cleanTrash(String name, String trash) {
		if ((null == trash) || (0 == trash.length())) return name;
		char[] chars = trash.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			name = name.replaceAll(UtilitiesText.regExFix(String.valueOf(chars[i])), " ");
		}
		return name;
	}
	
	public String getNumber() {
		return number;
	}
	
	public String getName() {
		return name;
	}
	
	public Date getValidUntil() {
		return validUntil;
	}
	
	/**
	 * yyMM gives the first day of the month and the card stays valid through that whole month, so "2512" stops being valid from 1 January 2026.
	 */
	public boolean isValid() {
		if (null == validUntil) return false;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(validUntil);
		calendar.add(Calendar.MONTH, 1);
		return calendar.getTime().compareTo(new Date()) > 0;
	}
}
