/*
 * Wraps one numeric string in a one-element Long array, so "7" becomes an array holding 7.
 */
package hr.taltalix.common.model.converters;

import hr.taltalix.common.utilities.UtilitiesText;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

public class StringToLongArrayConverter extends AbstractConverter {

    protected Object doConvert(Object object, Class targetClass, ConversionContext conversionContext) throws Exception {
        // Null or empty input gives null, while non-numeric input gives an empty array, so callers
        // can tell a missing value from an invalid one.
        if (null == object || UtilitiesText.isNullOrEmpty(object.toString())) {
            return null;
        }

        try {
            // Only a single number is read, so text such as "1,2" does not parse and takes the
            // empty-array path.
            Long[] longs = { Long.parseLong(object.toString()) };
            return longs;
        } catch (NumberFormatException e) {
            return new Long[0];
        }

    }

    public Class[] getSourceClasses() {
        return new Class[] { String.class };
    }

    @SuppressWarnings("unchecked")
    public Class[] getTargetClasses() {
        Class[] array = { Long[].class };
        return array;
    }

}
