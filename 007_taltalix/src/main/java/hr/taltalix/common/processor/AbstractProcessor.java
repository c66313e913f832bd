/*
 * Base processor that tracks a lifecycle state, starting as STARTED and moving once to CANCELLED
 * or FINISHED. Both cancel and finish check the state first, so a second terminal call throws.
 * finish marks the state before calling the subclass hook doProcessorStuff, so that hook runs at
 * most once.
 */
package hr.taltalix.common.processor;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractProcessor implements Processor, Serializable {

	protected static final Log logger = LogFactory.getLog(AbstractProcessor.class); 
	
	protected ProcessorState state = ProcessorState.STARTED;
	
	@Override
	public void cancel() throws ProcessorException {
		checkProcessorState();
		// The cleanup hook runs before the state changes, so if it throws, the processor stays
		// STARTED.
		clearBeforeRollback();
		state = ProcessorState.CANCELLED;
		logger.info("Processor aborted.");
	}

	@Override
	public void clearBeforeRollback() {
	}

	@Override
	public boolean isCancelled() {
		return state.equals(ProcessorState.CANCELLED);
	}


	@Override
	public void finish() throws ProcessorException {
		checkProcessorState();
		// The state is set first, so a failure inside doProcessorStuff still leaves the processor
		// FINISHED and blocks a retry.
		state = ProcessorState.FINISHED;
		logger.info("Finishing processor: " + this.getClass());
		doProcessorStuff();
	}

	protected abstract void doProcessorStuff() throws ProcessorException;


	@Override
	public boolean isFinished() {
		return state.equals(ProcessorState.FINISHED);
	}
	
	protected void checkProcessorState() throws ProcessorException {
		if (state.equals(ProcessorState.CANCELLED)) {
			throw new ProcessorCancelledException();
		} else if (state.equals(ProcessorState.FINISHED)) {
			throw new ProcessorAlreadyFinishedException();
		}
	}

	@Override
	public ProcessorState getState() {
		return state;
	}
}
