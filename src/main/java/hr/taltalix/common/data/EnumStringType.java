/*
 * Maps a VARCHAR column to the constants of an enum class chosen through the Hibernate type
 * parameter enumType. Reading looks up the stored text by constant name. The value handed back for
 * storage is the constant's toString text, and null stays null.
 */
package hr.taltalix.common.data;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.usertype.ParameterizedType;
import org.springframework.util.Assert;

/**
 * Mapira String tip u iz baze u EnumType. Enum mora imati value = naziv enuma.
 */
@SuppressWarnings("serial")
public class EnumStringType extends AbstractNonMutableUserType implements ParameterizedType {
	private Class<? extends Enum> enumType;

	public void setEnumType(final Class<? extends Enum> enumType) {
		Assert.notNull(enumType);
		this.enumType = enumType;
	}

	@Override
	protected int getSqlType() {
		return Types.VARCHAR;
	}

	@Override
	protected Object convertToSourceType(final Object value) {
		return null == value ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	public Class returnedClass() {
		return Enum.class;
	}

	public Object nullSafeGet(final ResultSet resultSet, final String[] names, final Object o) throws HibernateException, SQLException {
		Assert.notNull(enumType);
		final String value = resultSet.getString(names[0]);

		// Null or empty text reads as null. Any other text must match a constant name exactly:
		// "ACTIVE" gives the constant ACTIVE, and anything unmatched makes Enum.valueOf throw
		// IllegalArgumentException.
		return null == value || value.equals("") ? null : Enum.valueOf(enumType, value);
	}

	public Object deepCopy(final Object o) throws HibernateException {
		return o;
	}

	public void setParameterValues(final Properties parameterValues) {
		try {
			// Any failure while loading the named class or storing it through setEnumType is
			// rethrown unchecked as a RuntimeException.
			this.setEnumType((Class<? extends Enum>) getClass().getClassLoader().loadClass(parameterValues.getProperty("enumType")));
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}
}
