/*
 * Asks for the target table number on a touchscreen numeric keyboard in a dialog. A valid number
 * closes the dialog and moves the bill through dodajStolu. Bad input shows a message and leaves
 * the dialog open. Cancel only closes the dialog.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.ErrorManagerAwareDialog;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.plaf.touchscreen.NumericKeyboard;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.event.KeyboardListener;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.UserException;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;

/**
 * Premjestanje tekuce narudzbe na drugi stol na kasi: broj stola se upisuje numerickom
 * tipkovnicom, a premjestaj radi DodajStoluFunkcija.dodajStolu.
 */
public class DodajStoluFunkcijaDesktop extends DodajStoluFunkcija {

	public DodajStoluFunkcijaDesktop(String naziv) {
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
		final JFormattedTextField brojStolaField = new JFormattedTextField();
		// The keyboard accepts every commit, so parseBrojStola alone validates the text.
		final NumericKeyboard keyboard = new NumericKeyboard(brojStolaField) {
			@Override
			public boolean validateCommit() {
				return true;
			}
		};
		final JDialog dialog = ErrorManagerAwareDialog.getNewInstance(BUNDLE.getString("title.unosBrojaStola"), true);
		keyboard.addKeyboardListener(new KeyboardListener() {
			@Override
			public void onCommit(CommitEvent e) {
				Integer brojStola = parseBrojStola(keyboard.getTextArea().getText());
				if (null == brojStola) {
					TouchscreenOptionDialog.showMessageDialog(BUNDLE.getString("error.neispravanBrojStola"));
					return;
				}
				// The dialog is closed before the move, so a refused move is shown in a separate
				// error dialog.
				dialog.dispose();
				try {
					// Only the number comes from input; the second BasicStol argument is always 0.
					dodajStolu(controller, new BasicStol(brojStola.intValue(), 0));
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
	 * Broj stola je pozitivan cijeli broj; sve drugo je neispravan unos (null).
	 */
	private static Integer parseBrojStola(String text) {
		try {
			// Input is trimmed first. Examples: "12" gives 12; "0" and "-1" give null; "" and "1a"
			// throw NumberFormatException and give null.
			int broj = Integer.parseInt(null == text ? "" : text.trim());
			return broj > 0 ? Integer.valueOf(broj) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
