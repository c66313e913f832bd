/*
 * Finishes the given processor by calling its finish method once, and rejects a null processor
 * with a ProcessorException.
 */
package hr.taltalix.common.processor;

import java.util.Objects;

public class AutonomousTransactionImpl implements AutonomousTransaction{

    @Override
    public void execute(Processor processor) throws ProcessorException{
            if (Objects.isNull(processor)) {
                throw new ProcessorException("Processor is null!");
            }
            processor.finish();


    }
}
