/*
 * Unchecked exception thrown by AbstractProcessor.checkProcessorState when finish or cancel is
 * called on a cancelled processor.
 */
package hr.taltalix.common.processor;

public class ProcessorCancelledException extends RuntimeException {

	public ProcessorCancelledException() {
	}

	public ProcessorCancelledException(Throwable cause) {
		super(cause);
	}

	public ProcessorCancelledException(String message) {
		super(message);
	}

	public ProcessorCancelledException(String message, Throwable cause) {
		super(message, cause);
	}
}
