package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.framework.KeyProvider;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.OrdermanTelegramListener;
import hr.taltalix.orderman.framework.TelegramReceivedEvent;
import hr.taltalix.orderman.framework.TouchIntrospector;
import hr.taltalix.orderman.framework.event.OmanTouchEvent;
import hr.taltalix.orderman.framework.event.TouchListener;

import javax.swing.event.EventListenerList;

/**
 * A touchable area of the screen, known to the device by its key (the code its touches are
 * reported with) and its mode (MACRO, LIST, ENTER, RESET, EXT, DISABLE flags).
 *
 * A telegram listener on the device turns touches of the key into TouchListener calls: a plain
 * press, a drag in one of four directions or, when the EXT data carries a wedel count, a wedel to
 * the left or right.
 *
 * An area that has no key when it is added to a container or shown takes one from the device's
 * KeyProvider pool and gives it back on removeNotify or dispose.
 */
public abstract class AbstractOmanTouchArea extends OmanAbstractScreenControl implements OmanTouchArea {

	/** -1 means no key has been set or taken yet */
	protected int key = -1;

	protected int mode;

	/** True while the key came from the KeyProvider pool and must be given back */
	private boolean keyAcquired;

	private final EventListenerList touchListeners = new EventListenerList();

	private OrdermanTelegramListener telegramListener;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		releaseAcquiredKey();
		this.key = key;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Moves the telegram listener from the previous device to the new one.
	 */
	@Override
	public void setOrderman(OrdermanDevice orderman) {
		if (this.orderman != null) {
			this.orderman.removeTelegramListener(getTelegramListener());
		}
		super.setOrderman(orderman);
		if (orderman != null) {
			orderman.addTelegramListener(getTelegramListener());
		}
	}

	public void addTouchListener(TouchListener listener) {
		touchListeners.add(TouchListener.class, listener);
	}

	public void removeTouchListener(TouchListener listener) {
		touchListeners.remove(TouchListener.class, listener);
	}

	@Override
	public void addNotify() {
		acquireKeyIfNeeded();
	}

	@Override
	public void removeNotify() {
		releaseAcquiredKey();
	}

	@Override
	public void show() {
		acquireKeyIfNeeded();
		super.show();
	}

	@Override
	protected void _dispose() {
		if (orderman != null) {
			orderman.removeTelegramListener(getTelegramListener());
		}
		for (TouchListener listener : touchListeners.getListeners(TouchListener.class)) {
			touchListeners.remove(TouchListener.class, listener);
		}
		releaseAcquiredKey();
		visible = false;
	}

	private void acquireKeyIfNeeded() {
		if (key == -1 && orderman != null) {
			key = KeyProvider.acquireKey(orderman);
			keyAcquired = true;
		}
	}

	private void releaseAcquiredKey() {
		if (keyAcquired) {
			KeyProvider.releaseKey(orderman, key);
			keyAcquired = false;
			key = -1;
		}
	}

	private OrdermanTelegramListener getTelegramListener() {
		// Cached so removeTelegramListener gets the instance that was added.
		if (telegramListener != null) {
			return telegramListener;
		}
		telegramListener = new OrdermanTelegramListener() {
			public void telegramReceived(TelegramReceivedEvent event) {
				// Touches are reported only while the area is on screen and has a key.
				if (!visible || key == -1) {
					return;
				}
				TouchIntrospector introspector = new TouchIntrospector(key);
				introspector.setTelegram(event.getTelegram());
				if (!introspector.isPressed()) {
					return;
				}
				fireTouched(introspector.getSelectionType(), introspector.getWedelCount());
			}
		};
		return telegramListener;
	}

	private void fireTouched(int selectionType, int wedelCount) {
		OmanTouchEvent event = new OmanTouchEvent(this, orderman, wedelCount);
		for (TouchListener listener : touchListeners.getListeners(TouchListener.class)) {
			switch (selectionType) {
				case TouchIntrospector.DRAG_RIGHT:
					if (wedelCount > 0) {
						listener.wedeledRight(event);
					} else {
						listener.draggedRight(event);
					}
					break;
				case TouchIntrospector.DRAG_LEFT:
					if (wedelCount > 0) {
						listener.wedeledLeft(event);
					} else {
						listener.draggedLeft(event);
					}
					break;
				case TouchIntrospector.DRAG_DOWN:
					listener.draggedDown(event);
					break;
				case TouchIntrospector.DRAG_UP:
					listener.draggedUp(event);
					break;
				default:
					listener.pressed(event);
			}
		}
	}
}
