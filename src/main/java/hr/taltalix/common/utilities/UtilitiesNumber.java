/*
 * Formats BigDecimal values as text and turns loose objects and strings into numbers. Every format
 * overload ends in the four-argument one, which rounds first and then applies a DecimalFormat
 * pattern built from the scale when none is given.
 */
package hr.taltalix.common.utilities;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Objects;

public final class UtilitiesNumber {

    private UtilitiesNumber() {
    }

    public static String format(BigDecimal value) {
        return format(value, 2);
    }

    public static String format(BigDecimal value, String pattern) {
        return format(value, 2, pattern);
    }

    public static String format(BigDecimal value, int scale) {
        return format(value, scale, getPattern(scale));
    }

    /**
     * Null prints as zero. setScale with HALF_UP rounds before DecimalFormat sees the value, so
     * 2.345 at scale 2 becomes 2.35. The default pattern for scale 2 is "#,##0.00", and its
     * grouping and decimal symbols follow the default locale.
     */
    public static String format(BigDecimal value, int scale, String pattern) {
        if (null == value) {
            value = BigDecimal.ZERO;
        }

        value = value.setScale(scale, BigDecimal.ROUND_HALF_UP);
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        return decimalFormat.format(value);
    }

    public static boolean isIntegerValue(BigDecimal bd) {
        // Zero counts as whole at any scale, and otherwise trailing zeros are stripped, so 5.00 is
        // whole and 5.10 is not. The argument must not be null.
        return bd.signum() == 0 || bd.scale() <= 0 || bd.stripTrailingZeros().scale() <= 0;
    }

    private static String getPattern(int scale) {
        StringBuilder sb = new StringBuilder("#,##0");
        if (scale > 0) {
            sb.append(".");
        }
        for (int i = 0; i < scale; i++) {
            sb.append("0");
        }
        return sb.toString();
    }

    public static BigDecimal createBigDecimalFromObject(Object o) throws NumberFormatException {
        if (null == o) {
            return null;
        }

        // The value passes through its text and a double, so Integer 7 becomes 7.0 and "1.10"
        // becomes 1.1.
        Double doubleValue = Double.valueOf(String.valueOf(o));

        return BigDecimal.valueOf(doubleValue);

    }

    public static Long createLongFromObject(Object o) throws NumberFormatException {
        if (null == o) {
            return null;
        }

        // Other Number types are truncated by longValue, so 3.9 gives 3. Anything else is cast to
        // String, so an object that is neither a String nor a Number throws ClassCastException.
        return (o instanceof Long) ? (Long) o : (o instanceof Number) ? Long.valueOf(((Number) o).longValue()) : Long.valueOf((String) o);
    }
    
    public static int getMinNumber(Integer... numbers) throws IllegalArgumentException {
        // Null entries are skipped, so (3, null, 1) gives 1. If no entries remain,
        // IllegalArgumentException is thrown.
        return Arrays.stream(numbers)
            .filter(Objects::nonNull)
            .min(Integer::compareTo)
            .orElseThrow(() -> new IllegalArgumentException("Illegal Argument."));
    }
    
    public static int getMaxNumber(Integer... numbers) throws IllegalArgumentException {
        return Arrays.stream(numbers)
            .filter(Objects::nonNull)
            .max(Integer::compareTo)
            .orElseThrow(() -> new IllegalArgumentException("Illegal Argument."));
    }
    
    public static Integer getValueOrDefault(String number, Integer defaultValue) {
        try {
            if (UtilitiesText.isNullOrEmpty(number)) {
                return defaultValue;
            }
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
