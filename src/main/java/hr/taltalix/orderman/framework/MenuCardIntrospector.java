/*
 * Picks out, from the parsed keyboard pairs, the keys with keycode 109 whose scancode lies in the
 * given inclusive range. It stores them as parallel scancode and keycode arrays, and any such key
 * marks the data as a menu card notification.
 */
package hr.taltalix.orderman.framework;

import java.util.LinkedList;
import java.util.List;

public class MenuCardIntrospector extends KeybStringIntrospector {
	public static final int MENU_KEYCODE = 109;

	private int[] scancodes;
	private int[] keycodes;
	private int lowerLimit;
	private int upperLimit;

	public MenuCardIntrospector(int lowerLimit, int upperLimit) {
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;
	}

	@Override
	protected void process() {
		List<Integer> scancodes = new LinkedList<Integer>();
		List<Integer> keycodes = new LinkedList<Integer>();

		for (ScancodeKeycodePair skpair : scancodeKeycodePairs) {
			// Example: with limits 10 to 20, (15,109) is kept, while (25,109) and (15,50) are
			// dropped.
			if (scancodeIsInRange(skpair.scancode) && skpair.keycode == MENU_KEYCODE) {
				
				scancodes.add(skpair.scancode);
				keycodes.add(skpair.keycode);
			}
		}

		this.scancodes = Utilities.objectListToPrimitiveArray(scancodes);
		this.keycodes = Utilities.objectListToPrimitiveArray(keycodes);
	}

	private boolean scancodeIsInRange(int keycode) {
		return keycode >= lowerLimit && keycode <= upperLimit;
	}

	public int[] getScancodes() {
		return scancodes;
	}

	public int[] getKeycodes() {
		return keycodes;
	}
	
	public boolean isMenuCardNotification() {
		return scancodes != null && scancodes.length > 0;
	}
}
