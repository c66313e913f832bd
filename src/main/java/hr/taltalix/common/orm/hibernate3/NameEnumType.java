package hr.taltalix.common.orm.hibernate3;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.type.EnumType;

/**
 * Enum stored by its name. The services bind enum query parameters both as the enum and as its
 * name (toString), e.g. ParametriKaseServiceImpl; a name is written as it is.
 */
public class NameEnumType extends EnumType {

    private static final long serialVersionUID = 1L;

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
        if (value instanceof String) {
            st.setString(index, (String) value);
        } else {
            super.nullSafeSet(st, value, index);
        }
    }
}
