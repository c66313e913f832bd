/*
 * Runs the hand-over on a desktop till. execute checks the controller and isEnabled, then asks for
 * the receiving waiter's code in a password keyboard dialog. It hands over the current bill from
 * the logged-in waiter and then refreshes the controller context.
 */
package hr.taltalix.pos.model;

import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.data.UserException;

import javax.swing.JPasswordField;

/**
 * Predaja tekuceg racuna drugom konobaru na kasi: konobar koji preuzima upisuje svoju sifru na
 * tipkovnici, a predaju radi PrijenosRacunaNaDrugogKonobaraFunkcija.prebaciRacunNaKonobara.
 */
public class PrijenosRacunaNaDrugogKonobaraFunkcijaDesktop extends PrijenosRacunaNaDrugogKonobaraFunkcija {

	public PrijenosRacunaNaDrugogKonobaraFunkcijaDesktop(String naziv) {
		super(naziv);
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		JPasswordField sifraField = new JPasswordField();
		// Cancelling the dialog returns quietly, with no error and no refresh.
		if (!UtilitiesInput.showPasswordKeyboard(sifraField, BUNDLE.getString("title.sifraKonobara"))) {
			return;
		}
		prebaciRacunNaKonobara(controller, controller.getKonobar(), new String(sifraField.getPassword()), controller.getRacun());
		// The refresh runs only after a successful transfer. A UserException from the transfer
		// skips it.
		controller.refreshContext(true);
	}
}
