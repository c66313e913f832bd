/*
 * Keeps the given handheld device and answers every PIN request with an empty character array.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.paycardplugin.model.PinProvider;

public class OmanPinProvider implements PinProvider {
	
	private OrdermanDevice orderman;

	public OmanPinProvider(OrdermanDevice orderman) {
		this.orderman = orderman;
	}

	@Override
	public char[] getPin() {
		return new char[0];
	}

	
}
