package hr.taltalix.orderman.framework.event;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanDeviceList;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanEventObject;

/**
 * A device list closed without a selection (close button or a power change of the device).
 */
public class OmanDeviceListCancelledEvent<T> extends OmanEventObject {

	public OmanDeviceListCancelledEvent(OmanDeviceList<T> source, OrdermanDevice orderman) {
		super(source, orderman);
	}

	@SuppressWarnings("unchecked")
	@Override
	public OmanDeviceList<T> getSource() {
		return (OmanDeviceList<T>) super.getSource();
	}
}
