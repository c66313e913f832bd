package hr.taltalix.common.processor;

import hr.taltalix.common.utilities.UtilitiesText;

import java.util.ResourceBundle;

/**
 * This interface represents a general processor which processes something and
 * is either finished or cancelled. When finished or cancelled, no more
 * operation can be applied.
 * 
 */
public interface Processor {
	/**
	 * Loaded once when the interface is initialised and shared by all implementations.
	 */
	static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");
	/**
	 * Applies last changes. Any subsequent operation will raise an exception.
	 * If processing could not be finished the Exception is thrown.
	 * 
	 * @throws ProcessorException
	 */
	void finish() throws ProcessorException;

	/**
	 * Cancels processing.
	 * 
	 * @throws ProcessorException
	 */

	void cancel() throws ProcessorException;

	/**
	 * 
	 * @return true if processing has completed successfully and no results can
	 *         be changed by this processor anymore.
	 */
	boolean isFinished();

	/**
	 * 
	 * @return true if processing has been cancelled and no results can be/are
	 *         added to this processor.
	 */
	boolean isCancelled();

	ProcessorState getState();
	
	/**
	 * Cleanup hook that does nothing by default. AbstractProcessor.cancel calls it after the state
	 * check and before marking the processor cancelled.
	 */
	default void clearBeforeRollback() {
	}
}
