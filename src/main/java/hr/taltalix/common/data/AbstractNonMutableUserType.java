package hr.taltalix.common.data;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * Osnova za Hibernate UserType cije vrijednosti su nepromjenjive: kopija je ista instanca, a u bazu
 * se zapisuje vrijednost koju da convertToSourceType, kao SQL tip getSqlType.
 */
@SuppressWarnings("serial")
public abstract class AbstractNonMutableUserType implements UserType, Serializable {

	/**
	 * SQL tip stupca (java.sql.Types).
	 */
	protected abstract int getSqlType();

	/**
	 * Vrijednost objekta u obliku koji se zapisuje u stupac.
	 */
	protected abstract Object convertToSourceType(Object value);

	public int[] sqlTypes() {
		return new int[] { getSqlType() };
	}

	public boolean equals(final Object x, final Object y) throws HibernateException {
		return x == y || (x != null && x.equals(y));
	}

	public int hashCode(final Object x) throws HibernateException {
		return x == null ? 0 : x.hashCode();
	}

	public void nullSafeSet(final PreparedStatement st, final Object value, final int index) throws HibernateException, SQLException {
		final Object source = convertToSourceType(value);
		if (source == null) {
			st.setNull(index, getSqlType());
		} else {
			st.setObject(index, source, getSqlType());
		}
	}

	public Object deepCopy(final Object value) throws HibernateException {
		return value;
	}

	public boolean isMutable() {
		return false;
	}

	public Serializable disassemble(final Object value) throws HibernateException {
		return (Serializable) value;
	}

	public Object assemble(final Serializable cached, final Object owner) throws HibernateException {
		return cached;
	}

	public Object replace(final Object original, final Object target, final Object owner) throws HibernateException {
		return original;
	}
}
