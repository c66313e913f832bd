package hr.taltalix.pos.data.persistence;

import java.sql.SQLException;

/**
 * Odrzavanje baze: direktorij za backup Oracle baze (BACKUP_DIR).
 */
public interface DatabaseService {

    boolean defaultBackupDirectoryExists();

    void createDefaultSystemDirectory(String password) throws SQLException;
}
