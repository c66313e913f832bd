package hr.taltalix.common.processor;

/**
 * Life cycle of a Processor: it starts STARTED and ends either FINISHED or CANCELLED.
 */
public enum ProcessorState {
	STARTED,
	FINISHED,
	CANCELLED
}
