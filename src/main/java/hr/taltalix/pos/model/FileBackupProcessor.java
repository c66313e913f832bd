package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;

import java.io.File;

/**
 * Arhiva podataka kase zapisana u datoteku u zadanom direktoriju (bean "fileBackupProcessor").
 */
public interface FileBackupProcessor extends BackupProcessor {

	void setDirectory(File directory) throws ProcessorException;
}
