/*
 * Event carrying its source and an optional committed object; the one-argument constructor leaves
 * that object null.
 */
package hr.taltalix.common.ui;

import java.util.EventObject;

public class CommitEvent<T> extends EventObject {

	public CommitEvent(Object source) {
		super(source);
	}

	public CommitEvent(Object source, T commitedObject) {
		super(source);
		this.commitedObject = commitedObject;
	}

	public T getCommitedObject() {
		return commitedObject;
	}

	private T commitedObject;

}
