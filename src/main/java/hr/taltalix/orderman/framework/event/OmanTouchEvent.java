package hr.taltalix.orderman.framework.event;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanEventObject;

/**
 * A touch of a touch area. The source is the touched area; wedelCount is the number of wedel
 * pulses, 0 for a press or a plain drag.
 */
public class OmanTouchEvent extends OmanEventObject {

	private final int wedelCount;

	public OmanTouchEvent(Object source, OrdermanDevice orderman, int wedelCount) {
		super(source, orderman);
		this.wedelCount = wedelCount;
	}

	public int getWedelCount() {
		return wedelCount;
	}
}
