/*
 * Converts between the text of a Swing formatted field and a BigDecimal value, reading either a
 * comma or a dot as the decimal separator. Grouping is not accepted, so 1.234,5 becomes 1.234.5
 * and fails. Empty text maps to null, and null maps back to an empty string.
 */
package hr.taltalix.common.utilities;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Objects;

import javax.swing.text.DefaultFormatter;

public class StolFormatter extends DefaultFormatter {

    public StolFormatter() {
        super();
        setValueClass(BigDecimal.class);
        setAllowsInvalid(true);
        setCommitsOnValidEdit(false);
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        if (UtilitiesText.isNullOrEmpty(text)) {
            return null;
        }

        // Normalizacija separatora decimala na točku
        String sanitizedText = text.replace(',', '.');

        try {
            return new BigDecimal(sanitizedText);
        } catch (NumberFormatException nfe) {
            throw new ParseException("Neispravan format broja", 0);
        }
    }

    @Override
    public String valueToString(Object value) throws ParseException {
        if (Objects.isNull(value)) {
            return "";
        }
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation, so a value such as 1E+3 is shown as 1000.
            return ((BigDecimal) value).toPlainString();
        }
        return super.valueToString(value);
    }
}
