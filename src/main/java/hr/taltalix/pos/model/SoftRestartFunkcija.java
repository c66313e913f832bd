/*
 * Resets the running application on behalf of the current waiter. execute checks the controller
 * and enablement, then passes the waiter's data to KagApplication.reset. The application is taken
 * from the Spring context in setApplicationContext, which must run before execute.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.SoftRestartFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.SoftRestartFunkcijaArguments;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Brzi restart aplikacije (npr. nakon otvaranja blagajne): KagApplication.reset odjavljuje sve
 * korisnike, zatvara kartice, osvjezava kasu i biljezi restart na konobara koji ga je pokrenuo.
 */
public class SoftRestartFunkcija extends Funkcija<SoftRestartFunkcijaArguments, SoftRestartFunkcijaArgumentsBuilder> implements ApplicationContextAware {

	private KagApplication application;

	public SoftRestartFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		// Only a controller with a waiter is required, because reset is given that waiter's data.
		return null != controller && null != controller.getKonobar();
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			// A null controller is a programming error, reported as IllegalStateException rather
			// than a user message.
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// application is null until setApplicationContext has run.
		application.reset(controller.getKonobar().getKonobarPodaci());
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Requires a bean named "kagApplication" of type KagApplication; otherwise the lookup or
		// the cast throws.
		this.application = (KagApplication) applicationContext.getBean("kagApplication");
	}

	@Override
	protected SoftRestartFunkcijaArgumentsBuilder createBuilderInstance() {
		return SoftRestartFunkcijaArgumentsBuilder.getInstance();
	}
}
