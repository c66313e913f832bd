/*
 * Adapts a JDBC ResultSet to DbResultWrapper by column label, forwarding each getter to the result
 * set's current row. It has no cursor logic of its own, so the result set must already be
 * positioned on a row, for example by next, before any getter is called.
 */
package hr.taltalix.pos.model.dbobjectsdecorators;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Obavija ResultSet
 * 
 */

public class  ResultsetWrapper implements DbResultWrapper {
    
    private ResultSet resultSet;
    
    public ResultsetWrapper(ResultSet resultSet) {
        this.resultSet = resultSet;
    }
    

    @Override
    public Blob getBlob(String parametarName) throws SQLException {
        return resultSet.getBlob(parametarName);
    }

    /**
     * Unlike CallableStatementWrapper.getLong, this boxes the primitive, so SQL NULL is returned
     * as 0L rather than null.
     */
    @Override
    public Long getLong(String parametarName) throws SQLException {
        return resultSet.getLong(parametarName);
    }

    /**
     * SQL NULL becomes 0 here as well.
     */
    @Override
    public Integer getInt(String parametarName) throws SQLException {
        return resultSet.getInt(parametarName);
    }

    @Override
    public Timestamp getTimestamp(String parametarName) throws SQLException {
        return resultSet.getTimestamp(parametarName);
    }
    
    /**
     * Same rule as CallableStatementWrapper.getBoolean: a numeric 1 or -1 matches through its
     * string form, while a NULL column or any unlisted text such as "N" is false before inversion.
     */
    @Override
    public boolean getBoolean(String parametarName, boolean invertBoolean) throws SQLException {
        
        if (parametarName == null) {
            return invertBoolean;
        }
        
        Object parametarValue = resultSet.getObject(parametarName);
        boolean value = parametarValue != null
                && BOOLEAN_TRUE_MARKS.contains(parametarValue.toString().toUpperCase());
        
        return invertBoolean != value;
        
    }    

    @Override
    public String getString(String parametarName) throws SQLException {
        return resultSet.getString(parametarName);
    }

    @Override
    public BigDecimal getBigDecimal(String parametarName) throws SQLException {
        return resultSet.getBigDecimal(parametarName);
    }

    @Override
    public Object getObject(String parametarName) throws SQLException {
        return resultSet.getObject(parametarName);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return resultSet.getMetaData();
    }
    
}
