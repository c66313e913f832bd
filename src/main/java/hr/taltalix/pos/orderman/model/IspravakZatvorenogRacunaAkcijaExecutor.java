/*
 * Runs the inherited copy-racun execution unchanged, but shows "Ispravljam..." while it works and
 * "Ne mogu ispraviti racun." on failure. It supplies null as its OmanFunkcija, and the execute
 * override only delegates to the superclass.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;

public class IspravakZatvorenogRacunaAkcijaExecutor extends KopiranjeRacunaAkcijaExecutor {

	protected String getProcessingMessage() {
		return "Ispravljam...";
	}

	protected String getFailureMessage() {
		return "Ne mogu ispraviti racun.";
	}

	protected OmanFunkcija getFunkcija() {
		return null;
	}

	@Override
	public void execute(OrdermanKonobar konobar,
			OrdermanRacuniController controller, AbstractContext context,
			Akcija akcija, AkcijaExecutorContext akcijaExecutorContext) {
		super.execute(konobar, controller, context, akcija, akcijaExecutorContext);
	}
}
