/*
 * Lets the waiter pick a closed bill whose payment type should change. activateContext disposes
 * any earlier frame, builds a new one and shows it. Picking a bill opens
 * IzborVrsteNaplatePromjenaContext for that bill, and cancelling goes back to the main menu.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.ui.ZatvoreniRacuniZaKonobaraFrame;

public class PromjenaVrsteNaplateContext extends AbstractContext {
	private ZatvoreniRacuniZaKonobaraFrame framy;

	public PromjenaVrsteNaplateContext(OrdermanKonobar ordermanKonobar) {
		super(ordermanKonobar);
	}

	private void initGuid() {
		final OrdermanDevice orderman = getOrderman();
		final OrdermanRacuniController racuniController = getController();
		
		// Switches the controller to closed-bills mode before the list for the frame is read.
		racuniController.setZatvoreniRacuniMode();
		framy = new ZatvoreniRacuniZaKonobaraFrame(orderman,
				racuniController.getRacuniZaPromjenuNaplate()) {

			@Override
			protected void racunSelected(Racun racun) {			
				IzborVrsteNaplatePromjenaContext context = new IzborVrsteNaplatePromjenaContext(ordermanKonobar);
				context.setRacun(racun);				
				newContext(context);
			}

			@Override
			protected void cancel() {
				MainMenuContext context = new MainMenuContext(ordermanKonobar);
				newContext(context);
			}
		};
	}

	@Override
	public void activateContext() {
		if (ordermanKonobar == null) {
			throw new IllegalArgumentException("framework = null");
		}
		// Disposing first makes sure that activating the context again leaves no older frame open
		// beside the new one.
		dispose();
		initGuid();
		framy.show();
	}

	@Override
	public void dispose() {
		if (framy != null) {
			framy.dispose();
		}
	}
}
