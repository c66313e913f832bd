package hr.taltalix.orderman.framework.event;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanNumpad;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanEventObject;

/**
 * What a numpad returned: the entered digits (null unless closed with OK and something was
 * typed) and the close reason (OmanNumpad.CLOSE_REASON_OK, _CANCEL or _X_BUTTON).
 */
public class OmanNumpadEvent extends OmanEventObject {

	private final String numpadSelection;

	private final int closeReason;

	public OmanNumpadEvent(OmanNumpad source, OrdermanDevice orderman, String numpadSelection, int closeReason) {
		super(source, orderman);
		this.numpadSelection = numpadSelection;
		this.closeReason = closeReason;
	}

	@Override
	public OmanNumpad getSource() {
		return (OmanNumpad) super.getSource();
	}

	public String getNumpadSelection() {
		return numpadSelection;
	}

	public int getCloseReason() {
		return closeReason;
	}

	/**
	 * True when the device closed the numpad with one of its three close reasons, so the numpad's
	 * work is done. Any other telegram gives false.
	 */
	public boolean isSuccess() {
		return closeReason == OmanNumpad.CLOSE_REASON_OK
			|| closeReason == OmanNumpad.CLOSE_REASON_CANCEL
			|| closeReason == OmanNumpad.CLOSE_REASON_X_BUTTON;
	}
}
