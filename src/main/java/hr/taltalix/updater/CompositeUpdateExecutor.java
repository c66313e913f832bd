/*
 * Fans one update run out to a database script executor and a set of plugin executors. The caller
 * sets the base and application versions first; update then copies both into each executor and
 * runs the database executor before every plugin, appending each plugin's results to the list the
 * database executor returned.
 */
package hr.taltalix.updater;

import hr.taltalix.common.data.PosData;
import hr.taltalix.pos.messages.MessageReceiver;
import hr.taltalix.pos.messages.MessageReceiverAware;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompositeUpdateExecutor implements UpdateExecutor, MessageReceiverAware {

    private static final Log LOG = LogFactory
            .getLog(CompositeUpdateExecutor.class);

    private UpdateExecutor[] pluginExecutors;

    private DbaseExecutor dbaseExecutor;

    private int dbaseVersion;

    private int applicationVersion;

    @Override
    public void setBaseVersion(int version) {
        this.dbaseVersion = version;
    }

    @Override
    public void setApplicationVersion(int version) {
        this.applicationVersion = version;
    }

    @Override
    public List<PosData> update() throws UpdateException, SQLException {
        // The database executor must be set before update runs; its returned list is extended in
        // place, so it has to be mutable.
        List<PosData> posDataList = updateExecutor(dbaseExecutor);

        for (UpdateExecutor pluginExecutor : pluginExecutors) {
            posDataList.addAll(updateExecutor(pluginExecutor));
        }

        return posDataList;
    }

    private List<PosData> updateExecutor(UpdateExecutor executor)
            throws UpdateException, SQLException {
        executor.setBaseVersion(this.dbaseVersion);
        executor.setApplicationVersion(this.applicationVersion);

        return executor.update();
    }

    public void setDbaseExecutor(DbaseExecutor dbaseExecutor) {
        this.dbaseExecutor = dbaseExecutor;
    }

    public void setPluginExecutors(UpdateExecutor[] pluginExecutors) {
        this.pluginExecutors = pluginExecutors;
    }

    /** Hands the receiver on to the dbase executor, which posts the progress of its scripts. */
    @Override
    public void setMessageReceiver(MessageReceiver messageReceiver) {
        // setDbaseExecutor must be called before this, since the receiver is forwarded at once
        // rather than stored.
        dbaseExecutor.setMessageReceiver(messageReceiver);
    }
}
