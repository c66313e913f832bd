package hr.taltalix.common.orm.hibernate3;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.EnhancedUserType;

/**
 * Boolean stored as CHAR(1) 'Y'/'N', the form the services use: they bind query parameters both as
 * Boolean and as the "Y"/"N" text of AbstractService.convertBoolean, and some HQL compares with 'Y'.
 * A parameter given as text is written as its first letter ("Y", "N"); "1"/"0" and "true"/"false"
 * are read the same way.
 */
public class YesNoBooleanType implements EnhancedUserType {

    private static final int[] SQL_TYPES = {Types.CHAR };

    @Override
    public int[] sqlTypes() {
        return SQL_TYPES;
    }

    @Override
    public Class<?> returnedClass() {
        return Boolean.class;
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        return null == x ? null == y : x.equals(y);
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return null == x ? 0 : x.hashCode();
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
        String value = rs.getString(names[0]);
        return rs.wasNull() ? null : toBoolean(value);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
        if (null == value) {
            st.setNull(index, Types.CHAR);
        } else {
            Boolean b = value instanceof Boolean ? (Boolean) value : toBoolean(value.toString());
            st.setString(index, null == b ? null : (b ? "Y" : "N"));
        }
    }

    static Boolean toBoolean(String value) {
        if (null == value || value.trim().isEmpty()) {
            return null;
        }
        String v = value.trim().toUpperCase();
        return v.startsWith("Y") || v.startsWith("T") || v.startsWith("1");
    }

    /** How HQL literals true/false compared with such a property are written into the SQL. */
    @Override
    public String objectToSQLString(Object value) {
        return Boolean.TRUE.equals(value instanceof Boolean ? value : toBoolean(String.valueOf(value))) ? "'Y'" : "'N'";
    }

    @Override
    public String toXMLString(Object value) {
        return Boolean.TRUE.equals(value) ? "Y" : "N";
    }

    @Override
    public Object fromXMLString(String xmlValue) {
        return toBoolean(xmlValue);
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        return (Serializable) value;
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return cached;
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return original;
    }
}
