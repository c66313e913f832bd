package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanEventObject;

/**
 * A menu card button press, with the keycode the device sent for it.
 */
public class MenuCardEvent extends OmanEventObject {

	private final int keycode;

	public MenuCardEvent(OmanMenuCard source, OrdermanDevice orderman, int keycode) {
		super(source, orderman);
		this.keycode = keycode;
	}

	@Override
	public OmanMenuCard getSource() {
		return (OmanMenuCard) super.getSource();
	}

	public int getKeycode() {
		return keycode;
	}
}
