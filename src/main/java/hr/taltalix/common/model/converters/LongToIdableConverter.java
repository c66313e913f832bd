/*
 * Spring binding converter that turns a Long database id into the entity with that id by asking
 * the injected service. The target class it advertises is the one set through setIdableClass. Both
 * setters must run before use, because conversion and target lookup read those fields.
 */
package hr.taltalix.common.model.converters;

import hr.taltalix.common.model.data.Idable;
import hr.taltalix.common.model.data.persistence.IdableService;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

/**
 * Koristiti npr za konverziju dbid -> entitet
 */
public class LongToIdableConverter<T extends Idable> extends AbstractConverter {

    private IdableService<T> idableService;

    private Class<T> idableClass;

    @SuppressWarnings("unchecked")
    protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
        if (null == source) {
            return null;
        }

        // Casts the source to Long and hands back the service's result as is, so an id with no row
        // gives whatever findById returns for it.
        T collection = idableService.findById((Long) source);

        return collection;
    }

    public Class[] getSourceClasses() {
        return new Class[] { Long.class };
    }

    @SuppressWarnings("unchecked")
    public Class[] getTargetClasses() {
        // Reports one target, the configured entity class, so each instance serves one entity
        // type.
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
