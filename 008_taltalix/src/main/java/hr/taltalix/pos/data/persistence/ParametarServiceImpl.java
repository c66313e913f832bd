/*
 * Stores and reads string key/value parameters in the table M_POS_PARAMETAR. It uses plain JDBC on
 * the connection of the current Hibernate session. getString(key, defaultValue) is the one read
 * path: the Long, BigDecimal and Date getters call it and then parse the text, and they return
 * their own default when the key has no value. saveOrUpdate first counts the rows that have the
 * key and then runs either an update or an insert. SQLException and parse failures are wrapped in
 * ServiceException.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.ServiceException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Hibernate implementacija parametara.
 *
 */
public class ParametarServiceImpl extends HibernateDaoSupport implements ParametarService {

    /**
     * All statements use positional parameters. If several rows share a key, getString reads only
     * the first row the query returns.
     */
    private static final String SELECT_VALUE_SQL = "select VALUE from M_POS_PARAMETAR where KEY = ?";
    private static final String KEY_EXISTS_SQL = "select count(*) from M_POS_PARAMETAR where KEY = ?";
    /**
     * The Oracle insert takes the ID from HIBERNATE_SEQUENCE through a select from dual. The other
     * insert form does not supply an ID column at all.
     */
    private static final String INSERT_VALUE_ORACLE_SQL = "insert into M_POS_PARAMETAR (ID, KEY, VALUE) (select HIBERNATE_SEQUENCE.NEXTVAL, ?, ? "
        + "from dual)";
    private static final String INSERT_VALUE_HSQLDB_SQL = "insert into M_POS_PARAMETAR (KEY, VALUE) VALUES (?, ?)";
    private static final String UPDATE_VALUE_SQL = "update M_POS_PARAMETAR set VALUE = ? where KEY = ?";

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.ParametarService#getString(java.lang.String)
     */
    public String getString(String key) throws ServiceException {
        return getString(key, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.ParametarService#getString(java.lang.String,
     *      java.lang.String)
     */
    public String getString(String key, String defaultValue) throws ServiceException {
        // The connection belongs to the session and is not closed here; the finally block releases
        // only the statement and the result set.
        Connection c = getSession().connection();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = c.prepareStatement(SELECT_VALUE_SQL);
            ps.setString(1, key);
            rs = ps.executeQuery();
            String value = null;
            // A missing key returns no row, and a row whose VALUE is NULL gives null from
            // getString. Both cases fall back to defaultValue, so getString("x", "5") returns "5"
            // either way.
            if (rs.next()) {
                value = rs.getString(1);
            }

            return null == value ? defaultValue : value;
        } catch (SQLException e) {
            throw new ServiceException("Greška pristupa parametrima", e);

        } finally {
            DbUtil.closeSafely(ps, rs);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.ParametarService#getLong(java.lang.String)
     */
    public Long getLong(String key) throws ServiceException {
        return getLong(key, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.ParametarService#getLong(java.lang.String,
     *      java.lang.Long)
     */
    public Long getLong(String key, Long defaultValue) throws ServiceException {
        // The value is read with no default, so an absent or NULL value returns this method's
        // defaultValue before any parsing. For example, "42" yields 42, while "4.2" or "abc" throw
        // NumberFormatException, which is wrapped in ServiceException.
        String s = getString(key);
        if (null == s) {
            return defaultValue;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new ServiceException("Greška u formatu broja", e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.ParametarService#getBigDecimal(java.lang.String)
     */
    public BigDecimal getBigDecimal(String key) throws ServiceException {
        return getBigDecimal(key, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.ParametarService#getBigDecimal(java.lang.String,
     *      java.math.BigDecimal)
     */
    public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) throws ServiceException {
        String s = getString(key);
        if (null == s) {
            return defaultValue;
        }
        try {
            // The scale of the stored text is kept: "12.50" gives scale 2, which compareTo treats
            // as equal to 12.5 but equals does not.
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new ServiceException("Greška u formatu broja", e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.ParametarService#getDate(java.lang.String)
     */
    public Date getDate(String key) throws ServiceException {
        return getDate(key, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.ParametarService#getDate(java.lang.String,
     *      java.util.Date)
     */
    public Date getDate(String key, Date defaultValue) throws ServiceException {
        String s = getString(key);
        if (null == s) {
            return defaultValue;
        }
        try {
            // Only text that UtilitiesDate.getDate accepts is valid; its ParseException is
            // rethrown as ServiceException.
            return UtilitiesDate.getDate(s);
        } catch (ParseException e) {
            throw new ServiceException("Greška pri obardi datuma", e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.ParametarService#saveOrUpdate(java.lang.String,
     *      java.lang.String)
     */
    public void saveOrUpdate(String key, String value) throws ServiceException {
        // A null key or value is rejected with an unchecked exception before any database access,
        // so this method can never write a NULL VALUE.
        if (null == key || null == value) {
            throw new IllegalArgumentException();
        }
        // The existence check and the write are two separate statements on the session connection.
        if (keyExists(key)) {
            update(key, value);
        } else {
            insert(key, value);
        }
    }

    @SuppressWarnings("all")
    private void insert(String key, String value) throws ServiceException {
        Connection c = getSession().connection();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // The insert form is chosen again on each call, from the driver that DbUtil reports.
            ps = c.prepareStatement(getInsertValueSql());
            ps.setString(1, key);
            ps.setString(2, value);
            ps.execute();
        } catch (SQLException e) {
            throw new ServiceException("Greška pri spremanju parametara", e);
        } finally {
            DbUtil.closeSafely(ps, rs);
        }
    }

    private String getInsertValueSql() {
        // Any driver other than the Oracle one gets the HSQLDB form of the insert.
        if (DbUtil.getDriver().equals(Database.ORACLE.getDriver())) {
            return INSERT_VALUE_ORACLE_SQL;
        } else {
            return INSERT_VALUE_HSQLDB_SQL;
        }
    }

    @SuppressWarnings("all")
    private void update(String key, String value) throws ServiceException {
        Connection c = getSession().connection();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = c.prepareStatement(UPDATE_VALUE_SQL);
            // The value is bound first and the key second, to match the order of the placeholders
            // in UPDATE_VALUE_SQL.
            ps.setString(1, value);
            ps.setString(2, key);
            ps.execute();
        } catch (SQLException e) {
            throw new ServiceException("Greška pri spremanju parametara", e);
        } finally {
            DbUtil.closeSafely(ps, rs);
        }
    }

    @SuppressWarnings("all")
    private boolean keyExists(String key) throws ServiceException {
        Connection c = getSession().connection();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = c.prepareStatement(KEY_EXISTS_SQL);
            ps.setString(1, key);
            rs = ps.executeQuery();
            // count(*) returns one row even when nothing matches, so the result is simply whether
            // the count is above zero. For example, a count of 0 gives false and leads to insert.
            return rs.next() && rs.getLong(1) > 0;
        } catch (SQLException e) {
            throw new ServiceException("Greška pristupa parametrima", e);

        } finally {
            DbUtil.closeSafely(ps, rs);
        }
    }
}
