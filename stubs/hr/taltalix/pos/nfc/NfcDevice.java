/*
 * STAND-IN for the NFC reader hardware (device driver), which is not part of this project and
 * cannot be had here. It lets the project's NfcReader run on a machine without a reader: every
 * read request is answered through the callback's error path saying that no reader is attached.
 * It never produces card data.
 */
package hr.taltalix.pos.nfc;

public class NfcDevice {

	/**
	 * What the device reports back to NfcReader.
	 */
	public interface Callback {
		void dataRead(String data);

		void error(String message);
	}

	public void startReading(boolean phone, boolean card, Callback callback) {
		callback.error("NFC reader not connected (phone=" + phone + ", card=" + card + ")");
	}
}
