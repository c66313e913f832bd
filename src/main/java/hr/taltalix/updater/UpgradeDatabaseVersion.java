/*
 * Contract for asking the user to upgrade the database and running the upgrade, with per-statement
 * results passed to the callback.
 */
package hr.taltalix.updater;

import hr.taltalix.common.data.PosData;

import java.sql.Connection;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JFrame;

public interface UpgradeDatabaseVersion {

    public void upgradeVersion(Connection connection, Updater updater, JFrame parentFrame, int postojecaVerzijaBaze, String driver, Consumer<List<PosData>> callback);

}
