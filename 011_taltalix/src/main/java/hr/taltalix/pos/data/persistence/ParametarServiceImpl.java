/*
 * Reads and writes key/value parameters in the M_POS_PARAMETAR table with plain JDBC, using the
 * connection of the current Hibernate session rather than mapped entities. getString is the base
 * reader; getLong, getBigDecimal and getDate parse its string result and fall back to their
 * default when the key has no value. saveOrUpdate first asks whether the key exists, then runs
 * either an update or an insert, and the insert statement is chosen by database driver. getString,
 * isRemote and isOfflineSchema retry once when the driver reports error code 17010, while
 * getInteger returns null on that code instead.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.ParametarKey;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.ServiceException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.ResourceBundle;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 *  Parametar service
 */
public class ParametarServiceImpl extends HibernateDaoSupport implements ParametarService
{
    /**
     * Messages for the ServiceException instances thrown below, each looked up by its error key.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName( "CommonsBundle" );


    /**
     * Shared by getString, isRemote, isOfflineSchema and getInteger. If KEY has several rows, only
     * the first row returned is read.
     */
    private static final String SELECT_VALUE_SQL = "select VALUE from M_POS_PARAMETAR where KEY = ?";
    /**
     * ROWNUM limits the count to at most one row, so the result is 0 or 1 and keyExists only tests
     * whether it is above zero.
     */
    private static final String KEY_EXISTS_SQL = "select count(*) from M_POS_PARAMETAR WHERE ROWNUM <= 1 and KEY = ?";
    /**
     * This variant takes ID from HIBERNATE_SEQUENCE through a select from dual.
     */
    private static final String INSERT_VALUE_ORACLE_SQL = "insert into M_POS_PARAMETAR (ID, KEY, VALUE) " +
            "(select HIBERNATE_SEQUENCE.NEXTVAL, ?, ? from dual)";
    /**
     * Used for every driver other than Oracle. ID is left out of the column list.
     */
    private static final String INSERT_VALUE_HSQLDB_SQL = "insert into M_POS_PARAMETAR (KEY, VALUE) " +
            "VALUES (?, ?)";
    private static final String UPDATE_VALUE_SQL = "update M_POS_PARAMETAR set VALUE = ? where KEY = ?";

    /**
     * Asks Oracle for the session's current schema name through sys_context.
     */
    private static final String SELECT_SCHEMA_SQL = "SELECT sys_context( 'userenv', 'current_schema' ) pos FROM dual";



    public String getString( String key ) throws ServiceException
    {
        // With no default given, a missing key or a stored null yields null.
        return getString( key, null );
    }


    public String getString( String key, String defaultValue ) throws ServiceException
    {
        // Starts with retry enabled; the private overload disables it for its single repeat.
        return getString( key, defaultValue, true );
    }


