/*
 * Converts text to Integer when the requested target accepts an Integer, and to Long otherwise.
 * Text that does not parse becomes zero of the chosen type instead of an error.
 */
package hr.taltalix.common.model.converters;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

/**
 * Converter koji pretvara string u integer ili long.
 */
public class StringToNumberConverter extends AbstractConverter {
    private static final Log LOGGER = LogFactory.getLog(StringToDateConverter.class);

    protected Object doConvert(Object object, Class targetClass, ConversionContext conversionContext) throws Exception {
        // Only null maps to null. Empty text reaches the parse and becomes zero.
        if (null == object) {
            return null;
        }

        try {
            // isAssignableFrom is true for Integer, Number and Object targets, so a Number target
            // gets an Integer. A Long target fails this test and falls through to the Long parse.
            if (targetClass.isAssignableFrom(Integer.class)) {
                return Integer.parseInt(object.toString());
            }
        } catch (NumberFormatException e) {
            LOGGER.debug(e.getMessage(), e);
            // With an Integer target, "abc" is logged at debug level and returns 0.
            return 0;
        }

        try {
            // Reached for any target that does not accept Integer, and here "abc" returns 0L.
            return Long.parseLong(object.toString());
        } catch (NumberFormatException e) {
            LOGGER.debug(e.getMessage(), e);
            return 0L;
        }
    }

    public Class[] getSourceClasses() {
        return new Class[] { String.class };
    }

    @SuppressWarnings("unchecked")
    public Class[] getTargetClasses() {
        return new Class[] { Integer.class, Long.class };
    }

}
