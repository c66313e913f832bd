/*
 * Formats and parses the amounts, percentages, dates and times shown in Swing fields and text,
 * with '.' grouping and ',' decimals for amounts and day-first date patterns. The shared static
 * formatter factories plug into JFormattedTextField. The date, time and date-time factories
 * display with one fixed pattern but accept input through decodeDateTime. decodeDateTime tries a
 * list of patterns against the strict string2Time, which turns ParseException into
 * NumberFormatException, and the factories turn that back into ParseException. The format getters
 * build a new format object on each call, so a caller can change one without affecting the others.
 */
package hr.taltalix.common.utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class TextFormatter
{

  private static final String KOLICINA_PATTERN = "#,##0.000";
  private static final String INTEGER_PATTERN = "###0";
  private static final String CURRENCY_PATTERN = "#,##0.00";
  private static final String TECAJ_PATTERN = "#,##0.0000000000";
  private static final String SHORT_DATE_PATTERN = "dd.MM.yyyy";
  private static final String SHORTER_DATE_PATTERN = "dd.MM.yy";
  /**
   * The first pattern that parses wins, and DateFormat.parse(String) need not consume the whole
   * text, so the order of this array and TIME_PATTERNS decides which pattern reads a given input.
   */
  private static final String[] DATE_PATTERNS = {SHORTER_DATE_PATTERN, "dd MM yy", "dd,MM,yy", "dd/MM/yy", "dd-MM-yy", "ddMMyy", SHORT_DATE_PATTERN, "dd MM yyyy", "dd,MM,yyyy", "dd/MM/yyyy", "dd-MM-yyyy", "ddMMyyyy"};
  private static final String SHORT_DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm:ss";
  private static final String SHORT_TIME_PATTERN = "HH:mm";
  /**
   * Longer time patterns come first: with "HH:mm" first, "12:30:45" would stop after 12:30 and
   * drop the seconds; a bare "HH" last accepts an hour alone.
   */
  private static final String[] TIME_PATTERNS = {"HH:mm:ss", SHORT_TIME_PATTERN, "HH-mm-ss", "HH/mm/ss", "HHmmss", "HH-mm", "HH/mm", "HHmm", "HH"};

  public static final DefaultFormatterFactory INTEGER_FACTORY = new DefaultFormatterFactory(
          new NumberFormatter(new DecimalFormat(INTEGER_PATTERN))
          );
  public static final DefaultFormatterFactory CURRENCY_FACTORY = new DefaultFormatterFactory(
          new NumberFormatter(new DecimalFormat(CURRENCY_PATTERN))
          );
  public static final DefaultFormatterFactory KOLICINA_FACTORY = new DefaultFormatterFactory(
          new NumberFormatter(new DecimalFormat(KOLICINA_PATTERN))
          );
  public static final DefaultFormatterFactory TECAJ_FACTORY = new DefaultFormatterFactory(
          new NumberFormatter(new DecimalFormat(TECAJ_PATTERN))
          );
  /**
   * Shows dates as dd.MM.yyyy but accepts any DATE_PATTERNS form; blank text gives a null value,
   * because string2Time returns null for it.
   */
  public static final DefaultFormatterFactory DATE_FACTORY = new DefaultFormatterFactory(
          new DateFormatter(getDateFormat())
          {
            @Override
            public Object stringToValue(String text) throws ParseException
            {
              try
              {
                return decodeDateTime(text, DATE_PATTERNS);
              }
              catch (NumberFormatException e)
              {
                // Offset 0 only marks the whole text as invalid, so the field rejects the edit
                // instead of getting an unchecked exception.
                throw new ParseException(e.getMessage(), 0);
              }
            }

          }
          );

  public static final DefaultFormatterFactory TIME_FACTORY = new DefaultFormatterFactory(
          new DateFormatter(getTimeFormat())
          {
            @Override
            public Object stringToValue(String text) throws ParseException
            {
              try
              {
                return decodeDateTime(text, TIME_PATTERNS);
              }
              catch (NumberFormatException e)
              {
                throw new ParseException(e.getMessage(), 0);
              }
            }

          }
          );

  public static final DefaultFormatterFactory DATE_TIME_FACTORY = new DefaultFormatterFactory(
          new DateFormatter(getDateTimeFormat())
          {
            @Override
            public Object stringToValue(String text) throws ParseException
            {
              try
              {
                // every date pattern combined with every time pattern, then the date patterns alone
                String[] datetime_patterns = new String[DATE_PATTERNS.length * (TIME_PATTERNS.length + 1)];

                // The array holds 12 × (9 + 1) = 120 slots: i fills 108 date-plus-time
                // combinations, then the 12 dates alone, ending exactly at 120; a date alone
                // parses to midnight.
                int i = 0;
                for (String date : DATE_PATTERNS)
                {
                  for (String time : TIME_PATTERNS)
                  {
                    datetime_patterns[i++] = date.concat(" ").concat(time);
                  }
                }
                for (String date : DATE_PATTERNS)
                {
                  datetime_patterns[i++] = date;
                }

                return decodeDateTime(text, datetime_patterns);
              }
              catch (NumberFormatException e)
              {
                throw new ParseException(e.getMessage(), 0);
              }
            }

          }
          );

  public static DecimalFormat getIntegerFormat()
  {
    return new DecimalFormat("##0");
  }

  /**
   * Adds the '.' only before the first zero, e.g. decimals 2 gives "#,##0.00"; 0 or a negative
   * count gives "#,##0" with no fraction.
   */
  public static DecimalFormat getCurrencyFormat(int decimals)
  {
    String zeros = "";
    for (int i = 0; i < decimals; i++)
    {
      if ("".equals(zeros))
      {
        zeros = zeros.concat(".");
      }
      zeros = zeros.concat("0");
    }
    return new DecimalFormat("#,##0".concat(zeros));
  }

  public static DateFormat getDateFormat()
  {
    return new SimpleDateFormat(SHORT_DATE_PATTERN);
  }

  public static DateFormat getShortDateFormat()
  {
    return new SimpleDateFormat(SHORTER_DATE_PATTERN);
  }

  public static DateFormat getTimeFormat()
  {
    return new SimpleDateFormat(SHORT_TIME_PATTERN);
  }

  public static DateFormat getDateTimeFormat()
  {
    return new SimpleDateFormat(SHORT_DATE_TIME_PATTERN);
  }

  public static DateFormat getLongDateTimeFormat()
  {
    return new SimpleDateFormat("dd. MMMM yyyy. HH:mm:ss");
  }

  public static DateFormat getLongDateTime()
  {
    return new SimpleDateFormat("dd.MM.yyyy HH:mm");
  }

  public static DateFormat getLongerDateTimeFormat()
  {
    return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
  }

  public static DateFormat getShortDateWithTimeFormat()
  {
    return new SimpleDateFormat("dd.MM.yy HH:mm");
  }

  public static String getCurrency(BigDecimal number)
  {
    return getCurrency(number, 2);
  }

  public static String getCurrency(BigDecimal number, int decimals)
  {

    if (null == number)
    {
      return "";
    }

    try
    {
      return tryGetCurrency(number, decimals);
    }
    catch (Exception e)
    {
      // Any exception during formatting yields zero in the same shape, e.g. "0,00" for two
      // decimals.
      return tryGetCurrency(BigDecimal.ZERO, decimals);
    }
  }

  private static String tryGetCurrency(BigDecimal number, int decimals)
  {
    // Rounds half-up on the exact BigDecimal before the double conversion, e.g. 1234.565 with 2
    // decimals becomes 1234.57 and formats as "1.234,57".
    number = number.setScale(decimals, RoundingMode.HALF_UP);

    DecimalFormatSymbols s = new DecimalFormatSymbols();
    s.setGroupingSeparator('.');
    s.setDecimalSeparator(',');

    DecimalFormat currencyFormat = getCurrencyFormat(decimals);
    currencyFormat.setDecimalFormatSymbols(s);
    // With 0 decimals this keeps a whole number from ending in a bare ','.
    currencyFormat.setDecimalSeparatorAlwaysShown(false);
    return currencyFormat.format(number.doubleValue());
  }

  /**
   * number must not be null, since it is multiplied before getCurrency's null check; 0.125 with 1
   * decimal gives 12.500, formatted as "12,5%".
   */
  public static String getPercent(BigDecimal number, int decimals)
  {
    BigDecimal percent = number.multiply(new BigDecimal(100));
    return getCurrency(percent, decimals).concat("%");
  }

  public static String getDateTime(Date dateTime)
  {
    // A null date gives "" here, while getDate and the other single-date getters throw.
    return getDateTime(dateTime, new SimpleDateFormat(SHORT_DATE_TIME_PATTERN));
  }

  public static String getDateTime(Date dateTime, DateFormat format)
  {
    if (null == dateTime)
    {
      return "";
    }

    if (null == format)
    {
      throw new IllegalArgumentException();
    }

    return format.format(dateTime);
  }

  public static BigDecimal currency2BigDecimal(String text)
  {

    if (null == text)
    {
      return null;
    }

    // Looks for a second ',' after the first. With no comma, indexOf gives -1, so the search
    // starts at 0 and also finds none.
    if (text.indexOf(',', text.indexOf(',') + 1) > -1)
    {
      throw new IllegalArgumentException("Previše zareza");
    }

    // Dots are dropped as grouping and the comma becomes the decimal point, so "1.234,56" becomes
    // "1234.56"; empty or other non-numeric text makes the BigDecimal constructor throw
    // NumberFormatException.
    text = text.replaceAll("\\.", "");
    text = text.replaceAll(",", ".");

    return new BigDecimal(text);
  }

  public static String getDate(Date date)
  {
    if (date == null)
    {
      throw new IllegalArgumentException("Date is null!");
    }

    DateFormat dateFormat = TextFormatter.getDateFormat();
    return dateFormat.format(date);
  }

  public static String getShortDate(Date date)
  {
    if (null == date)
    {
      throw new IllegalArgumentException("Date is null!");
    }
    DateFormat dateFormat = TextFormatter.getShortDateFormat();
    return dateFormat.format(date);
  }

  public static String getShortDateWithTime(Date date)
  {
    if (null == date)
    {
      throw new IllegalArgumentException("Date is null!");
    }
    DateFormat dateFormat = TextFormatter.getShortDateWithTimeFormat();
    return dateFormat.format(date);
  }

  public static String getLongDate(Date date)
  {
    if (null == date)
    {
      throw new IllegalArgumentException("Date is null!");
    }
    DateFormat dateFormat = TextFormatter.getLongerDateTimeFormat();
    return dateFormat.format(date);
  }

  /**
   * Formatting to dd.MM.yyyy and parsing back drops the time of day, giving midnight of the same
   * date in the default time zone.
   */
  public static Date date2Date(Date date) throws NumberFormatException
  {

    return string2Date(TextFormatter.getDate(date));
  }

  public static Date string2Date(String dateString) throws NumberFormatException
  {
    return string2Time(dateString, SHORT_DATE_PATTERN);
  }

  /**
   * If patterns is empty, thrown stays null and the throw raises NullPointerException.
   */
  public static Date decodeDateTime(String dateString, String[] patterns) throws NumberFormatException
  {
    // first pattern that parses wins; otherwise the last failure is rethrown
    NumberFormatException thrown = null;
    for (String pattern : patterns)
    {
      try
      {
        return string2Time(dateString, pattern);
      }
      catch (NumberFormatException e)
      {
        thrown = e;
      }
    }

    throw thrown;
  }

  public static Date string2Time(String timeString) throws NumberFormatException
  {
    return string2Time(timeString, SHORT_DATE_TIME_PATTERN);
  }

  public static Date string2Time(String timeString, String dateFormat) throws NumberFormatException
  {
    // Null or blank input returns null rather than failing, so decodeDateTime returns null on its
    // first pattern.
    if (null == timeString || "".equals(timeString.trim()))
    {
      return null;
    }

    DateFormat myDateFormat = new SimpleDateFormat(dateFormat);
    // Non-lenient parsing rejects out-of-range fields such as 32.01.2024 instead of rolling them
    // into the next month.
    myDateFormat.setLenient(false);

    try
    {
      Date myDate = myDateFormat.parse(timeString);
      return myDate;
    }
    catch (ParseException e)
    {
      // Converted to the unchecked NumberFormatException, so callers need not catch
      // ParseException; decodeDateTime relies on this type to move on to the next pattern.
      throw new NumberFormatException(e.getMessage());
    }
  }

  /**
   * True also for NumberFormatter subclasses; null gives false.
   */
  public static boolean isNumber(JFormattedTextField.AbstractFormatter formatter)
  {
    return (formatter instanceof NumberFormatter);
  }

}