    private String getString( String key, String defaultValue, boolean retry ) throws ServiceException
    {
        // The connection belongs to the Hibernate session and is not closed here; only the
        // statement and result set are released in finally.
        Connection c = getSession().connection();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            ps = c.prepareStatement( SELECT_VALUE_SQL );
            ps.setString( 1, key );
            rs = ps.executeQuery( );
            String value = null;
            if (rs.next()) value = rs.getString( 1 );
            // A missing row and a SQL NULL value both map to defaultValue.
            return null == value ? defaultValue : value;
        }
        catch (SQLException e)
        {
            // kod greske 17010 citanje se ponavlja
            if ( retry && e.getErrorCode() == 17010 )
            {
                System.out.println( "Greška pristupa parametrima" );
                // Retries once with the same key and default. Any other SQL error, or a repeated
                // one, is wrapped in ServiceException below.
                return getString( key, defaultValue, false );
            } else
                throw new ServiceException( BUNDLE.getString( "error.pristupParametrima" ), e );
        }
        finally
        {
            // Runs on every path, including after the retry call returns, so the first attempt's
            // statement is closed as well.
            DbUtil.closeSafely( ps, rs );
        }
    }


    public Long getLong( String key ) throws ServiceException
    {
        return getLong( key, null );
    }


    public Long getLong( String key, Long defaultValue ) throws ServiceException
    {
        // Reads with getString(key) and no default, so only a missing or null value makes
        // defaultValue apply below.
        String s = getString( key );
        if (null == s) return defaultValue;
        try
        {
            // A stored "42" gives 42L. Text such as "4.2" fails to parse and is reported as a
            // ServiceException with the number-format message.
            return Long.parseLong( s );
        }
        catch (NumberFormatException e)
        {
            throw new ServiceException( BUNDLE.getString( "error.formatBroja" ), e );
        }
    }



    public BigDecimal getBigDecimal( String key ) throws ServiceException
    {
        return getBigDecimal( key, null );
    }



    public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) throws ServiceException
    {
        String s = getString( key );
        if (null == s) return defaultValue;
        try
        {
            // Accepts plain and exponent forms such as "12.50" or "1E3". Any other text becomes a
            // ServiceException with the number-format message.
            return new BigDecimal( s );
        }
        catch (NumberFormatException e)
        {
            throw new ServiceException( BUNDLE.getString( "error.formatBroja" ), e );
        }
    }


    public Date getDate( String key ) throws ServiceException
    {
        return getDate( key, null );
    }


    public Date getDate( String key, Date defaultValue ) throws ServiceException
    {
        String s = getString( key );
        if (null == s) return defaultValue;
        try
        {
            // Parsing is done by UtilitiesDate.getDate; its ParseException is wrapped with the
            // date-processing message.
            return UtilitiesDate.getDate( s );
        }
        catch (ParseException e)
        {
            throw new ServiceException( BUNDLE.getString( "error.obradaDatuma" ), e );
        }
    }



    public void saveOrUpdate( String key, String value ) throws ServiceException
    {
        // Both key and value must be non-null, so this method cannot store a null value.
        if (null == key || null == value) throw new IllegalArgumentException();

        // The existence check and the write are two separate statements; insert runs only when
        // keyExists found no row for key.
        if (keyExists( key )) update( key, value );
        else insert( key, value );
    }



    private void insert( String key, String value ) throws ServiceException
    {
        Connection c = getSession().connection();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            // The SQL text depends on the driver, but both statements take the same two
            // parameters: key first, then value.
            ps = c.prepareStatement( getInsertValueSql() );
            ps.setString( 1, key );
            ps.setString( 2, value );
            ps.execute();
        }
        catch (SQLException e) {
            throw new ServiceException( BUNDLE.getString( "error.spremanjeParametara" ), e );
        } finally {
            DbUtil.closeSafely( ps, rs );
        }
    }

    
    private String getInsertValueSql()
    {
        // Compares the configured driver with the Oracle entry of Database; any other driver gets
        // the statement without ID.
        if ( DbUtil.getDriver().equals( Database.ORACLE.getDriver() ) )
            return INSERT_VALUE_ORACLE_SQL;
        return INSERT_VALUE_HSQLDB_SQL;
    }


    private void update( String key, String value ) throws ServiceException
    {
        Connection c = getSession().connection();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            ps = c.prepareStatement( UPDATE_VALUE_SQL );
            // Parameter order is the reverse of insert: value binds first for SET, and key second
            // for WHERE.
            ps.setString( 1, value );
            ps.setString( 2, key );
            ps.execute();
        }
        catch (SQLException e) {
            throw new ServiceException( BUNDLE.getString( "error.spremanjeParametara" ), e );
        } finally {
            DbUtil.closeSafely( ps, rs );
        }
    }



    private boolean keyExists( String key ) throws ServiceException
    {
        Connection c = getSession().connection();
        ResultSet rs = null;
        try
        {
            PreparedStatement ps = c.prepareStatement( KEY_EXISTS_SQL );
            ps.setString( 1, key );
            rs = ps.executeQuery( );
            // An empty result and a zero count both mean the key is absent.
            return rs.next() && rs.getLong( 1 ) > 0;
        }
        catch (SQLException e) {
            throw new ServiceException( BUNDLE.getString( "error.pristupParametrima" ), e );
        } finally {
            DbUtil.closeSafely( rs );
        }
    }


    /**
     *  Provjerava postojanje USER parametra
     */
    public Boolean isRemote()
    {
        // Retry starts enabled, as in getString.
        return isRemote( true );
    }


    private Boolean isRemote( boolean retry )
    {
        Connection c = getSession().connection();
        ResultSet rs = null;
        try
        {
            PreparedStatement ps = c.prepareStatement( SELECT_VALUE_SQL );
            // Looks up the row keyed by the enum name of ParametarKey.USER.
            ps.setString( 1, ParametarKey.USER.name() );
            rs = ps.executeQuery( );
            String value = null;
            if (rs.next()) value = rs.getString( 1 );
            // Only presence matters: any non-null value, whatever its content, makes the result
            // true.
            return null != value;
        }
        catch (SQLException e)
        {
            // kod greske 17010 citanje se ponavlja
            if ( retry && e.getErrorCode() == 17010 )
            {
                System.out.println( "Greška pristupa parametrima" );
                // The second attempt runs with retry off, so a repeated 17010 becomes a
                // ServiceException.
                return isRemote( false );
            } else
                throw new ServiceException( BUNDLE.getString( "error.pristupParametrima" ), e );
        }
        finally
        {
            DbUtil.closeSafely( rs );
        }
    }


    /**
     *  Provjerava je li OFFLINE_SCHEMA parametar postavljen na "Y"
     */
    public Boolean isOfflineSchema()
    {
        return isOfflineSchema( true );
    }


    private Boolean isOfflineSchema( boolean retry )
    {
        Connection c = getSession().connection();
        ResultSet rs = null;
        try
        {
            PreparedStatement ps = c.prepareStatement( SELECT_VALUE_SQL );
            ps.setString( 1, ParametarKey.OFFLINE_SCHEMA.name() );
            rs = ps.executeQuery( );
            String value = null;
            if (rs.next()) value = rs.getString( 1 );
            // The match is exact and case-sensitive, so "y", "YES" or a missing row all give
            // false.
            return null != value && value.equals( "Y" );
        }
        catch (SQLException e)
        {
            // kod greske 17010 citanje se ponavlja
            if ( retry && e.getErrorCode() == 17010 )
            {
                System.out.println( "Greška pristupa parametrima" );
                // As in isRemote, only one repeat is allowed before the error is wrapped.
                return isOfflineSchema( false );
            } else
                throw new ServiceException( BUNDLE.getString( "error.pristupParametrima" ), e );
        }
        finally
        {
            DbUtil.closeSafely( rs );
        }
    }
    

    /**
     * Dohvat naziva Oracle sheme
     *  @return schema
     *  @throws hr.taltalix.pos.data.ServiceException on failure
     */
    public String getSchemaName()
    {
        Connection c = getSession().connection();
        ResultSet rs = null;
        try
        {
            PreparedStatement ps = c.prepareStatement( SELECT_SCHEMA_SQL );
            rs = ps.executeQuery( );
            // Without a row, the empty string is returned instead of null.
            String value = "";
            if (rs.next()) value = rs.getString( 1 );
            return value;
        }
        catch (SQLException e)
        {
            throw new ServiceException( BUNDLE.getString( "error.provjeraSheme" ), e );
        }
        finally
        {
            DbUtil.closeSafely( rs );
        }
    }

    
    public Integer getInteger( String key )
    {
        Connection c = getSession().connection();
        ResultSet rs = null;
        try
        {
            PreparedStatement ps = c.prepareStatement( SELECT_VALUE_SQL );
            ps.setString( 1, key );
            rs = ps.executeQuery( );
            Integer value = null;
            // getInt reads VALUE as an int. A row whose VALUE is SQL NULL gives 0, because getInt
            // maps NULL to 0; only a missing row gives null.
            if (rs.next()) value = rs.getInt( 1 );
            return value;
        }
        catch (SQLException e)
        {
            // kod greske 17010 vraca se null
            if ( e.getErrorCode() == 17010 )
            {
                System.out.println( "Greška pristupa parametrima" );
                // Unlike the other readers, this one does not retry: error 17010 yields null
                // directly, and no default can be supplied.
                return null;
            } else
                throw new ServiceException( BUNDLE.getString( "error.pristupParametrima" ), e );
        }
        finally
        {
            DbUtil.closeSafely( rs );
        }
    }


}
