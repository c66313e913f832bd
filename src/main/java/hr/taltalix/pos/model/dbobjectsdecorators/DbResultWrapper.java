/*
 * Declares one set of name-based getters over JDBC results, so that callers can read a result-set
 * row or a callable statement's OUT parameters with the same code; ResultsetWrapper and
 * CallableStatementWrapper implement it.
 */
package hr.taltalix.pos.model.dbobjectsdecorators;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Jedno izvorno mjesto za pristup kolonama rezultate ResultSet i CallableStatement
 * 
 */


public interface DbResultWrapper {
    
    /**
     * Upper-case texts that getBoolean treats as true, compared exactly against the value's
     * toString. The list is unmodifiable, so adding a mark means editing it here.
     */
    public static final List<String> BOOLEAN_TRUE_MARKS = 
                                Collections.unmodifiableList(
                                        Arrays.asList("Y", "YES", "DA", "D", "TRUE", "-1", "1"));
    
    public Blob getBlob(String parametarName) throws SQLException;

    public Long getLong(String parametarName) throws SQLException;

    public Integer getInt(String parametarName) throws SQLException;

    public Timestamp getTimestamp(String parametarName) throws SQLException;
    
    /**
     * invertBoolean flips the result; both implementations return invertBoolean itself for a null
     * name.
     */
    public boolean getBoolean(String parametarName, boolean invertBoolean) throws SQLException;

    public String getString(String parametarName) throws SQLException;

    public BigDecimal getBigDecimal(String parametarName) throws SQLException;

    public Object getObject(String parametarName) throws SQLException;

    public ResultSetMetaData getMetaData() throws SQLException;
    
}
