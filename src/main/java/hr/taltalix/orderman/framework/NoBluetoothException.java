/*
 * Unchecked error with a fixed message that no Bluetooth interface exists.
 */
package hr.taltalix.orderman.framework;

@SuppressWarnings("serial")
public class NoBluetoothException extends RuntimeException {

	public NoBluetoothException() {
		super("No bluetooth interface");
	}
}
