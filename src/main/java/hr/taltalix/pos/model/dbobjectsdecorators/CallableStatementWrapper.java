/*
 * Adapts a JDBC CallableStatement to DbResultWrapper, so that code reading named values can read
 * procedure OUT parameters the same way it reads ResultsetWrapper columns. Each getter forwards to
 * the statement by parameter name; only getLong and getBoolean add logic.
 */
package hr.taltalix.pos.model.dbobjectsdecorators;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Obavija Callable Statement, odnosno ima iste metode - moze raditi
 */


public class CallableStatementWrapper implements DbResultWrapper {

    
    final CallableStatement callableStatement;

    public CallableStatementWrapper(CallableStatement callableStatement) {
        this.callableStatement = callableStatement;
    }
    

    @Override
    public Blob getBlob(String parametarName) throws SQLException {
        return callableStatement.getBlob(parametarName);
    }

    /**
     * Goes through getBigDecimal so that SQL NULL comes back as null, where the statement's own
     * getLong would give 0. A fractional value is truncated: 12.9 becomes 12.
     */
    @Override
    public Long getLong(String parametarName) throws SQLException {
        BigDecimal bigDecimal = callableStatement.getBigDecimal(parametarName);
        
        return getLong(bigDecimal);
    }

    /**
     * Boxes the primitive, so SQL NULL comes back as 0, not null.
     */
    @Override
    public Integer getInt(String parametarName) throws SQLException {
        return callableStatement.getInt(parametarName);
    }
    
    @Override
    public Timestamp getTimestamp(String parametarName) throws SQLException {
        return callableStatement.getTimestamp(parametarName);
    }
    
    /**
     * A null name yields invertBoolean. Otherwise the value's text is upper-cased and looked up in
     * BOOLEAN_TRUE_MARKS, with NULL counting as false, and the result is flipped when
     * invertBoolean is true: "da" gives true, or false when inverted.
     */
    @Override
    public boolean getBoolean(String parametarName, boolean invertBoolean) throws SQLException {
        
        if (parametarName == null) {
            return invertBoolean;
        }
        
        Object parametarValue = callableStatement.getObject(parametarName);
        boolean value = parametarValue != null && BOOLEAN_TRUE_MARKS.contains(parametarValue.toString().toUpperCase());
        
        return invertBoolean != value;
        
    }    

    @Override
    public String getString(String parametarName) throws SQLException {
        return callableStatement.getString(parametarName);
    }

    @Override
    public BigDecimal getBigDecimal(String parametarName) throws SQLException {
        return callableStatement.getBigDecimal(parametarName);
    }

    @Override
    public Object getObject(String parametarName) throws SQLException {
        return callableStatement.getObject(parametarName);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return callableStatement.getMetaData();
    }

    
    private Long getLong(BigDecimal bigDecimal) {
        return null != bigDecimal ? bigDecimal.longValue() : null;
    }


    
}
