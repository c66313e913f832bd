package hr.taltalix.orderman.framework.event;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanDeviceList;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanEventObject;

import java.util.List;

/**
 * The items chosen on a device list, in the order the device reported them, with the quantity
 * entered for each (0 when none was typed).
 */
public class OmanDeviceListItemSelectedEvent<T> extends OmanEventObject {

	private final List<T> items;

	private final int[] quantities;

	public OmanDeviceListItemSelectedEvent(OmanDeviceList<T> source, OrdermanDevice orderman, List<T> items, int[] quantities) {
		super(source, orderman);
		this.items = items;
		this.quantities = quantities;
	}

	@SuppressWarnings("unchecked")
	@Override
	public OmanDeviceList<T> getSource() {
		return (OmanDeviceList<T>) super.getSource();
	}

	public List<T> getItems() {
		return items;
	}

	public int[] getQuantities() {
		return quantities;
	}
}
