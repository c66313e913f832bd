package hr.taltalix.orderman.framework.event;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanEventObject;

/**
 * A touch of a touch area. The source is the touched area; selectionType is one of the
 * TouchIntrospector constants (NORMAL, DRAG_RIGHT, DRAG_LEFT, DRAG_DOWN, DRAG_UP) and wedelCount
 * the number of wedel pulses, 0 for a press or a plain drag.
 */
public class OmanTouchEvent extends OmanEventObject {

	private final int selectionType;

	private final int wedelCount;

	public OmanTouchEvent(Object source, OrdermanDevice orderman, int selectionType, int wedelCount) {
		super(source, orderman);
		this.selectionType = selectionType;
		this.wedelCount = wedelCount;
	}

	public int getSelectionType() {
		return selectionType;
	}

	public int getWedelCount() {
		return wedelCount;
	}
}
