package hr.taltalix.orderman.common;

import java.util.Map;

/**
 * State machine for processing a sequence of data until a certain state.
 * Single use only - when at final state call reset() to continue.
 * Useful for parsing files in sections, because sections are usually of
 * variable length, so there is actually multiple states to one section.
 * Provides lookahead so as there is no backtracking of sections.
 * 
 * To skip a state if needed:
 * 1 - to remove state from current state
 * 2 - to remove state from next state
 * 3 - to add lookahead and to remove state from lookahead state (feature not available)
 * 4 - any 
 */
public interface StateMachine {		
	
	/**
	 * Compared by identity; toString only gives a readable name in messages. Objects are swallowed
	 * here until the entry after it arrives.
	 */
	Object BLOCKING_STATE = new Object() {
		
		@Override
		public String toString() {
			return "BLOCKING_STATE";
		};
		
	};
	
	/**
	 * Matches any single object and advances one state.
	 */
	Object ANY = new Object() {
		
		@Override
		public String toString() {
			return "ANY";
		};
		
	};
	
	/**
	 * Sets the expected objects in the state machine. Resets the machine.
	 */
	void setStates(Object[] states);
	
	Object[] getStates();
	/**
	 * Accepts an object at the current state and moves to the next state.  
	 */
	void accept(Object obj) throws StateMachineException;
	
	/**
	 * Sets the machine to initial state. Call this to reuse machine.	 
	 */
	void reset();
	
	/**
	 * Return true if machine is finished; until that it is not ok to accept new values.
	 */
	boolean isFinished();
	
	/**
	 * Returns the object that machine is waiting to receive.
	 */
	Object expecting();

	/**
	 * Index of the expected entry in getStates(); it equals the array length once finished.
	 */
	int getCurrentState();

	/**
	 * Set state names.
	 * @throws IllegalArgumentException if state bigger than number of states
	 */
	void setStateNames(Map<Integer, String> names);
	
	/**
	 * Returns the state name at given position
	 */
	String getStateName(int stateIndex);
}
