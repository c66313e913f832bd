/*
 * Binds possibly null domain values to JDBC statement parameters. A null value is bound with
 * setNull and a fitting SQL type; otherwise the value is converted to what the parameter expects.
 * Locales become their language code, Idable objects their id, and Codable objects their getSifra
 * value. java.util.Date values become a java.sql.Date or Timestamp built from the same millisecond
 * value. Parameter indexes are 1-based, as in JDBC.
 */
package hr.taltalix.common.jdbc;

import hr.taltalix.common.model.data.Codable;
import hr.taltalix.common.model.data.Idable;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Locale;

public final class JdbcUtils {

    private JdbcUtils() {
    }

    /**
     * Only the language part is sent: a Locale for "hr_HR" binds as "hr", and the country and
     * variant are dropped.
     */
    public static void setLocaleToCallableStatement(CallableStatement cs, int parameterIndex,
            Locale locale) throws SQLException {
        if (null == locale) {
            cs.setNull(parameterIndex, Types.VARCHAR);
        } else {
            cs.setObject(parameterIndex, locale.getLanguage(), Types.VARCHAR);
        }
    }

    public static void setIdableToCallableStatement(CallableStatement cs,
            int parameterIndex,
            Idable idable) throws SQLException {
        if (null == idable) {
            cs.setNull(parameterIndex, Types.NUMERIC);
        } else {
            // Delegating means a null id is also bound as a NUMERIC NULL, not just a null idable.
            JdbcUtils.setObjectToCallableStatement(cs, parameterIndex, idable.getId(), Types.NUMERIC);
        }
    }

    public static void setCodableToCallableStatement(CallableStatement cs,
            int parameterIndex,
            Codable codable, int sqlType) throws SQLException {
        if (null == codable) {
            cs.setNull(parameterIndex, sqlType);
        } else {
            // The code is bound with the caller's sqlType, so it can be numeric or character
            // depending on the column.
            JdbcUtils.setObjectToCallableStatement(cs, parameterIndex, codable.getSifra(), sqlType);
        }
    }

    public static void setObjectToCallableStatement(CallableStatement cs,
            int parameterIndex,
            Object o,
            int sqlType) throws SQLException {
        if (null == o) {
            cs.setNull(parameterIndex, sqlType);
        } else {
            cs.setObject(parameterIndex, o, sqlType);
        }
    }

    public static void setDateToCallableStatement(CallableStatement cs,
            int parameterIndex,
            Date date) throws SQLException {
        if (null == date) {
            cs.setNull(parameterIndex, Types.DATE);
        } else {
            // setDate binds the value as a SQL DATE, while setTimestampToCallableStatement binds
            // the same milliseconds as TIMESTAMP.
            cs.setDate(parameterIndex, new java.sql.Date(date.getTime()));
        }
    }

    public static void setTimestampToCallableStatement(CallableStatement cs,
            int parameterIndex,
            Date date) throws SQLException {
        if (null == date) {
            cs.setNull(parameterIndex, Types.TIMESTAMP);
        } else {
            cs.setTimestamp(parameterIndex, new Timestamp(date.getTime()));
        }
    }

    /**
     * The PreparedStatement counterpart of setObjectToCallableStatement, with the same null
     * handling.
     */
    public static void setObjectToPreparedStatement(PreparedStatement ps,
            int parameterIndex,
            Object o,
            int sqlType) throws SQLException {
        if (null == o) {
            ps.setNull(parameterIndex, sqlType);
        } else {
            ps.setObject(parameterIndex, o, sqlType);
        }
    }

}
