/*
 * Declares how to get a JDBC Connection, two boolean checks on the current connection, and a test
 * of explicit host, port, database and credentials.
 */
package hr.taltalix.common.model.data.persistence;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionChooser {

  Connection getConnection() throws SQLException;

  boolean isAlternativnaVeza();

  boolean hasMishConnection();

  void testConnection(String dbHost, Integer dbPort, String dbName, String username, String password) throws SQLException;
}
