/*
 * Lifecycle contract for a unit of work that ends once, either by finish or by cancel, and reports
 * which.
 */
package hr.taltalix.common.processor;

public interface Processor {

	void finish() throws ProcessorException;
	void cancel()throws ProcessorException;
	boolean isFinished();
	boolean isCancelled();
	ProcessorState getState();
	default void clearBeforeRollback(){}
}
