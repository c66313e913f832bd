package hr.taltalix.orderman.framework.event;

import java.util.EventListener;

/**
 * Told how a list shown on the device was closed: with a selection or cancelled.
 */
public interface OmanDeviceListListener<T> extends EventListener {

	public void onListItemSelected(OmanDeviceListItemSelectedEvent<T> e);

	public void onListCancelled(OmanDeviceListCancelledEvent<T> e);
}
