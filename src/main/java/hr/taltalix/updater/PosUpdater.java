package hr.taltalix.updater;

import hr.taltalix.common.data.PosData;
import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.messages.MessageReceiver;
import hr.taltalix.pos.messages.MessageReceiverAware;

import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.scannotation.ClasspathUrlFinder;

/**
 * Database and other updates.
 */
public class PosUpdater implements MessageReceiverAware {

    /** Factory for creating {@link UpdateExecutor}. */
    private UpdateExecutorFactory updateExecutorFactory;
    /** Updates message receiver. */
    private MessageReceiver messageReceiver;

    /**
     * Update POS data.
     * 
     * @param updater
     *            updater
     * @param dbaseConnection
     *            dbase connection
     * @param version
     *            application version
     * @param dbase
     *            database
     * @param parameterTable
     *            parameter table
     * @return list of update messages
     * @throws SQLException
     *             dbase exception
     * @throws UpdateException
     *             database is newer than application
     */
    public List<PosData> updateVersion(final Updater updater, final Connection dbaseConnection, final int version,
        final Database dbase, final String parameterTable) throws SQLException, UpdateException {
        // The factory is built on the first call and cached. Later calls ignore dbase when
        // choosing the script location.
        UpdateExecutorFactory updateExecutorFactory = this.getUpdateExecutorFactory(dbase);
        UpdateExecutor updateExecutor = updateExecutorFactory.create(dbaseConnection);
        // Only executors implementing MessageReceiverAware get the receiver.
        if (updateExecutor instanceof MessageReceiverAware) {
            ((MessageReceiverAware) updateExecutor).setMessageReceiver(messageReceiver);
        }

        // This yields null when the versions are equal.
        return updater.updateAndShowError(dbaseConnection, version, updateExecutor, parameterTable);
    }

    /**
     * Return location of scripts depending of database type.
     * 
     * @param dbase
     *            database type
     * @return scripts location
     */
    private URL sqlUpdateScripts(Database dbase) {
        // Oracle XE ima zasebne skripte
        if (UtilitiesConfiguration.getDatabaseUrl().contains("XE")) {
            // The XE check comes before the type check and is case-sensitive, so any database URL
            // containing "XE" picks the oraclexe folder.
            return ClassLoader.getSystemResource("sql/oraclexe");
        }

        if (dbase.equals(Database.ORACLE)) {
            return ClassLoader.getSystemResource("sql/oracle");
        } else if (dbase.equals(Database.POSTGRES)) {
            return ClassLoader.getSystemResource("sql/postgresql");
        }

        // Only ORACLE and POSTGRES have script folders. A missing folder makes getSystemResource
        // return null.
        throw new IllegalArgumentException("Invalid dbase type");
    }

    /**
     * Return factory for creating {@link UpdateExecutor}.
     * 
     * @param dbase
     *            database type
     * @return factory for creating {@link UpdateExecutor}
     */
    private UpdateExecutorFactory getUpdateExecutorFactory(Database dbase) {
        if (null != this.updateExecutorFactory) {
            return this.updateExecutorFactory;
        }

        this.updateExecutorFactory = new DefaultUpdateExecutorFactory();
        this.updateExecutorFactory.setUpdateScriptsURL(sqlUpdateScripts(dbase));
        // Plugins are looked up from the classpath base that holds this class.
        this.updateExecutorFactory.setPluginPackages(ClasspathUrlFinder.findClassBase(this.getClass()));

        return updateExecutorFactory;
    }

    /** {@inheritDoc} */
    @Override
    public void setMessageReceiver(MessageReceiver messageReceiver) {
        this.messageReceiver = messageReceiver;
    }
}
