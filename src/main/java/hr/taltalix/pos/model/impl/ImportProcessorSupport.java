package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;

/**
 * Base of the processors that import the till's master data: finishing the processor runs the
 * import (updateAll).
 */
public abstract class ImportProcessorSupport extends AbstractProcessor {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads the imported data and brings the till's data in line with them.
	 */
	protected abstract void updateAll() throws ProcessorException;

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		updateAll();
	}

	/**
	 * Name of the import step shown in the progress of the master data import. Steps without a
	 * name of their own show no progress message.
	 */
	public String getTitle() {
		return null;
	}
}
