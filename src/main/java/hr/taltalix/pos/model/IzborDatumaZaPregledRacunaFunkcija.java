/*
 * execute opens a date chooser starting at the controller's current date. Commit closes the dialog
 * and passes the chosen date to postaviDatum, while cancel only closes it. postaviDatum stores the
 * date and calls the setter of whichever closed, storno or ponisteni mode is active, which reloads
 * that list. application must be set through setApplication before execute runs.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.DateChooser;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;

import java.util.Date;

import javax.swing.JDialog;

/**
 * Izbor datuma za pregled zatvorenih, storniranih ili ponistenih racuna: tipka blagajne u
 * zaglavlju racuna je pokrece kad nisu prikazani otvoreni racuni. Popis racuna kontrolera ucitava
 * se ponovo za odabrani datum.
 */
public class IzborDatumaZaPregledRacunaFunkcija extends Funkcija {

	private KagApplication application;

	public IzborDatumaZaPregledRacunaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		// Disabled in open racuni mode; postaviDatum below also has no branch for that mode.
		return null != controller && !controller.isOtvoreniRacuniMode();
	}

	@Override
	public void execute(final RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		final DateChooser dateChooser = application.getPosUIManager().createDateChooser(controller.getDatum());
		final JDialog dialog = dateChooser.getDialog(BUNDLE.getString("title.datumPregledaRacuna"), true);
		dateChooser.addCommitCancelListener(new CommitCancelListener() {
			@Override
			public void onCommit(CommitEvent e) {
				// The dialog is disposed before the list is reloaded, so it is gone by the time
				// the new list is built.
				dialog.dispose();
				postaviDatum(controller, dateChooser.getDate().getTime());
			}

			@Override
			public void onCancel(CancelEvent e) {
				dialog.dispose();
			}
		});
		// Centred before setVisible so it first appears in its final position.
		UtilitiesSwing.centerOnScreen(dialog);
		dialog.setVisible(true);
	}

	/**
	 * Postavlja datum pregleda i ponovo ucitava racune trenutnog nacina prikaza za taj datum.
	 */
	protected void postaviDatum(RacuniController controller, Date datum) {
		controller.setDatum(datum);
		// Re-entering the current mode is what triggers the reload; with no mode matched only the
		// date changes.
		if (controller.isZatvoreniRacuniMode()) {
			controller.setZatvoreniRacuniMode();
		} else if (controller.isStorniraniRacuniMode()) {
			controller.setStorniraniRacuniMode();
		} else if (controller.isPonisteniRacuniMode()) {
			controller.setPonisteniRacuniMode();
		}
	}

	public void setApplication(KagApplication application) {
		this.application = application;
	}
}
