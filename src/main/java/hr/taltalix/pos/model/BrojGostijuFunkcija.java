/*
 * Asks for the guest count on a touchscreen numeric keyboard in a dialog and writes it to the
 * controller's current bill. execute builds the dialog. The commit listener parses the typed text
 * and keeps the dialog open on bad input; otherwise it closes the dialog and calls
 * postaviBrojGostiju. That method saves the bill through the saveRacunProcessor bean, taken from
 * the Spring context that setApplicationContext stores, and then refreshes the controller.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.ErrorManagerAwareDialog;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.plaf.touchscreen.NumericKeyboard;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.event.KeyboardListener;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.BrojGostijuFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.BrojGostijuFunkcijaArguments;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Unos broja gostiju tekuce narudzbe numerickom tipkovnicom; broj se sprema na narudzbu
 * (saveRacunProcessor). Pokrecu je tipka broja gostiju u zaglavlju racuna, nova narudzba kad je
 * unos broja gostiju obavezan i prihvat narudzbe gosta.
 */
public class BrojGostijuFunkcija extends Funkcija<BrojGostijuFunkcijaArguments, BrojGostijuFunkcijaArgumentsBuilder> implements ApplicationContextAware {

	private ApplicationContext applicationContext;

	public BrojGostijuFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		if (null == controller) {
			return false;
		}
		Racun racun = controller.getRacun();
		// Enabled only when the till allows entry, the controller is in open-bills mode, and the
		// current bill exists and is open.
		return controller.getKasa().isDozvoljenUnos() && controller.isOtvoreniRacuniMode() && null != racun && racun.isOtvoren();
	}

	@Override
	public void execute(final RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// The keyboard accepts every commit, so all text reaches onCommit and parseBrojGostiju
		// alone decides what is valid.
		final NumericKeyboard keyboard = new NumericKeyboard(new JFormattedTextField()) {
			@Override
			public boolean validateCommit() {
				return true;
			}
		};
		final JDialog dialog = ErrorManagerAwareDialog.getNewInstance(BUNDLE.getString("title.unosBrojaGostiju"), true);
		keyboard.addKeyboardListener(new KeyboardListener() {
			@Override
			public void onCommit(CommitEvent e) {
				Integer brojGostiju = parseBrojGostiju(keyboard.getTextArea().getText());
				// On bad input only a message is shown and the dialog stays open for another try.
				if (null == brojGostiju) {
					TouchscreenOptionDialog.showMessageDialog(BUNDLE.getString("error.neispravanBrojGostiju"));
					return;
				}
				// The dialog closes before saving, so a failed save is reported in a separate
				// error dialog rather than leaving the keyboard open.
				dialog.dispose();
				try {
					postaviBrojGostiju(controller, brojGostiju);
				} catch (RuntimeException e1) {
					TouchscreenOptionDialog.showErrorDialog(e1);
				}
			}

			@Override
			public void onCancel(CancelEvent e) {
				dialog.dispose();
			}
		});
		dialog.getContentPane().add(keyboard);
		dialog.pack();
		UtilitiesSwing.safeSetSize(dialog, 550, 550);
		UtilitiesSwing.centerOnScreen(dialog);
		dialog.setVisible(true);
	}

	/**
	 * Sprema broj gostiju na tekucu narudzbu i osvjezava je u kontroleru.
	 */
	protected void postaviBrojGostiju(RacuniController controller, int brojGostiju) throws UserException {
		Racun racun = controller.getRacun();
		racun.setBrojGostiju(brojGostiju);
		// A bean is fetched on each call and given the till, the waiter and the bill before finish
		// performs the save.
		SaveRacunProcessor processor = (SaveRacunProcessor) applicationContext.getBean("saveRacunProcessor");
		processor.setKasa(controller.getKasa());
		processor.setKonobar(controller.getKonobar());
		processor.setRacun(racun);
		processor.finish();
		// The refresh lets the controller pick up the saved count.
		controller.refreshContext(true);
	}

	/**
	 * Broj gostiju je pozitivan cijeli broj; sve drugo je neispravan unos (null).
	 */
	private static Integer parseBrojGostiju(String text) {
		try {
			// Input is trimmed first. Examples: " 4 " gives 4; "0" or "-2" give null; "", "abc"
			// and "99999999999" (beyond int range) throw NumberFormatException and give null.
			int broj = Integer.parseInt(null == text ? "" : text.trim());
			return broj > 0 ? Integer.valueOf(broj) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	protected BrojGostijuFunkcijaArgumentsBuilder createBuilderInstance() {
		return BrojGostijuFunkcijaArgumentsBuilder.getInstance();
	}
}
