/*
 * Unchecked exception for state machine errors, with a plain or expected-versus-received message.
 */
package hr.taltalix.orderman.common;

public class StateMachineException extends RuntimeException {

	public StateMachineException(String message) {
		super(message);
	}

	public StateMachineException(Object expected, Object actual) {
		super("Expecting " + expected + " but received " + actual.toString());
	}
	

}
