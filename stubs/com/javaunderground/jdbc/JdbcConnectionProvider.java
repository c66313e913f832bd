package com.javaunderground.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the JdbcConnectionProvider of the com.javaunderground.jdbc library (served by no
 * registry). The original hands out connections that can log their statements; this one opens a
 * plain JDBC connection through DriverManager with the given URL, user name and password.
 */
public final class JdbcConnectionProvider {

    private JdbcConnectionProvider() {
    }

    public static Connection getConnection(String url, String user, String password) throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }
}
