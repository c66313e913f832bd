/*
 * Binds a text id to the entity it names by parsing the text as a long and loading it through the
 * injected service. The advertised target is the class set by setIdableClass, so each entity type
 * needs its own configured instance.
 */
package hr.taltalix.common.model.converters;

import hr.taltalix.common.model.data.Idable;
import hr.taltalix.common.model.data.persistence.IdableService;
import hr.taltalix.common.utilities.UtilitiesText;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

public class StringToIdableConverter<T extends Idable> extends AbstractConverter {

    private IdableService<T> idableService;

    private Class<T> idableClass;

    @SuppressWarnings("unchecked")
    protected Object doConvert(Object object, Class targetClass, ConversionContext conversionContext) throws Exception {
        // Null or empty text, as judged by UtilitiesText.isNullOrEmpty, yields null without
        // touching the service.
        if (null == object || UtilitiesText.isNullOrEmpty(object.toString())) {
            return null;
        }

        // Text such as "42" loads the entity with id 42. Non-numeric text makes Long.parseLong
        // throw NumberFormatException, which is not caught here.
        T pocetni = idableService.findById(Long.parseLong(object.toString()));
        return pocetni;
    }

    public Class[] getSourceClasses() {
        return new Class[] { String.class };
    }

    @SuppressWarnings("unchecked")
    public Class[] getTargetClasses() {
        return new Class[] { getIdableClass() };
    }

    private Class<T> getIdableClass() {
        return idableClass;
    }

    public void setIdableClass(Class<T> idableClass) {
        this.idableClass = idableClass;
    }

    public void setIdableService(IdableService<T> idableService) {
        this.idableService = idableService;
    }

}
