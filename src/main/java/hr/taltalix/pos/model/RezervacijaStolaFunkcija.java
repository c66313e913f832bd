/*
 * Lets a waiter create a new table reservation, or edit an existing one, in a dialog, and saves
 * the confirmed reservation. execute checks the controller and enablement, then gathers the
 * settings: the default duration, the graphical table flag and the touchscreen preference. It
 * builds a RezervacijaStolaPanel from these and shows the panel's dialog. The commit listener
 * closes the dialog and saves through rezervacijaStolaService, while cancel only closes it. The
 * application and both services are injected through setApplicationContext and the setters, and
 * they must be in place before execute runs.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.persistence.RezervacijaStolaService;
import hr.taltalix.pos.data.persistence.StolService;
import hr.taltalix.pos.model.functionarguments.builders.impl.RezervacijaStolaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.RezervacijaStolaFunkcijaArguments;
import hr.taltalix.pos.ui.RezervacijaStolaPanel;

import javax.swing.JDialog;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Nova rezervacija stola ili izmjena rezervacije iz argumenata: RezervacijaStolaPanel uzima
 * podatke (trajanje rezervacije iz parametra REZERVACIJE_STOLA/VRIJEME_TRAJANJA, graficki izbor
 * stola kad je ukljucen), a potvrdjena rezervacija se sprema.
 */
public class RezervacijaStolaFunkcija extends Funkcija<RezervacijaStolaFunkcijaArguments, RezervacijaStolaFunkcijaArgumentsBuilder> implements ApplicationContextAware {

	/** Trajanje rezervacije u minutama kad parametar nije zadan. */
	private static final int DEFAULT_VRIJEME_TRAJANJA = 120;

	/**
	 * Main window holder, used as the dialog owner; looked up in setApplicationContext.
	 */
	private KagApplication application;
	private RezervacijaStolaService rezervacijaStolaService;
	private StolService stolService;

	public RezervacijaStolaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		// Needs a controller that has a waiter and the REZERVACIJE_STOLA parameter switched on;
		// execute repeats this check before doing anything.
		return null != controller && null != controller.getKonobar()
				&& parametriKaseService.isParametarKaseEnabled(ParametarKaseType.REZERVACIJE_STOLA);
	}

	@Override
	public void execute(final RacuniController controller) throws UserException {
		if (null == controller) {
			// A null controller is a programming error, so it fails with IllegalStateException
			// instead of a message for the user.
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// A null reservation, from missing arguments or arguments without one, is passed to the
		// panel as is; a non-null one is the reservation being edited.
		RezervacijaStola rezervacijaForEdit = null == getFunctionArguments() ? null : getFunctionArguments().getRezervacijaStola();
		KasaController kasaController = controller.getKasaController();
		// Duration in minutes; when the parameter gives no integer value, the fallback is
		// DEFAULT_VRIJEME_TRAJANJA, so an unset parameter yields 120.
		Integer predvidjenoVrijeme = parametriKaseService.findByTypeAndKey(ParametarKaseType.REZERVACIJE_STOLA, ParametarKaseKeyType.VRIJEME_TRAJANJA)
				.getIntegerValueOrDefault(DEFAULT_VRIJEME_TRAJANJA);
		boolean grafickiUnosStola = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.GRAFICKI_UNOS_STOLA);
		// Read from the KagApplication class preferences; a missing "touchscreen.present" key
		// counts as true.
		boolean touchscreen = UtilitiesConfiguration.getClassPreferences(KagApplication.class).getBoolean("touchscreen.present", true);

		final RezervacijaStolaPanel panel = new RezervacijaStolaPanel(controller.getKasa(), stolService, rezervacijaForEdit, predvidjenoVrijeme,
				grafickiUnosStola, kasaController.getGraphicTableLayouts(), controller.getKonobar(), touchscreen,
				kasaController.getVrijemeIsteklihRezervacija());
		// application is null until setApplicationContext has run, so calling execute earlier
		// fails here.
		final JDialog dialog = panel.getDialog(application.getPosMainWindow(), BUNDLE.getString("title.rezervacijaStola"), true);
		panel.addCommitCancelListener(new CommitCancelListener<Object>() {
			@Override
			public void onCommit(CommitEvent<Object> e) {
				// The dialog is disposed before saving, so it closes even when the save fails.
				dialog.dispose();
				try {
					rezervacijaStolaService.saveRezervacijaStola(panel.getRezervacijaStola());
				} catch (RuntimeException e1) {
					// Only runtime failures of the save are caught; they are shown in an error
					// dialog instead of escaping the listener.
					TouchscreenOptionDialog.showErrorDialog(e1);
				}
			}

			@Override
			public void onCancel(CancelEvent e) {
				dialog.dispose();
			}
		});
		// The listener is attached before the dialog is shown, so the first commit or cancel
		// already reaches it.
		UtilitiesSwing.centerOnScreen(dialog);
		dialog.setVisible(true);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// The context must hold a bean named "kagApplication" of type KagApplication; otherwise
		// the lookup or the cast throws.
		this.application = (KagApplication) applicationContext.getBean("kagApplication");
	}

	public void setRezervacijaStolaService(RezervacijaStolaService rezervacijaStolaService) {
		this.rezervacijaStolaService = rezervacijaStolaService;
	}

	public void setStolService(StolService stolService) {
		this.stolService = stolService;
	}

	@Override
	protected RezervacijaStolaFunkcijaArgumentsBuilder createBuilderInstance() {
		return RezervacijaStolaFunkcijaArgumentsBuilder.getInstance();
	}
}
