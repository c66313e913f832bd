/*
 * Matches objects, one per accept call, against an ordered array of expected states given to
 * setStates, which must come before accept. Each input runs through a chain of handler rings built
 * in the constructor; the first ring whose test passes moves the shared currentState index or sets
 * the lookahead marker, and the last ring throws. A plain state must equal the input, ANY takes
 * one input of any kind, and BLOCKING_STATE swallows inputs until the state after it arrives,
 * optionally confirmed by the one after that when lookahead exceeds 1.
 */
package hr.taltalix.orderman.common;

import java.util.HashMap;
import java.util.Map;

public class DefaultStateMachine implements StateMachine {

	private Object[] states;
	private int currentState = 0;
	private Map<Integer, String> stateNames = new HashMap<Integer, String>();
	/**
	 * Only whether this exceeds 1 is read: then leaving a blocking state also requires the state
	 * after next.
	 */
	private int lookahead = 1;
	/**
	 * Non-null while a blocking exit waits for confirmation by the next input.
	 */
	private Object lookaheadState;
	private StateChainRing startingChain;
		
	public DefaultStateMachine() {		
		initStates();
	}

	private void initStates() {
			// Ring order sets precedence: lookahead rings run before blocking rings so a pending
			// escape is settled first, and ExpectanceFailure accepts everything so it must stay
			// last.
			this.startingChain = 
				new ExpectanceSatisfied(
					new AnySatisfied(
						new LookaheadEscapedAndExitOk(
							new LookaheadEscapedAndNotExitObject(
								new BlockingAndReceivedNext(
									new BlockingAndReceivedAnything(
										new ExpectanceFailure()
									)
								)
							)	
						)
					)
				);
	}
	
	@Override
	public void accept(Object obj) throws StateMachineException {
		if (states == null) {
			throw new IllegalArgumentException("states = null");
		}
		if (currentState >= states.length) {
			throw new StateMachineException("No more states.");
		}
		
		// With states {A, BLOCKING_STATE, B} and lookahead 1: A moves to 1, X is swallowed, B
		// jumps by two to 3 and isFinished turns true.
		startingChain.process(obj);
	}


	private void exitLookaheadEscape() {
		this.lookaheadState = null;
	}

	private boolean isInLookaheadEscape() {
		return this.lookaheadState != null;
	}
	
	private void enterLookaheadEscape(Object obj) {
		this.lookaheadState = obj;
	}


	private Object getNext() {
		// A blocking state needs an entry after it, or this index runs past the array end.
		return states[currentState + 1];
	}

	private void advanceState() {
		currentState++;
	}
	private Object getExpectance() {
		return states[currentState];
	}

	/**
	 * Lookahead and state names are left as they are.
	 */
	public void reset() {
		currentState = 0;
		exitLookaheadEscape();
	}

	public boolean isFinished() {
		return currentState == states.length;
	}



	public Object expecting() {
		return getExpectance();
	}



	public void setStates(Object[] states) {
		this.states = states;
		reset();
	}



	public Object[] getStates() {		
		return this.states;
	}



	public int getCurrentState() {
		return currentState;
	}



	public int getLookahead() {
		return lookahead;
	}



	public void setLookahead(int lookaheadState) {
		this.lookahead = lookaheadState;
	}



	@Override
	public void setStateNames(Map<Integer, String> names) {
				
		// Every key must be below states.length, so setStates must come first.
		for(Integer key : names.keySet()){
			if (key >= states.length){
				throw new IllegalArgumentException("State overflow.");
			}
		}
		
		this.stateNames = names;
	}

	@Override
	public String getStateName(int state) {
		// Unnamed states read as an empty string.
		return stateNames.containsKey(state) 
				? stateNames.get(state)
				: "" ;
	}	
	
	/**
	 * Input no earlier ring took ends here in an exception naming the expected state.
	 */
	private class ExpectanceFailure extends StateChainRing {

		public ExpectanceFailure() {
			super();
		}
		
		public ExpectanceFailure(StateChainRing nextChainRing) {
			super(nextChainRing);
		}
		
		@Override
		protected void doProcess(Object obj) {
			throw new StateMachineException(getExpectance(), obj);
		}

		@Override
		protected boolean canProcess(Object obj) {			
			return true;
		}
		
	}
	
