/*
 * Prints an EFT terminal slip as a POS function. execute rejects a null controller, reads the
 * request string, the TerminalEft data and the RacunPrinter from the function arguments, and
 * passes them to print. print loads those values into a shared processor, together with the
 * controller's Kasa, Konobar and authorization-confirmation setting, and then calls finish. The
 * processor is looked up by bean name in setApplicationContext, so Spring must call that before
 * execute runs. Printer and processor failures reach the caller as UserException.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.IspisEftSlipaFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.IspisEftSlipaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.print.RacunPrinter;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class IspisEftSlipaFunkcija
		extends
			Funkcija<IspisEftSlipaFunkcijaArguments, IspisEftSlipaFunkcijaArgumentsBuilder>
		implements
			ApplicationContextAware {
	private ApplicationContext applicationContext;

	protected IspisEftSlipaFunkcija(String naziv,
			ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	/**
	 * Stays null until setApplicationContext runs, so print would throw NullPointerException
	 * before then. One instance is reused, and each print call overwrites the previous call's
	 * settings.
	 */
	private IspisEftSlipaProcessor ispisEftSlipaProcessor;

	@Override
	public boolean isEnabled(RacuniController controller) {
		// The only condition checked is a non-null controller.
		if (null == controller) {
			return false;
		}
		return true;
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			// A null controller is treated as a programming error and is kept apart from the
			// UserException shown to users.
			throw new IllegalStateException();
		}
		// isEnabled repeats the null test, so this branch is taken only if a subclass overrides
		// isEnabled.
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		String request = getFunctionArguments().getRequest();
		TerminalEft data = getFunctionArguments().getData();
		RacunPrinter racunPrinter = getFunctionArguments().getRacunPrinter();
		print(request, data, racunPrinter, controller);
	}

	protected void print(String request, TerminalEft data,
			RacunPrinter racunPrinter, RacuniController controller)
			throws UserException {
		// Every setter must run before finish, because finish works on whatever state the shared
		// processor holds at that moment.
		ispisEftSlipaProcessor.setKasa(controller.getKasa());
		ispisEftSlipaProcessor.setKonobar(controller.getKonobar());
		ispisEftSlipaProcessor.setFromRequest(request);
		ispisEftSlipaProcessor.setRacunPrinter(racunPrinter);
		// The flag is read again on every print, so a changed register setting takes effect on the
		// next slip.
		ispisEftSlipaProcessor.setIspisPotvrdeAutorizacije(controller.getKasaController().isIspisEftPotvrdeAutorizacijeEnabled());
		ispisEftSlipaProcessor.setEftData(data);
		try {
			ispisEftSlipaProcessor.finish();
		} catch (PrinterException | ProcessorException e1) {
			// The cause's message becomes the user-facing text, and the original exception is kept
			// as the cause.
			throw new UserException(e1.getMessage(), e1);
		}
	}

	@Override
	protected IspisEftSlipaFunkcijaArgumentsBuilder createBuilderInstance() {
		return IspisEftSlipaFunkcijaArgumentsBuilder.getInstance();
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
		// getBean throws a BeansException if no bean has this name, and the cast fails if the bean
		// has another type.
		ispisEftSlipaProcessor = (IspisEftSlipaProcessor) applicationContext
				.getBean("ispisEftSlipaProcessor");

	}
}
