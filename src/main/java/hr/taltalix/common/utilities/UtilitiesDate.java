package hr.taltalix.common.utilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Static date helpers: day truncation, calendar field arithmetic and the default display formats
 * (dd.MM.yyyy, dd.MM.yyyy HH:mm:ss, HH:mm). Months are the zero-based Calendar months. The shared
 * formats are used under a lock, as SimpleDateFormat is not thread safe.
 */
public final class UtilitiesDate {

    public static final DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(DateUtilities.DEFAULT_DATE_PATTERN);
    public static final DateFormat DEFAULT_DATETIME_FORMAT = new SimpleDateFormat(DateUtilities.DEFAULT_TIME_PATTERN);
    public static final DateFormat DEFAULT_TIME_FORMAT = new SimpleDateFormat("HH:mm");

    /** Format of the fiscalisation date and time in the tax authority messages. */
    private static final String FISCALIZATION_DATE_TIME_PATTERN = "dd.MM.yyyy'T'HH:mm:ss";
    private static final String TIME_STAMP_PATTERN = "yyyyMMddHHmmss";

    private UtilitiesDate() {
    }

    /** The date with the time of day set to 00:00:00.000; null stays null. */
    public static Date getDate(Date date) {
        if (null == date) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** Parses a date written as dd.MM.yyyy. */
    public static Date getDate(String date) throws ParseException {
        return getDate(date, DEFAULT_DATE_FORMAT);
    }

    public static Date getDate(String date, DateFormat format) throws ParseException {
        synchronized (format) {
            return format.parse(date);
        }
    }

    public static Date getDate(int year, int month, int day, int hour, int minute) {
        return DateUtilities.getTime(year, month, day, hour, minute, 0);
    }

    /** Today at 00:00. */
    public static Date getToday() {
        return getDate(new Date());
    }

    /** Compares the day of date with today: negative before, 0 today, positive after. */
    public static int compareWithToday(Date date) {
        return getDate(date).compareTo(getToday());
    }

    public static boolean isSameDate(Date date1, Date date2) {
        if (null == date1 || null == date2) {
            return date1 == date2;
        }
        return getDate(date1).equals(getDate(date2));
    }

    public static boolean isLastDayOfYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_YEAR) == cal.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when the current moment is on or after the day given as dd.MM.yyyy.
     */
    public static boolean isNowFromDate(String date) {
        try {
            return !new Date().before(getDate(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    /** The latest of the given dates, nulls skipped; null when there is none. */
    public static Date getMaxDate(Date[] dates) {
        Date max = null;
        for (Date date : dates) {
            if (null != date && (null == max || date.after(max))) {
                max = date;
            }
        }
        return max;
    }

    public static int get(Date date, int field) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(field);
    }

    public static Date set(Date date, int field, int value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(field, value);
        return cal.getTime();
    }

    public static Date add(Date date, int field, int amount) {
        return null == date ? null : DateUtilities.add(date, field, amount);
    }

    public static int getYear(Date date) {
        return DateUtilities.getYear(date);
    }

    /** The absolute difference between the two dates, whole units of unit. */
    public static Long getDateDiffInUnit(Date date1, Date date2, TimeUnit unit) {
        return unit.convert(Math.abs(date1.getTime() - date2.getTime()), TimeUnit.MILLISECONDS);
    }

    /** The date with hour, minute and second taken from time, parsed with timeFormat. */
    public static Date setTimeToDate(Date date, String time, DateFormat timeFormat) throws ParseException {
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTime(getDate(time, timeFormat));
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** dd.MM.yyyy */
    public static String format(Date date) {
        return format(date, DEFAULT_DATE_FORMAT);
    }

    /** A null date gives "". */
    public static String format(Date date, DateFormat format) {
        if (null == date) {
            return "";
        }
        synchronized (format) {
            return format.format(date);
        }
    }

    /** HH:mm */
    public static String formatTime(Date date) {
        return format(date, DEFAULT_TIME_FORMAT);
    }

    /** dd.MM.yyyy HH:mm:ss */
    public static String formatDateTime(Date date) {
        return format(date, DEFAULT_DATETIME_FORMAT);
    }

    public static String getFormatted(Date date) {
        return DateUtilities.getFormatted(date);
    }

    public static String getFormatted(Date date, String pattern) {
        return DateUtilities.getFormatted(date, pattern);
    }

    /** The current moment as yyyyMMddHHmmss, for file names. */
    public static String getTimeStamp() {
        return getFormatted(new Date(), TIME_STAMP_PATTERN);
    }

    /**
     * Reformats an ISO-8601 timestamp (with or without offset, e.g. 2024-05-03T14:21:07.123+02:00)
     * with pattern. A null or empty timestamp gives "".
     */
    public static String formatTimestamp(String timestamp, String pattern) {
        if (null == timestamp || timestamp.trim().isEmpty()) {
            return "";
        }
        LocalDateTime dateTime;
        try {
            dateTime = OffsetDateTime.parse(timestamp.trim()).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        } catch (DateTimeParseException e) {
            dateTime = LocalDateTime.parse(timestamp.trim());
        }
        return dateTime.format(DateTimeFormatter.ofPattern(pattern));
    }

    public static Date getParsed(String date) throws ParseException {
        return DateUtilities.getParsed(date);
    }

    public static Date getParsed(String date, Locale locale) throws ParseException {
        return DateUtilities.getParsed(date, locale);
    }

    /** Parses the fiscalisation date and time, dd.MM.yyyy'T'HH:mm:ss. */
    public static Date getFiscalizationDateTime(String dateTime) throws ParseException {
        return new SimpleDateFormat(FISCALIZATION_DATE_TIME_PATTERN).parse(dateTime);
    }

    public static LocalDateTime parseDateToLocalDateTime(Date date) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
    }
}
