/*
 * Parses date text into a Date. It uses the locale from the conversion context when that context
 * can supply one, and the default parse otherwise. Null, empty and unparseable text all come back
 * as null rather than as an error, and any parsed year below 1000 is moved forward by 2000.
 */
package hr.taltalix.common.model.converters;

import hr.taltalix.common.model.LocaleResolvable;
import hr.taltalix.common.utilities.UtilitiesDate;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

/**
 * Converter koji pretvara String u Datum. Ako konverzijski kontekst zna lokalizaciju, datum se parsira prema njoj.
 */
public class StringToDateConverter extends AbstractConverter {
    private static final Log LOGGER = LogFactory.getLog(StringToDateConverter.class);

    private Class dateClass;

    protected Object doConvert(Object object, Class targetClass, ConversionContext conversionContext) throws Exception {
        // Empty text counts as no value, so a blank field binds to null.
        if (null == object || object.toString().equals("")) {
            return null;
        }
        Date date;
        try {
            // Only contexts that also implement LocaleResolvable carry a locale. Any other
            // context, or a null one, falls back to the parse without a locale.
            if (null != conversionContext && conversionContext instanceof LocaleResolvable) {
                LocaleResolvable localeResolvable = (LocaleResolvable) conversionContext;

                date = UtilitiesDate.getParsed(object.toString(), localeResolvable.getLocale());
            } else {
                date = UtilitiesDate.getParsed(object.toString());
            }
            // A parsed year of 15 becomes 2015. Every year under 1000 gets the same 2000 added, so
            // 999 becomes 2999.
            if (UtilitiesDate.getYear(date) < 1000) {
                date = UtilitiesDate.add(date, Calendar.YEAR, 2000);
            }
        } catch (ParseException e) {
            LOGGER.debug(e.getMessage(), e);
            return null;
        }

        return date;
    }

    public Class[] getSourceClasses() {
        return new Class[] { String.class };
    }

    @SuppressWarnings("unchecked")
    public Class[] getTargetClasses() {
        // The target comes from setDateClass, and until that is set the array holds a single null.
        return new Class[] { dateClass };
    }

    public void setDateClass(Class dateClass) {
        this.dateClass = dateClass;
    }

}
