/*
 * Event carrying only its source, sent when a cancel is fired.
 */
package hr.taltalix.common.ui;

import java.util.EventObject;

public class CancelEvent extends EventObject {
	public CancelEvent(Object source) {
		super(source);
	}
}
