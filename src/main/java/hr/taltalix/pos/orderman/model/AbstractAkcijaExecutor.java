/*
 * Base executor whose four-argument execute forwards to the five-argument overload with a null
 * executor context, plus a helper that turns touch input back on.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;

public abstract class AbstractAkcijaExecutor implements AkcijaExecutor {

	public void execute(OrdermanKonobar konobar, OrdermanRacuniController controller, AbstractContext context, Akcija akcija) {
		execute(konobar, controller, context, akcija, null);
	}

	protected void enableTouch(OrdermanDevice device) {
		device.getTouchScreen().setTouchEnabled(true);
	}
}
