/*
 * Extends the backup processor by writing its collected list to a new file. setDirectory supplies
 * the target and creates it if needed. doProcessorStuff then collects through the parent and
 * serializes the list with JSX ObjOut into a timestamped .pbk file.
 */
package hr.taltalix.pos.model.impl;

import JSX.ObjOut;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.model.FileBackupProcessor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileBackupProcessorImpl extends BackupProcessorImpl implements FileBackupProcessor {
	// BEGIN parameters
	private File directory;
	// END parameters
	
	//--------------------------------------------------------------------------
	// SETUP METHODS
	//--------------------------------------------------------------------------
	public void setDirectory(File directory) throws ProcessorException {
		if (null == directory) throw new IllegalArgumentException("directory == null");
		if (false == directory.exists()) directory.mkdirs();
		this.directory = directory;
	}
	
	public void doProcessorStuff() throws ProcessorException {
		// Checked before collecting, so no data is gathered when there is nowhere to write it.
		if (null == directory) throw new IllegalStateException("directory == null");
		// collect the data before writing it out
		super.doProcessorStuff();
		File f = new File(directory, "backup" + UtilitiesDate.getTimeStamp() + ".pbk");
		ObjOut out = null;
		try {
			out = new ObjOut(new FileWriter(f));
			out.writeObject(data);
		} catch (IOException e) {
			// Write failures surface as ProcessorException; the list in data remains filled.
			throw new ProcessorException(e);
		} finally {
			// Closed in finally so the writer is released even when writeObject fails.
			if (null != out) out.close();
		}
	}
}
