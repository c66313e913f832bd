/*
 * Reads a numpad result: the last pair's keycode is the close reason. Only when it is 0x03 do the
 * earlier keycodes become the entry text, and an empty entry becomes null.
 */
package hr.taltalix.orderman.framework;

public class NumpadIntrospector extends KeybStringIntrospector {
 
	private static final int OK = 0x03;
	
	private String entry;
	
	private int closeReason;
	
	public String getEntry() {
		return entry;
	}
	
	public int getCloseReason() {
		return closeReason;
	}

	@Override
	protected void process() {
		extractCloseReason();
		if (closeReason == OK) {
			extractEntry();
		} else {
			entry = null;
		}
	}
	
	private void extractEntry() {
	    StringBuilder sb = new StringBuilder();
		for (int i = 0; i < scancodeKeycodePairs.length -1; ++i) {
			sb.append((char) (scancodeKeycodePairs[i].keycode));
		}
		entry = sb.toString();
		if (entry.equals("")) {
			entry = null;
		}
	}
	
	private void extractCloseReason() {
	    // Needs at least one pair; keycodes '1', '2', 3 give reason 3 and entry "12".
	    closeReason = scancodeKeycodePairs[scancodeKeycodePairs.length - 1].keycode;
	}
}
