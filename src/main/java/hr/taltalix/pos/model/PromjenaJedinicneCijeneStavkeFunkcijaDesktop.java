/*
 * Asks for a new unit price of the selected item on a numeric keyboard in a dialog. Committing
 * parses the text with parseCijena. Invalid text shows an error and keeps the dialog open. Valid
 * text closes the dialog and passes the captured bill and item to promjenaJedinicneCijene.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.ErrorManagerAwareDialog;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.plaf.touchscreen.NumericKeyboard;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.event.KeyboardListener;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;

import java.math.BigDecimal;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;

/**
 * Promjena jedinicne cijene odabrane stavke na kasi: nova cijena se upisuje numerickom
 * tipkovnicom (decimalni zarez ili tocka), a mijenja je
 * PromjenaJedinicneCijeneStavkeFunkcija.promjenaJedinicneCijene.
 */
public class PromjenaJedinicneCijeneStavkeFunkcijaDesktop extends PromjenaJedinicneCijeneStavkeFunkcija {

	public PromjenaJedinicneCijeneStavkeFunkcijaDesktop(String naziv) {
		super(naziv);
	}

	@Override
	public void execute(final RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// The bill and item are captured now, so the commit acts on the ones that were selected
		// when the dialog opened.
		final Racun racun = controller.getRacun();
		final Stavka stavka = controller.getStavka();
		final JFormattedTextField cijenaField = new JFormattedTextField();
		final NumericKeyboard keyboard = new NumericKeyboard(cijenaField) {
			@Override
			public boolean validateCommit() {
				// The keyboard accepts any text, and validation happens in onCommit through
				// parseCijena.
				return true;
			}
		};
		final JDialog dialog = ErrorManagerAwareDialog.getNewInstance(BUNDLE.getString("title.promjenaCijene"), true);
		keyboard.addKeyboardListener(new KeyboardListener() {
			@Override
			public void onCommit(CommitEvent e) {
				BigDecimal cijena = parseCijena(keyboard.getTextArea().getText());
				if (null == cijena) {
					TouchscreenOptionDialog.showMessageDialog(BUNDLE.getString("error.neispravnaCijena"));
					return;
				}
				// The dialog closes before the change is made, so an error from the change is
				// shown after the keyboard is gone. For example, "-5" parses to -5, is rejected as
				// negative and is shown by showErrorDialog.
				dialog.dispose();
				try {
					promjenaJedinicneCijene(controller.getKasa(), controller.getKonobar(), racun, stavka, cijena);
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
		// The size is set after pack, so 550 by 550 overrides the packed size.
		UtilitiesSwing.safeSetSize(dialog, 550, 550);
		UtilitiesSwing.centerOnScreen(dialog);
		dialog.setVisible(true);
	}

	/**
	 * Npr. "12,50" i "12.50" daju 12.50; prazan ili neispravan unos daje null.
	 */
	private static BigDecimal parseCijena(String text) {
		// Text made only of spaces counts as empty.
		if (null == text || text.trim().isEmpty()) {
			return null;
		}
		try {
			return new BigDecimal(text.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
