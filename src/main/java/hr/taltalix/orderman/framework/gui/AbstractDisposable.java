package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.framework.Disposable;
import hr.taltalix.orderman.framework.event.OmanDisposeListener;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanEventObject;

import javax.swing.event.EventListenerList;

/**
 * Device-aware object with a release step. dispose may be called several times: the subclass
 * clean-up in _dispose runs on the first call only, so later calls have the same effect. Dispose
 * listeners are told after the clean-up.
 */
public abstract class AbstractDisposable extends AbstractOrdermanDeviceAware implements Disposable {

	private final EventListenerList disposeListeners = new EventListenerList();

	private boolean disposed;

	public void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		_dispose();
		fireDisposed();
	}

	/**
	 * Own clean-up of the subclass: unsubscribing from the device, releasing listeners.
	 */
	protected abstract void _dispose();

	public void addDisposeListener(OmanDisposeListener listener) {
		disposeListeners.add(OmanDisposeListener.class, listener);
	}

	public void removeDisposeListener(OmanDisposeListener listener) {
		disposeListeners.remove(OmanDisposeListener.class, listener);
	}

	private void fireDisposed() {
		OmanEventObject event = new OmanEventObject(this, orderman);
		for (OmanDisposeListener listener : disposeListeners.getListeners(OmanDisposeListener.class)) {
			listener.disposed(event);
		}
	}
}
