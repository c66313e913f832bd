package hr.taltalix.common.utilities;

import hr.taltalix.common.text.MultiPatternDateFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtilities
{
	/**
	 * oznaka is added to the quotient when rounding: DOWN adds 0 and UPPER adds 1. ROUND's own
	 * value is never used; realRoundFaktor picks 0 or 1 instead.
	 */
	public enum RoundType
	{
		UPPER(1),
		DOWN(0),
		ROUND(2);

		private int oznaka;

		RoundType(int oznaka)
		{
			this.oznaka = oznaka;
		}
		;
	}

	;

	public static final String DEFAULT_DATE_PATTERN = "dd.MM.yyyy";
	public static final String DEFAULT_TIME_PATTERN = "dd.MM.yyyy HH:mm:ss";
	public static final String SHORT_TIME_PATTERN = "dd.MM.yy HH:mm";
	public static final MultiPatternDateFormat MULTI_PATTERN_DATE_FORMAT = new MultiPatternDateFormat("dd MMMM yyyy",
		new String[]
		{"dd.MM.yy",
			"dd.MM.yyyy",
			"dd,MM,yy",
			"dd,MM,yyyy",
			"ddMMyy",
			"ddMMyyyy",
			"yyyyMMdd"});

	private DateUtilities()
	{
	}

	public static int getYear(Date date)
	{
		if (null == date) throw new IllegalArgumentException("date == null");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}

	public static Date getDate(int year, int month, int day)
	{
		return getTime(year, month, day, 0, 0, 0, 0);
	}

	public static Date getTime(int year, int month, int day, int hour, int minute, int second)
	{
		return getTime(year, month, day, hour, minute, second, 0);
	}

	/**
	 * month is the zero-based Calendar month, e.g. 0 for January. Every field from year to
	 * millisecond is set, so nothing from the current time remains.
	 */
	public static Date getTime(int year, int month, int day, int hour, int minute, int second, int millisecond)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, millisecond);
		return calendar.getTime();
	}

	public static String getFormatted(Date date)
	{
		return getFormatted(date, DEFAULT_DATE_PATTERN);
	}

	/**
	 * A null date yields "". A new SimpleDateFormat is built on each call.
	 */
	public static String getFormatted(Date date, String pattren)
	{
		if (null == date) return "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattren);
		return simpleDateFormat.format(date);
	}

	public static Date getParsed(String dateString) throws ParseException
	{
		return getParsed(dateString, MULTI_PATTERN_DATE_FORMAT);
	}

	/**
	 * Tries the multi-pattern format first, then the locale's LONG, MEDIUM and SHORT formats. Only
	 * the SHORT failure propagates.
	 */
	public static Date getParsed(String dateString, Locale locale) throws ParseException
	{
		try
		{
			return getParsed(dateString, MULTI_PATTERN_DATE_FORMAT);
		}
		catch (ParseException e)
		{
			try
			{
				return getParsed(dateString, DateFormat.getDateInstance(DateFormat.LONG, locale));
			}
			catch (ParseException e1)
			{
				try
				{
					return getParsed(dateString, DateFormat.getDateInstance(DateFormat.MEDIUM, locale));
				}
				catch (ParseException e2)
				{
					return getParsed(dateString, DateFormat.getDateInstance(DateFormat.SHORT, locale));
				}
			}
		}
	}

	public static Date getParsed(String dateString, DateFormat dateFormat) throws ParseException
	{
		return dateFormat.parse(dateString);
	}

	public static Date add(Date date, int field, int amount)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(field, amount);
		return cal.getTime();
	}

	/**
	 * Ova metoda provjerava da li je u datumu sadržan filter
	 * @param datum datum koji se koristi unutar filtera
	 * @param filterMessage datum u string obliku
	 * @return true u slučaju da datum sadrži filtermessage
	 */
	public static boolean containsFilter(Date datum, String filterMessage)
	{
		return getFormatted(datum).contains(filterMessage);
	}

	/**
	 * Uspoređuje dva datuma i vraća razliku
	 * @param datumDolaska
	 * @param datumDolaska1
	 * @return -1 ukoliko je drugi veći, 0 ukoliko jednaki, 1 ako je prvi veći
	 */
	public static int compare(Date datumDolaska, Date datumDolaska1)
	{
		return datumDolaska.compareTo(datumDolaska1);
	}

	/**
	 * Ova metoda zaokružuje datum na field zadanog kao donju granicu
	 * @param date datum
	 * @param field ispod kojeg (ali uključivo) će se zaokružiti npr za Calendar.DAY_OF_MONTH 2007/01/02 11:31:46 -> 2007/01/02 00:00:00
	 * @return zaokruženi datum
	 */
	public static Date roundDate(Date date, int field)
	{
		// Passes the field's minimum as the value. For DAY_OF_MONTH that is 1, so the day keeps
		// its value and finer fields reset. Where the minimum is 0, the field itself becomes 0.
		return roundDate(date, field, Calendar.getInstance().getMinimum(field), DateUtilities.RoundType.DOWN);
	}

	/**
	 * Ova metoda zaokružuje datum na field zadanog kao donju granicu te na broj koji dolazi nakon zadanog parametra
	 * @param date date za zaokruziti
	 * @param field varijabla ispod koje ce se postaviti na prvu minimalnu vrijednost
	 * @param roundedValue radi zaokruživanje za faktor koji je parametar. npr za MINUTE (-> faktor = 5) 2007/01/01 12:02:45 -> 2007/01/01 12:00:00
	 * @return zaokruženi datum
	 */
	public static Date roundDate(Date date, int field, int roundedValue)
	{
		return roundDate(date, field, roundedValue, DateUtilities.RoundType.DOWN);
	}

	/**
	 * Ova metoda zaokružuje datum na field zadanog kao donju granicu te na broj koji dolazi nakon zadanog parametra
	 * @param date date za zaokruziti
	 * @param field varijabla ispod koje ce se postaviti na prvu minimalnu vrijednost
	 * @param roundedValue radi zaokruživanje za faktor koji je parametar. npr za MINUTE (-> faktor = 5) i RoundType.UPPER 2007/01/01 12:02:45 -> 2007/01/01 12:05:00
	 * @param roundType Tip zaokruživanja (RoundType.UPPER - '<<<' , RoundType.DOWN  - '>>>' RoundType.ROUND <<|>>)
	 * @return zaokruženi datum
	 */
	public static Date roundDate(Date date, int field, int roundedValue, RoundType roundType)
	{
		// Fields run from coarse to fine. Each field after the matched one is reset to its
		// minimum. A field not in this list leaves the date unchanged.
		int[] fields =
			{
				Calendar.YEAR,
				Calendar.MONTH,
				Calendar.DAY_OF_MONTH,
				Calendar.HOUR_OF_DAY,
				Calendar.MINUTE,
				Calendar.SECOND,
				Calendar.MILLISECOND
			};
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		boolean truncated = false;
		for (int f : fields)
		{
			if (f == field)
			{
				truncated = true;
				// A value of 0 is written to the field directly, without rounding.
				if (roundedValue != 0)
				{
					int roundFaktor = roundType.oznaka != RoundType.ROUND.oznaka ? roundType.oznaka : realRoundFaktor(cal.get(f),
						roundedValue);
					// For minute 2 and factor 5: DOWN gives (0+0)*5=0, UPPER gives (0+1)*5=5, and
					// ROUND gives 0. UPPER also raises exact multiples, so minute 5 becomes 10. A
					// result of 60 rolls into the next hour.
					roundedValue = (cal.get(f) / roundedValue + roundFaktor) * roundedValue;
				}
				cal.set(f, roundedValue);
			}
			else
			{
				if (truncated) cal.set(f, cal.getMinimum(f));
			}
		}
		return cal.getTime();
	}

	private static int realRoundFaktor(int num, int roundValue)
	{
		// Rounds up only when the remainder exceeds half the factor, using integer division. For
		// factor 5, remainder 3 rounds up and remainder 2 rounds down.
		return num % roundValue > roundValue / 2 ? 1 : 0;
	}

}