	private class BlockingAndReceivedAnything extends StateChainRing {
		
		public BlockingAndReceivedAnything() {
			super();
		}
		
		public BlockingAndReceivedAnything(StateChainRing nextChainRing) {
			super(nextChainRing);
		}
		
		@Override
		protected void doProcess(Object obj) {
			// do nothing...			
		}

		@Override
		protected boolean canProcess(Object obj) {
			// Inputs other than the state after the blocking one are consumed without moving.
			return getExpectance() == StateMachine.BLOCKING_STATE 
					&& !getNext().equals(obj);
		}
		
	} 
	
	private class BlockingAndReceivedNext extends StateChainRing {

		public BlockingAndReceivedNext() {
			super();
		}

		public BlockingAndReceivedNext(StateChainRing nextChainRing) {
			super(nextChainRing);
		}

		@Override
		protected void doProcess(Object obj) {
			// With lookahead the exit is tentative: the object is stored and the index stays put
			// until the next input decides; without it, both the blocking state and the matched
			// one are skipped.
			if (lookahead > 1) {
				enterLookaheadEscape(obj);
			} else {
				advanceState();
				advanceState();
			}
		}

		@Override
		protected boolean canProcess(Object obj) {
			return getExpectance() == StateMachine.BLOCKING_STATE 
					&& getNext().equals(obj);
		}

	}
	
	private class LookaheadEscapedAndNotExitObject extends StateChainRing {

		public LookaheadEscapedAndNotExitObject() {
			super();
		}

		public LookaheadEscapedAndNotExitObject(StateChainRing nextChainRing) {
			super(nextChainRing);
		}

		@Override
		protected void doProcess(Object obj) {
			exitLookaheadEscape();
		}

		@Override
		protected boolean canProcess(Object obj) {
			// Input differs from the state two ahead, so the escape is dropped and the machine
			// stays blocking; this input is consumed, not rematched.
			return isInLookaheadEscape()				
					&& !states[currentState + 2].equals(obj);
		}

	}

	private class LookaheadEscapedAndExitOk extends StateChainRing {

		public LookaheadEscapedAndExitOk() {
			super();
		}

		public LookaheadEscapedAndExitOk(StateChainRing nextChainRing) {
			super(nextChainRing);
		}

		@Override
		protected void doProcess(Object obj) {
			// A confirmed exit skips the blocking state, the stored object's state and the one
			// just matched.
			exitLookaheadEscape();
			advanceState();
			advanceState();
			advanceState();
		}

		@Override
		protected boolean canProcess(Object obj) {
			return isInLookaheadEscape()				
					&& states[currentState + 2].equals(obj);
		}

	}
	
	private class AnySatisfied extends StateChainRing {

		public AnySatisfied() {
			super();
		}

		public AnySatisfied(StateChainRing nextChainRing) {
			super(nextChainRing);
		}

		@Override
		protected void doProcess(Object obj) {
			advanceState();
		}

		@Override
		protected boolean canProcess(Object obj) {
			return getExpectance() == StateMachine.ANY;
		}

	}
	
	private class ExpectanceSatisfied extends StateChainRing {

		public ExpectanceSatisfied() {
			super();
		}

		public ExpectanceSatisfied(StateChainRing nextChainRing) {
			super(nextChainRing);
		}

		@Override
		protected void doProcess(Object obj) {
			advanceState();
		}

		@Override
		protected boolean canProcess(Object obj) {
			return getExpectance().equals(obj);
		}

	}
	
	private abstract class StateChainRing {
		private StateChainRing nextChainRing;
	
		public StateChainRing() {
			
		}
		
		public StateChainRing(StateChainRing nextChainRing) {
			this.nextChainRing = nextChainRing;
		}
		
		/**
		 * Passes the input down until one ring's test succeeds; only that ring acts.
		 */
		public void process(Object obj) {			
			if (canProcess(obj)) {
				doProcess(obj);
			} else {
				nextChainRing.process(obj);
			}				
		}
		
		public void setNext(StateChainRing next) {
			this.nextChainRing = next;
		}
				
		protected abstract void doProcess(Object obj);
		
		protected abstract boolean canProcess(Object obj);
	}

	
}
