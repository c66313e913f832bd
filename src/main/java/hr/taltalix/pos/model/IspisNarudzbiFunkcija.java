/*
 * Sends the logged-in waiter's pending orders to the order printers through
 * printNarudzbaController, then refreshes the controller's current bill. The function is enabled
 * only with a till that allows entry, a waiter and open-bills mode. The print controller is looked
 * up once, when Spring supplies the context.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.IspisNarudzbiFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.IspisNarudzbiFunkcijaArguments;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Ispisuje narudzbe konobara: printNarudzbaController salje sve njegove jos neispisane stavke na
 * pisace narudzbi (mjesta troska), zatim se tekuci racun kontrolera osvjezava da pokaze poslane
 * stavke.
 */
public class IspisNarudzbiFunkcija extends Funkcija<IspisNarudzbiFunkcijaArguments, IspisNarudzbiFunkcijaArgumentsBuilder> implements ApplicationContextAware {

	private PrintNarudzbaController printNarudzbaController;

	public IspisNarudzbiFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		if (null == controller) {
			return false;
		}
		Kasa kasa = controller.getKasa();
		return null != kasa && kasa.isDozvoljenUnos() && null != controller.getKonobar() && controller.isOtvoreniRacuniMode();
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// A printer failure becomes a UserException carrying the printer's message.
		try {
			printNarudzbaController.print(controller.getKasa(), controller.getKonobar().getId());
		} catch (PrinterException e) {
			throw new UserException(e.getMessage(), e);
		} finally {
			// The refresh runs after both success and failure, and is skipped when no bill is
			// selected.
			if (null != controller.getRacun()) {
				controller.refreshRacun();
			}
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Requires a bean named printNarudzbaController; execute uses the field without a null
		// check.
		this.printNarudzbaController = (PrintNarudzbaController) applicationContext.getBean("printNarudzbaController");
	}

	@Override
	protected IspisNarudzbiFunkcijaArgumentsBuilder createBuilderInstance() {
		return IspisNarudzbiFunkcijaArgumentsBuilder.getInstance();
	}
}
