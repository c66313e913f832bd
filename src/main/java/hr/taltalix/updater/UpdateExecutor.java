package hr.taltalix.updater;

import hr.taltalix.common.data.PosData;

import java.sql.SQLException;
import java.util.List;

/**
 * Callers set both versions before calling update(). DbaseExecutor runs the versions after the
 * base version, up to and including the application version.
 */
public interface UpdateExecutor {


    void setBaseVersion(int databaseVersion);

    void setApplicationVersion(int applicationVersion);

    /**
     * @return Results of the method. In particular, Posdata is returned.
     */
    List<PosData> update() throws UpdateException, SQLException;

}
