package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;

import java.util.List;

/**
 * Imports master data of a till; finish() runs the import.
 */
public interface PodaciKaseImportProcessor extends Processor {

	void setKasa(Kasa kasa) throws ProcessorException;

	/**
	 * The import may run now (e.g. the till has no open bills).
	 */
	boolean canFinish() throws ProcessorException;

	/**
	 * Messages of the parts of the import that failed without stopping it.
	 */
	List<String> getNotCriticalExceptionMessages();

	/**
	 * Name of the import step shown in the progress of the master data import; null shows none.
	 */
	String getTitle();
}
