/*
 * Unchecked exception thrown by AbstractProcessor.checkProcessorState when finish or cancel is
 * called after the processor has already finished.
 */
package hr.taltalix.common.processor;

public class ProcessorAlreadyFinishedException extends RuntimeException {

	public ProcessorAlreadyFinishedException() {
	}

	public ProcessorAlreadyFinishedException(Throwable cause) {
		super(cause);
	}

	public ProcessorAlreadyFinishedException(String message) {
		super(message);
	}

	public ProcessorAlreadyFinishedException(String message, Throwable cause) {
		super(message, cause);
	}
}
