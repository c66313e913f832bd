package hr.taltalix.orderman.framework;

public class MessageBoxIntrospector extends KeybStringIntrospector {

	private static final int CANT_PROCESS = -1;
	
	private int closeReason;

	@Override
	protected void process() {
		// Only the first pair decides, and it needs scancode 0xfb. Keycodes 3, 4, 2 and 1 map to
		// reasons 4, 8, 2 and 1. An empty list counts as reason 4.
		if (scancodeKeycodePairs.length == 0 || (scancodeKeycodePairs[0].scancode == 0xfb &&
				scancodeKeycodePairs[0].keycode == 0x03)) {
			closeReason = 4;
		} else if(scancodeKeycodePairs[0].scancode == 0xfb &&
				scancodeKeycodePairs[0].keycode == 0x04) {
			closeReason = 8;
		} else if(scancodeKeycodePairs[0].scancode == 0xfb &&
                scancodeKeycodePairs[0].keycode == 0x02) {
            closeReason = 2;
        } else if(scancodeKeycodePairs[0].scancode == 0xfb &&
                scancodeKeycodePairs[0].keycode == 0x01) {
            closeReason = 1;
        } else {
			closeReason = CANT_PROCESS;
		}
	}
	
	public int getCloseReason() {
		return closeReason;
	}
	
	public boolean canProcess() {
		return closeReason != CANT_PROCESS;
	}
}
