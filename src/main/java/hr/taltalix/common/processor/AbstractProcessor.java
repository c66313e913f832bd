/*
 * Base for processors that keeps the lifecycle in one state field, starting at STARTED. Both
 * finish() and cancel() first pass checkProcessorState(), so exactly one of them can succeed; any
 * later call to either one throws. Subclasses supply the actual work in doProcessorStuff(), and
 * they can override clearBeforeRollback() for cleanup on cancel.
 */
package hr.taltalix.common.processor;

import hr.taltalix.common.utilities.UtilitiesText;

import java.io.Serializable;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractProcessor implements Processor,Serializable {

	// BUNDLE (the "Processor" bundle) is the one Processor declares.
	protected static final Log logger=LogFactory.getLog(AbstractProcessor.class);
	protected ProcessorState state = ProcessorState.STARTED;

	@Override
	public void cancel() throws ProcessorException{
		// If the processor is already finished or cancelled, this throws before the cleanup hook
		// runs or the state changes.
		checkProcessorState();
		clearBeforeRollback();
		this.state = ProcessorState.CANCELLED;
		logger.info("Processor aborted.");
		
	}
	
	@Override
	public void clearBeforeRollback() {
		
	}

	@Override
	public boolean isCancelled() {
		return this.state.equals(ProcessorState.CANCELLED);
	}
	
	
	@Override
	public void finish() throws ProcessorException {
		checkProcessorState();
		// The state becomes FINISHED before the work runs. If doProcessorStuff() throws, the
		// processor still reports finished, and a later cancel() throws
		// ProcessorAlreadyFinishedException.
		this.state=ProcessorState.FINISHED;
		logger.info("Finishing processor: "+getClass());
		doProcessorStuff();

	}
	
	protected abstract void doProcessorStuff()throws ProcessorException;

	@Override
	public boolean isFinished() {
		return this.state.equals(ProcessorState.FINISHED);
	}


	
	/**
	 * CANCELLED is tested first, although the two states cannot hold at once because state has
	 * only one value.
	 */
	protected void checkProcessorState() throws ProcessorException{
		if(this.state.equals(ProcessorState.CANCELLED)){
			throw new ProcessorCancelledException();
		}
		if(this.state.equals(ProcessorState.FINISHED)){
			throw new ProcessorAlreadyFinishedException();
		}
	}

	@Override
	public ProcessorState getState() {
		return this.state;
	}
}
