package hr.taltalix.common.utilities;

import java.math.BigDecimal;

/**
 * Formats only when toString is called, so it can be passed wherever text is expected. A null
 * value prints as an empty string.
 */
public final class FormatedBigDecimal {

    private final BigDecimal value;

    private final int decimals;

    /**
     * Kreira objekt za ispis BigDecimal broja.
     * 
     * @param value
     *            vrijednost koja se ispisuje
     * @return objekt
     */
    public static FormatedBigDecimal create(final BigDecimal value) {
        // Two decimals, the same default as TextFormatter.getCurrency.
        return new FormatedBigDecimal(value, 2);
    }

    /**
     * Kreira objekt za ispis BigDecimal broja.
     * 
     * @param value
     *            vrijednost koja se ispisuje
     * @param decimals
     *            broj decimala
     * @return objekt
     */
    public static FormatedBigDecimal create(final BigDecimal value, final int decimals) {
        return new FormatedBigDecimal(value, decimals);
    }

    private FormatedBigDecimal(final BigDecimal value, final int decimals) {
        this.value = value;
        this.decimals = decimals;
    }

    @Override
    public String toString() {
        return TextFormatter.getCurrency(value, decimals);
    }

}
