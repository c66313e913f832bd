/*
 * Watches device telegrams for menu-card button presses and passes each press to the listener
 * registered for its scancode, but only while the card is turned on. setOrderman moves one cached
 * telegram listener from the old device to the new one. For each telegram the listener checks the
 * on flag, parses the telegram with bounds 1 to 70, and takes the first scancode within those
 * bounds. That scancode's listener then receives the keycode at the same index. Any further
 * scancodes in that telegram are ignored.
 */
package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.driver.Telegram;
import hr.taltalix.orderman.framework.MenuCardIntrospector;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.OrdermanTelegramListener;
import hr.taltalix.orderman.framework.TelegramReceivedEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OmanMenuCard extends AbstractDisposable {

	private static final Log LOG = LogFactory.getLog(OrdermanDevice.class);
	
	public static final int LOWER_LIMIT = 1;
	
	public static final int UPPER_LIMIT = 70;

	public static final String MENUCARD_BUTTONPRESSED = "MENUCARD_BUTTONPRESSED";
	
	/**
	 * A new card starts turned off; turnOn and turnOff switch this flag, which the telegram
	 * listener checks first.
	 */
	private boolean working;
	
	/**
	 * Holds one listener per scancode; setScancodeListener replaces any listener already set for
	 * that scancode.
	 */
	private Map<Integer, MenuCardListener> menubuttonListeners;
	
	private OrdermanTelegramListener telegramListener;
	
	{
		working = false;
		menubuttonListeners = new HashMap<Integer, MenuCardListener>();
	}

	@Override
	public void setOrderman(OrdermanDevice orderman) {
		if (this.orderman != null) {
			this.orderman.removeTelegramListener(getOrdermanDeviceListener());
		}
		super.setOrderman(orderman);
		orderman.addTelegramListener(getOrdermanDeviceListener());
	}

	private OrdermanTelegramListener getOrdermanDeviceListener() {
		if (telegramListener != null) {
			return telegramListener;
		}
		telegramListener = new OrdermanTelegramListener() {

			public void telegramReceived(TelegramReceivedEvent event) {
				if (!working) {
					return;
				}
				Telegram telegram = event.getTelegram();
				MenuCardIntrospector introspector = new MenuCardIntrospector(LOWER_LIMIT, UPPER_LIMIT);
				introspector.setTelegram(telegram);
				if (!introspector.isMenuCardNotification()) {
					return;
				}
				int[] keycodes = introspector.getKeycodes();
				int[] scancodes = introspector.getScancodes();				
				// scancodes and keycodes are read as parallel arrays, so keycodes must be at least
				// as long as scancodes.
				for (int i = 0; i < scancodes.length; i++) {
					int scancode = scancodes[i];
					if (scancode < LOWER_LIMIT || scancode > UPPER_LIMIT) {
						continue;
					}
					LOG.info("Device " + telegram.getSerialNumber() + " Menu card button pressed, scancode " + scancode );
					fireActionListener(scancode, keycodes[i]);
					// Returns after the first in-range scancode even when no listener is
					// registered for it.
					return;
				}
			}
		};
		return telegramListener;
	}

	public void turnOn() {
		this.working = true;
	}
	
	public void turnOff() {
		this.working = false;
	}

	@Override
	protected void _dispose() {
		orderman.removeTelegramListener(getOrdermanDeviceListener());
		// Iterates over a copy of the entry set, so removing entries does not disturb the loop;
		// the map ends up empty.
		for (Map.Entry<Integer, MenuCardListener> entry : new HashSet<Map.Entry<Integer, MenuCardListener>>(menubuttonListeners.entrySet())) {
			menubuttonListeners.remove(entry.getKey());
		}
	}
	
	public void setScancodeListener(int scancode, MenuCardListener listener) {
		menubuttonListeners.put(scancode, listener);
	}
	
	public void removeScancodeListener(int scancode) {
		menubuttonListeners.remove(scancode);
	}

	private void fireActionListener(int scancode, int keycode) {
		// A press with no registered listener is dropped without any notice.
		MenuCardListener listener = menubuttonListeners.get(scancode);
		if (listener == null) {
			return;
		}
		listener.menucardButtonPressed(
			new MenuCardEvent(this, orderman, keycode)
		);
	}

	

}
