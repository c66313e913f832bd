/*
 * Puts a list of items into the device's RAM drive under a filename, shows it through an
 * ASCII-screen command, and turns the telegrams that follow into selection or cancel events for
 * registered listeners. setOrderman attaches one cached telegram listener, so the same instance
 * can later be detached when the device changes or on dispose. The expected call order is: set the
 * filename and data (caption and renderer are optional), set the device, call upload, then call
 * show. show records the touch-screen state "list" plus the filename, and the telegram listener
 * ignores everything unless that state is current. Selected indexes arrive 1-based and are mapped
 * back into data.
 */
package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.driver.Telegram;
import hr.taltalix.orderman.framework.DeviceListRenderer;
import hr.taltalix.orderman.framework.DeviceRamDrive;
import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.ListIntrospector;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.OrdermanTelegramListener;
import hr.taltalix.orderman.framework.SimpleTextListRenderer;
import hr.taltalix.orderman.framework.TelegramReceivedEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListCancelledEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListItemSelectedEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListListener;

import java.util.LinkedList;
import java.util.List;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * OmanDeviceList
 * 
 * Object representing list currently uploaded to the device.
 * You can use this class to load a list to the device ram
 * drive (in order to display it), and capture the user's
 * selection into a list of objects of type <i>T</i>.
 * The captured user's selection is passed by
 * creating and firing instance of {@link OmanDeviceListItemSelectedEvent} 
 * to all {@link OmanDeviceListListener}s subscribed to this 
 * class; a cancelled list fires {@link OmanDeviceListCancelledEvent}.
 * 
 * Objects are uploaded with the {@link #upload()} method and
 * displayed with the {@link #show()} method.
 */
public class OmanDeviceList<T> extends AbstractDisposable implements OmanControl {
	
	private static final Log LOG = LogFactory.getLog(DeviceRamDrive.class);

	/**
	 * Key of the list on the RAM drive and in the touch-screen state; show also copies its bytes
	 * into a four-slot header field.
	 */
	private String filename;
	
	private String caption;
	
	/**
	 * Items in display order; device index i maps to data.get(i - 1). If this is null when a
	 * selection arrives, it is reloaded from the RAM drive by filename.
	 */
	private List<T> data;
	
	/**
	 * Cached so that the add and remove calls always pass the same listener instance.
	 */
	private OrdermanTelegramListener telegramListener;
	
	private DeviceListRenderer<T> deviceListRenderer;
	
	
	/**
	 * Listeners are stored under the key OmanDeviceListListener.class, and each fire method reads
	 * them back by that key.
	 */
	private EventListenerList listeners = new EventListenerList();

	
	public OmanDeviceList() {
		deviceListRenderer = new SimpleTextListRenderer<T>();
	}
	
	@Override
	public void setOrderman(OrdermanDevice orderman) {
		// Detach from the previous device before super replaces orderman; otherwise that device
		// would keep delivering telegrams to this list. The new device must not be null, because
		// addTelegramListener is called on it.
		if (this.orderman != null) {
			this.orderman.removeTelegramListener(getOrdermanDeviceListener());
		}
		super.setOrderman(orderman);
		orderman.addTelegramListener(getOrdermanDeviceListener());
	}

	/**
	 * Lazily creates the single listener. Its filters run from cheapest to most costly:
	 * instruction type first, then screen state, and only then a full parse by ListIntrospector.
	 */
	private OrdermanTelegramListener getOrdermanDeviceListener() {
		if (telegramListener != null) {
			return telegramListener;
		}
		telegramListener = new OrdermanTelegramListener() {

			@SuppressWarnings("unchecked")
			public void telegramReceived(TelegramReceivedEvent event) {
				Telegram telegram = event.getTelegram();
				if (!isThisTelegramOfConcern(telegram)) {
					return;
				}
				if (!isThisListCurrentlyOnscreen()) {
					return;
				}
				ListIntrospector listIntrospector = new ListIntrospector();
				listIntrospector.setTelegram(telegram);
				if (!isThisListTelegram(listIntrospector, telegram)) {
					return;
				}
				// A power telegram passes isThisListTelegram and is then always reported as a
				// cancel, whatever it contains; a close-button close reason is also a cancel.
				if (isListCancelled(listIntrospector, telegram)) {
					fireCancel();
					return;
				}
				LinkedList<T> selectedItems = fetchSelectedData(listIntrospector);
				// Quantities are passed along just as the introspector reports them, next to the
				// matching items.
				fireListEvent(selectedItems, listIntrospector.getQuantities());
			}
		};
		return telegramListener;
	}
	
	/**
	 * Example: selected indexes {1, 3} return data[0] and data[2], in that order. An index of 0,
	 * or one past the size of data, makes data.get throw IndexOutOfBoundsException.
	 */
	private LinkedList<T> fetchSelectedData(ListIntrospector listIntrospector) {
		refreshDataIfNeeded();
		LinkedList<T> selectedItems = new LinkedList<T>();
		int[] selectedIndexes = listIntrospector.getSelectedIndexes();
		for (int selectedIndex : selectedIndexes) {
			T item = data.get(selectedIndex - 1);
			selectedItems.add(item);
		}
		return selectedItems;
	}

	@SuppressWarnings("unchecked")
	private void refreshDataIfNeeded() {
		if (data != null) {
			return;
		}
		data = (List<T>) orderman.getRamDrive().getListByFilename(filename);
	}

	private boolean isListCancelled(ListIntrospector listIntrospector, Telegram telegram) {
		return listIntrospector.getCloseReason() == ListIntrospector.CLOSE_BUTTON || isPowerChangedTelegram(telegram);
	}
	
	/**
	 * Keyboard string telegrams carry the list result; power changes
	 * cancel an open list.
	 */
	private boolean isThisTelegramOfConcern(Telegram telegram) {
		return 
			telegram.getInstruction() == OmanInstruction.KEYB_STRING_INSTR 
			|| isPowerChangedTelegram(telegram);
	}

	private boolean isPowerChangedTelegram(Telegram telegram) {
		return telegram.getInstruction() == OmanInstruction.ORDERMAN_POWER_OFF_INSTR 
			|| telegram.getInstruction() == OmanInstruction.ORDERMAN_POWER_ON_INSTR;
	}


	/**
	 * Requires state id "list" with stateObject equal to filename, as set by show. Any later
	 * screen state, such as a frame, stops this list from reacting. filename must be non-null
	 * here.
	 */
	private boolean isThisListCurrentlyOnscreen() {
		DeviceTouchScreen touchScreen = orderman.getTouchScreen();
		DeviceTouchScreen.State state = touchScreen.getState();
		return state != null && "list".equals(state.stateId) && filename.equals(state.stateObject);
	}
	
	/**
	 * True for list notifications and power change telegrams.
	 */
	private boolean isThisListTelegram(ListIntrospector listIntrospector, Telegram telegram) {
		return listIntrospector.isListNotification() || isPowerChangedTelegram(telegram);
	}
	
	/**
	 * Writes the list to orderman's ram drive.
	 */
	public void upload() {
		// Validation runs before the device is touched, so an invalid list is never written to the
		// RAM drive.
		checkObjects();
		orderman.getRamDrive().uploadDynamicList(filename, caption, data, deviceListRenderer);
		
		LOG.info(orderman.getSerialNumber());
	}

	/**
	 * An empty or null filename, a null renderer and null data all throw; a null caption is
	 * replaced with "" instead.
	 */
	private void checkObjects() {
		if (filename == null || filename.equals("")) {
			throw new IllegalStateException("Filename undefined.");
		}
		if (deviceListRenderer == null) {
			throw new IllegalArgumentException("objectToRow = null");
		}
		if (data == null) {
			throw new IllegalArgumentException("data = null");
		}
		if (caption == null) {
			caption = "";
		}
	}

	public void show() {
		// Header layout: two fixed values, four slots for the filename bytes, then the mode.
		// Example: filename "AB" gives {27, 135, 65, 66, 0, 0, 1}, with the unused filename slots
		// left at 0. A filename longer than four bytes makes arraycopy throw.
		int[] header = new int[6 + 1];
		final int set = 27;
		header[0] = set;
		int command = 135;
		header[1] = command;
		int[] filenameInts = ByteUtilities.bytes2Ints(filename.getBytes());
		System.arraycopy(filenameInts, 0, header, 2, filenameInts.length);
		final int mode = 1;
		header[6] = mode;
		
		orderman.send(
				OmanInstruction.ASCII_SCREEN_INSTR, 
				header
		);
		
		// The state is set after the send so that the telegram listener starts accepting this
		// list's telegrams only once it has been shown.
		DeviceTouchScreen.State state = DeviceTouchScreen.State.createState("list", filename);
		orderman.getTouchScreen().setState(state);
		if (LOG.isInfoEnabled()) {
			LOG.info(orderman.getSerialNumber() + " - caption: " + caption);
		}
	}
	
	@Override
	protected void _dispose() {
		// getListeners returns an array, so removing entries while looping over it is safe.
		// orderman must already be set, or detaching the telegram listener fails.
		for (OmanDeviceListListener listener : listeners.getListeners(OmanDeviceListListener.class)) {
			listeners.remove(OmanDeviceListListener.class, listener);
		}
		orderman.removeTelegramListener(getOrdermanDeviceListener());
	}

	public void addListListener(OmanDeviceListListener<T> listener) {
		listeners.add(OmanDeviceListListener.class, listener);
	}
	
	public void removeListListener(OmanDeviceListListener<T> listener) {
		listeners.remove(OmanDeviceListListener.class, listener);
	}
	
	protected void fireListEvent(List<T> selectedItems, int[] quantities) {
		OmanDeviceListItemSelectedEvent<T> event = 
				new OmanDeviceListItemSelectedEvent<T>(this, orderman, selectedItems, quantities);
		// Listeners are called in the order of the array that EventListenerList returns; each one
		// gets the same event instance.
		OmanDeviceListListener<T>[] _listeners = listeners.getListeners(OmanDeviceListListener.class);
		for (OmanDeviceListListener<T> listener : _listeners) {
			listener.onListItemSelected(event);
		}
	}
	
	private void fireCancel() {
		OmanDeviceListCancelledEvent<T> event = new OmanDeviceListCancelledEvent<T>(this, orderman);
		OmanDeviceListListener<T>[] _listeners = listeners.getListeners(OmanDeviceListListener.class);
		for (OmanDeviceListListener<T> listener : _listeners) {
			listener.onListCancelled(event);
		}
	}
	
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public DeviceListRenderer<T> getDeviceListRenderer() {
		return deviceListRenderer;
	}

	public void setDeviceListRenderer(DeviceListRenderer<T> deviceListRenderer) {
		this.deviceListRenderer = deviceListRenderer;
	}
}
