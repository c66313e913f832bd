package hr.taltalix.pos.orderman.model;

import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;

/**
 * Bean "akcijaExecutor" koji konteksti dohvacaju: svaku akciju predaje izvrsitelju koji joj
 * pripada.
 */
public class DelegatingAkcijaExecutor extends AbstractAkcijaExecutor {

	@Override
	public void execute(OrdermanKonobar konobar, OrdermanRacuniController controller, AbstractContext context,
			Akcija akcija, AkcijaExecutorContext executorContext) {
		akcija.execute(konobar, controller, context, executorContext);
	}
}
