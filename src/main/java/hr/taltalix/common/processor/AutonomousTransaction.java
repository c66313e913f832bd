/*
 * Contract for running an operation that finishes a Processor.
 */
package hr.taltalix.common.processor;

public interface AutonomousTransaction {
    void execute(Processor processor) throws ProcessorException;
}
