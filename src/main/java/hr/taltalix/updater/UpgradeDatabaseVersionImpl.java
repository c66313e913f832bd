/*
 * After a confirmation dialog, upgrades the database on a background thread. Meanwhile the parent
 * frame is disabled and a progress monitor shows each statement. The steps follow the Updater
 * session order: prepare a new connection, run PosUpdater on it against M_POS_PARAMETAR, commit
 * it, then finish with the original connection.
 */
package hr.taltalix.updater;

import hr.taltalix.common.data.PosData;
import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.ui.ProgressMonitor;
import hr.taltalix.common.utilities.UtilitiesText;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generic upgrade database version for multiple components
 *
 */
public class UpgradeDatabaseVersionImpl implements UpgradeDatabaseVersion {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    
    private static final Log LOG = LogFactory.getLog(UpgradeDatabaseVersion.class);

    @Override
    public void upgradeVersion(Connection connection, Updater updater, JFrame parentFrame, int postojecaVerzijaBaze, String driver, Consumer<List<PosData>> callback) {
        int answer = JOptionPane.showConfirmDialog(null, BUNDLE.getString("message.aplikacijaMoraMijenjatiStrukturuBaze"), BUNDLE.getString("title.upgradeBaze"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        // On cancel nothing runs and the callback is never called.
        if (answer == JOptionPane.OK_OPTION) {
            new Thread(() -> {
                List<PosData> posDataList = new ArrayList<>();
                parentFrame.setEnabled(false);
                ProgressMonitor progressMonitor = new ProgressMonitor(parentFrame, BUNDLE.getString("title.instalacijaVerzijeBaze"), false);
                try {
                    PosUpdater posUpdater = new PosUpdater();
                    posUpdater.setMessageReceiver(progressMonitor);
                    Connection newConnection = updater.prepareSessionForDBUpgrade(connection);
                    posDataList.addAll(posUpdater.updateVersion(updater, newConnection, postojecaVerzijaBaze, Database.getByDriver(driver), "M_POS_PARAMETAR"));
                    // Reached only when updateVersion returned, so a failed update is neither
                    // committed nor finished.
                    updater.commitChanges(newConnection);
                    updater.finishSessionAfterDBUpgrade(connection);
                } catch (Exception e) {
                    parentFrame.setEnabled(true);
                    LOG.fatal(e.getMessage(), e);
                    // The error dialog is handed to the Swing event thread, because this code runs
                    // on the worker thread.
                    SwingUtilities.invokeLater(() -> {
                        JOptionPane.showMessageDialog(parentFrame, e.getMessage(), BUNDLE.getString("title.upgradeBaze"), JOptionPane.ERROR_MESSAGE);
                    });
                } finally {
                    progressMonitor.close();
                    // The original connection is closed in every outcome, even when
                    // finishSessionAfterDBUpgrade has already closed it, so the caller must not
                    // use it afterward.
                    DbUtil.closeSafely(connection);
                    parentFrame.setEnabled(true);
                    // Runs on this worker thread, not the Swing event thread; after a failure the
                    // list may be empty.
                    callback.accept(posDataList);
                }
            }).start();
        }
    }
    
}
