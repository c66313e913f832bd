/*
 * Reaches the JDBC Connection behind the current Hibernate session and holds a SqlScriptExecutor
 * instance.
 */
package hr.taltalix.updater;

import java.sql.Connection;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class HibernateSqlScriptExecutor extends HibernateDaoSupport {

    private final SqlScriptExecutor sqlScriptExecutor = new SqlScriptExecutor();

    private Connection getConnection() {
        // getSession requires the SessionFactory inherited from HibernateDaoSupport to be
        // configured first.
        return getSession().connection();
    }

}
