/*
 * Provides shared Swing formatter factories for number, date and time fields, and static helpers
 * that print BigDecimal values with a dot for grouping and a comma for decimals and read such text
 * back. Date and time text is parsed strictly by decodeDateTime, which tries SimpleDateFormat
 * patterns in order through string2Time and reports failure as NumberFormatException. The date
 * factories turn that back into ParseException. Factories are built once as static fields, while
 * each getter returns a new format instance.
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
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class TextFormatter {

    private static final String KOLICINA_PATTERN = "#,##0.000";

    private static final String INTEGER_PATTERN = "###0";

    private static final String CURRENCY_PATTERN = "#,##0.00";

    private static final String TECAJ_PATTERN = "#,##0.000000";

    private static final String SHORT_DATE_PATTERN = "dd.MM.yyyy";

    private static final String SHORTER_DATE_PATTERN = "dd.MM.yy";

    /**
     * Tried in this order by decodeDateTime; SimpleDateFormat takes a yy field with more than two
     * digits literally, so four-digit years also match the first six patterns.
     */
    private static final String[] DATE_PATTERNS = { "dd.MM.yy", "dd MM yy", "dd,MM,yy", "dd/MM/yy", "dd-MM-yy", "ddMMyy",
            "dd.MM.yyyy", "dd MM yyyy", "dd,MM,yyyy", "dd/MM/yyyy", "dd-MM-yyyy", "ddMMyyyy"
    };

    private static final String SHORT_DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm:ss";

    private static final String SHORT_TIME_PATTERN = "HH:mm";

    /**
     * Longer patterns come first because parse may stop before the end of the text, so HH:mm tried
     * first would silently drop the seconds of 10:30:15.
     */
    private static final String[] TIME_PATTERNS = { "HH:mm:ss", "HH:mm", "HH-mm-ss", "HH/mm/ss", "HHmmss",
            "HH-mm", "HH/mm", "HHmm", "HH"
    };

    /**
     * Shows whole numbers without grouping, e.g. 1234 rather than 1.234, using the default
     * locale's symbols like the quantity and rate factories.
     */
    public final static DefaultFormatterFactory INTEGER_FACTORY = new DefaultFormatterFactory(
            new NumberFormatter(new DecimalFormat(INTEGER_PATTERN)));

    // the comma and dot of getCurrency and currency2BigDecimal, whatever the machine's locale
    public final static DefaultFormatterFactory CURRENCY_FACTORY = new DefaultFormatterFactory(
            new NumberFormatter(new DecimalFormat(CURRENCY_PATTERN, new DecimalFormatSymbols(new Locale("hr", "HR")))));

    public final static DefaultFormatterFactory KOLICINA_FACTORY = new DefaultFormatterFactory(
            new NumberFormatter(new DecimalFormat(KOLICINA_PATTERN)));

    public final static DefaultFormatterFactory TECAJ_FACTORY = new DefaultFormatterFactory(
            new NumberFormatter(new DecimalFormat(TECAJ_PATTERN)));

    /**
     * Displays dd.MM.yyyy but parses any of DATE_PATTERNS. The NumberFormatException is rethrown
     * as ParseException at offset 0 so the field rejects the text, while blank text yields a null
     * value.
     */
    public final static DefaultFormatterFactory DATE_FACTORY = new DefaultFormatterFactory(
            new DateFormatter(getDateFormat()) {
                @Override
                public Object stringToValue(String text) throws ParseException {
                    try {
                        return TextFormatter.decodeDateTime(text, DATE_PATTERNS);
                    } catch (NumberFormatException e) {
                        throw new ParseException(e.getMessage(), 0);
                    }
                }
            });

    /**
     * Displays HH:mm but parses any of TIME_PATTERNS, so a bare hour such as 9 is accepted through
     * the last pattern.
     */
    public final static DefaultFormatterFactory TIME_FACTORY = new DefaultFormatterFactory(
            new DateFormatter(getTimeFormat()) {
                @Override
                public Object stringToValue(String text) throws ParseException {
                    try {
                        return TextFormatter.decodeDateTime(text, TIME_PATTERNS);
                    } catch (NumberFormatException e) {
                        throw new ParseException(e.getMessage(), 0);
                    }
                }
            });

    public final static DefaultFormatterFactory DATE_TIME_FACTORY = new DefaultFormatterFactory(
            new DateFormatter(getDateTimeFormat()) {
                @Override
                public Object stringToValue(String text) throws ParseException {
                    try {
                        // Holds each date pattern joined to each time pattern, then the date
                        // patterns alone: 12 × (9 + 1) = 120 entries, rebuilt on every parse.
                        // Combined patterns come first so a date-only match cannot drop a trailing
                        // time.
                        String[] dateTimePatterns =
                                new String[DATE_PATTERNS.length * (TIME_PATTERNS.length + 1)];
                        int i = 0;
                        for (String datePattern : DATE_PATTERNS) {
                            for (String timePattern : TIME_PATTERNS) {
                                dateTimePatterns[i++] = datePattern + " " + timePattern;
                            }
                        }
                        for (String datePattern : DATE_PATTERNS) {
                            dateTimePatterns[i++] = datePattern;
                        }
                        return TextFormatter.decodeDateTime(text, dateTimePatterns);
                    } catch (NumberFormatException e) {
                        throw new ParseException(e.getMessage(), 0);
                    }
                }
            });

    public static DecimalFormat getIntegerFormat() {
        return new DecimalFormat("##0");
    }

    /**
     * Adds the dot only before the first zero, so 3 gives #,##0.000, while 0 or a negative count
     * gives #,##0 with no fraction.
     */
    public static DecimalFormat getCurrencyFormat(int decimals) {
        String zeros = "";
        for (int i = 0; i < decimals; i++) {
            if ("".equals(zeros)) {
                zeros += ".";
            }
            zeros += "0";
        }
        return new DecimalFormat("#,##0" + zeros);
    }

    public static DateFormat getDateFormat() {
        return new SimpleDateFormat(SHORT_DATE_PATTERN);
    }

    public static DateFormat getShortDateFormat() {
        return new SimpleDateFormat(SHORTER_DATE_PATTERN);
    }

    public static DateFormat getTimeFormat() {
        return new SimpleDateFormat(SHORT_TIME_PATTERN);
    }

    public static DateFormat getDateTimeFormat() {
        return new SimpleDateFormat(SHORT_DATE_TIME_PATTERN);
    }

    public static DateFormat getLongDateTimeFormat() {
        return new SimpleDateFormat("dd. MMMM yyyy. HH:mm:ss");
    }

    public static DateFormat getLongDateTime() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm");
    }

    public static DateFormat getLongerDateTimeFormat() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    }

    public static DateFormat getShortDateWithTimeFormat() {
        return new SimpleDateFormat("dd.MM.yy HH:mm");
    }

    public static String getCurrency(final BigDecimal number) {
        return TextFormatter.getCurrency(number, 2);
    }

    /**
     * A null number prints as an empty string. If formatting throws for any reason, zero is
     * printed with the same number of decimals instead.
     */
    public static String getCurrency(final BigDecimal number, int decimals) {
        if (null == number) {
            return "";
        }
        try {
            return TextFormatter.tryGetCurrency(number, decimals);
        } catch (Exception e) {
            return TextFormatter.tryGetCurrency(BigDecimal.ZERO, decimals);
        }
    }

    /**
     * Expects plain BigDecimal text with a dot, e.g. 1234.5 gives 1.234,50. Text BigDecimal
     * rejects throws NumberFormatException here, outside getCurrency's zero fallback.
     */
    public static String getCurrencyFromStringWithTwoDecimals(String value) {
        if (UtilitiesText.isNullOrEmpty(value)) {
            return null;
        }
        BigDecimal number = new BigDecimal(value);
        return TextFormatter.getCurrency(number, 2);
    }

    private static String tryGetCurrency(final BigDecimal number, int decimals) {
        // Rounding HALF_UP before the value becomes a double fixes the digits, so 1234.565 prints
        // as 1.234,57 regardless of how DecimalFormat rounds the binary double.
        BigDecimal brojZaKonverziju = number.setScale(decimals, RoundingMode.HALF_UP);

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator('.');
        decimalFormatSymbols.setDecimalSeparator(',');
        DecimalFormat decimalFormat = TextFormatter.getCurrencyFormat(decimals);
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        // The comma is printed only with decimals, so with 0 decimals 1234.5 is shown as "1.235".
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
        return decimalFormat.format(brojZaKonverziju.doubleValue());
    }

    /**
     * Multiplies by 100 first, so 0.125 with one decimal becomes 12.500 and prints as 12,5%. A
     * null number fails at multiply rather than giving an empty string.
     */
    public static String getPercent(BigDecimal number, int decimals) {
        BigDecimal percent = number.multiply(new BigDecimal(100));

        return TextFormatter.getCurrency(percent, decimals) + "%";
    }

    public static String getDateTime(Date dateTime) {
        return TextFormatter.getDateTime(dateTime, new SimpleDateFormat("dd.MM.yyyy HH:mm:ss"));
    }

    /**
     * The date is checked first, so a null date returns an empty string even when the format is
     * null.
     */
    public static String getDateTime(Date dateTime, DateFormat format) {
        if (null == dateTime) {
            return "";
        }
        if (null == format) {
            throw new IllegalArgumentException();
        }

        return format.format(dateTime);
    }

    public static BigDecimal currency2BigDecimal(String text) {
        if (null == text) {
            return null;
        }
        // The inner indexOf finds the first comma, or -1 when there is none. The outer search
        // starts after it and finds a comma only when there are at least two.
        if (text.indexOf(',', text.indexOf(',') + 1) > -1) {
            throw new IllegalArgumentException("Previ\u0161e zareza");
        }

        // Every dot is treated as grouping and removed before the comma becomes the decimal point,
        // so 1.234,56 becomes 1234.56 but 1.5 becomes 15.
        text = text.replaceAll("\\.", "");
        text = text.replaceAll(",", ".");
        return new BigDecimal(text);
    }

    public static BigDecimal currencyInCents2BigDecimal(String text) {
        // Divides the cent amount by 100 to scale 2, so 12345 gives 123.45, and a fractional 1.5
        // gives 0.02 after HALF_UP rounding.
        BigDecimal centsValue = new BigDecimal(text);
        return centsValue.divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    /**
     * Unlike getDateTime, a null date throws instead of returning an empty string. The three
     * methods below do the same.
     */
    public static String getDate(Date date) {
        if (date == null) {
            throw new IllegalArgumentException("Date is null!");
        }
        DateFormat dateFormat = TextFormatter.getDateFormat();
        return dateFormat.format(date);
    }

    public static String getShortDate(Date date) {
        if (null == date) {
            throw new IllegalArgumentException("Date is null!");
        }
        DateFormat dateFormat = TextFormatter.getShortDateFormat();
        return dateFormat.format(date);
    }

    public static String getShortDateWithTime(Date date) {
        if (null == date) {
            throw new IllegalArgumentException("Date is null!");
        }
        DateFormat dateFormat = TextFormatter.getShortDateWithTimeFormat();
        return dateFormat.format(date);
    }

    public static String getLongDate(Date date) {
        if (null == date) {
            throw new IllegalArgumentException("Date is null!");
        }
        DateFormat dateFormat = TextFormatter.getLongerDateTimeFormat();
        return dateFormat.format(date);
    }

    /**
     * Printing as dd.MM.yyyy and parsing back drops the time of day, leaving midnight in the
     * default time zone. A null date throws from getDate.
     */
    public static Date date2Date(Date date) throws NumberFormatException {
        return TextFormatter.string2Date(TextFormatter.getDate(date));
    }

    public static Date string2Date(String dateString)
            throws NumberFormatException {
        return TextFormatter.string2Time(dateString, "dd.MM.yyyy");
    }

    /**
     * Returns the first pattern's successful result. Blank text returns null at the first pattern,
     * and when every pattern fails the last one's exception is thrown.
     */
    public static Date decodeDateTime(String dateString, String[] patterns) throws NumberFormatException {
        NumberFormatException thrown = null;
        for (String pattern : patterns) {
            try {
                return TextFormatter.string2Time(dateString, pattern);
            } catch (NumberFormatException e) {
                thrown = e;
            }

        }
        throw thrown;
    }

    /**
     * Prevodi String u Date
     * 
     * @param timeString
     *            vrijeme u obliku String-a u obliku "dd.MM.yyyy HH:mm:ss"
     * @return vrijeme u obliku datuma s vremenom ili null
     * @throws NumberFormatException
     *             ako se tekst ne može parsirati
     */
    public static Date string2Time(String timeString) throws NumberFormatException {
        return string2Time(timeString, "dd.MM.yyyy HH:mm:ss");
    }

    /**
     * Prevodi String u Date
     * 
     * @param timeString
     *            vrijeme u obliku String-a u zadanom formatu
     * @param dateFormat
     *            format
     * @return vrijeme u obliku datuma s vremenom ili null
     * @throws NumberFormatException
     *             ako se tekst ne može parsirati
     */
    public static Date string2Time(String timeString, String dateFormat) throws NumberFormatException {
        if (null == timeString || "".equals(timeString.trim())) {
            return null;
        }
        // A new instance is created per call because SimpleDateFormat is not thread-safe. Parsing
        // is strict, so out-of-range fields such as month 13 are rejected.
        DateFormat myDateFormat = new SimpleDateFormat(dateFormat);
        myDateFormat.setLenient(false);
        try {
            // parse reads from the start and may leave trailing text unread, so the text passes if
            // a prefix matches the pattern.
            return myDateFormat.parse(timeString);
        } catch (ParseException e) {
            throw new NumberFormatException(e.getMessage());
        }
    }

    /**
     * True for NumberFormatter and its subclasses, such as those of the integer, currency,
     * quantity and rate factories. False for DateFormatter, StolFormatter and null.
     */
    public static boolean isNumber(JFormattedTextField.AbstractFormatter formatter) {
        return formatter instanceof NumberFormatter;
    }

}
