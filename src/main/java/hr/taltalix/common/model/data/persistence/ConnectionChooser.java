/*
 * Hands out the JDBC connection that services use, reports two connection states through its
 * boolean methods, and checks a given set of connection parameters, declared to throw
 * SQLException.
 */
package hr.taltalix.common.model.data.persistence;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Odabire vezu prema bazi.
 */
public interface ConnectionChooser {
    Connection getConnection() throws SQLException;

    boolean isAlternativnaVeza();

    boolean hasMishConnection();

    void testConnection(String host, Integer port, String sid, String username, String password,
                        Boolean alternativnaVeza) throws SQLException;
}
