package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.framework.OrdermanDevice;

/**
 * Touchscreen button whose press is sent to the application at once (ENTER). It also reports
 * drags and wedels (EXT); setMode changes both. Its key is taken from the device's key pool when
 * it is added or shown, unless one was set.
 */
public class OmanCommitTouchButton extends OmanTouchButton {

	public OmanCommitTouchButton(String caption) {
		super(ENTER | EXT, caption);
	}

	@Override
	public void show() {
		super.show();
		int[] ints = new int[] {
			0x1b, 0x8e, properties, key, mode
		};
		// Layout: five header ints, the caption (accents replaced), then a 0 terminator.
		int[] buttonCaptionInts = ByteUtilities.bytes2Ints(OrdermanDevice.translateString(caption).getBytes());
		int[] outgoing = new int[ints.length + buttonCaptionInts.length + 1];
		System.arraycopy(ints, 0, outgoing, 0, ints.length);
		System.arraycopy(buttonCaptionInts, 0, outgoing, ints.length, buttonCaptionInts.length);
		outgoing[outgoing.length - 1] = 0;
		orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, outgoing);
	}
}
