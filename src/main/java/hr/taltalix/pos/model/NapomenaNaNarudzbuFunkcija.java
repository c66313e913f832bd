/*
 * Sets the note on the controller's current order. After the enabled check, a dialog shows the
 * till's notes and the order's current note. When the dialog reports SUCCESS, spremiNapomenu runs
 * the napomenaProcessor bean with the till, waiter, bill, text and the SPREMANJE_NAPOMENA flag.
 * The controller context is refreshed after every confirmed attempt, whether saving worked or
 * failed.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.NapomenaNaNarudzbuFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NapomenaNaNarudzbuFunkcijaArguments;
import hr.taltalix.pos.ui.PorukaDialog;

import java.awt.event.ActionEvent;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Unos napomene na tekucu narudzbu: dijalog nudi napomene kase i tekucu napomenu narudzbe, a
 * potvrdjeni tekst napomenaProcessor sprema na narudzbu (i medju napomene kase kad je ukljuceno
 * spremanje napomena).
 */
public class NapomenaNaNarudzbuFunkcija extends Funkcija<NapomenaNaNarudzbuFunkcijaArguments, NapomenaNaNarudzbuFunkcijaArgumentsBuilder> implements ApplicationContextAware {

	private static final Log LOG = LogFactory.getLog(NapomenaNaNarudzbuFunkcija.class);

	private ApplicationContext applicationContext;

	public NapomenaNaNarudzbuFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		if (null == controller) {
			return false;
		}
		Racun racun = controller.getRacun();
		// Requires a till that allows entry, open-bills mode and an open bill. racunZakljucan is a
		// Boolean, so only TRUE blocks; null counts as unlocked.
		return controller.getKasa().isDozvoljenUnos()
				&& controller.isOtvoreniRacuniMode()
				&& null != racun
				&& racun.isOtvoren()
				&& !Boolean.TRUE.equals(racun.isRacunZakljucan());
	}

	@Override
	public void execute(final RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		final Racun racun = controller.getRacun();
		// The flag is read once per call and passed both to the dialog and to the processor, so
		// both see the same setting.
		final boolean saveToDatabase = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.SPREMANJE_NAPOMENA);
		// The HashSet copy gives the dialog its own set of the till's notes.
		HashSet<? extends Tekst> napomene = new HashSet<Tekst>(controller.getKasaController().getNapomene());
		// A null note becomes an empty string, so the dialog opens with blank text.
		String staraNapomena = null == racun.getNapomena() ? "" : racun.getNapomena();
		final PorukaDialog dialog = PorukaDialog.getPorukaDialog(BUNDLE.getString("title.napomena"), "title.listaNapomena",
				BUNDLE.getString("title.napomena"), true, staraNapomena, napomene, saveToDatabase);
		// A RuntimeException from saving is logged with its stack trace and rethrown as a
		// UserException with a message key. The finally block refreshes the context on success and
		// on failure.
		dialog.addActionListener((ActionEvent ae) -> {
			if (PorukaDialog.SUCCESS.equals(ae.getActionCommand())) {
				try {
					spremiNapomenu(controller, racun, dialog.getText(), saveToDatabase);
				} catch (RuntimeException e) {
					LOG.warn(e.getMessage(), e);
					throw new UserException(BUNDLE, "message.napomena.nijeMoguceDodati", e);
				} finally {
					controller.refreshContext(true);
				}
			}
		});
		dialog.showDialog();
	}

	/**
	 * Protected so subclasses can change how the note is stored. Every setter runs before finish,
	 * which does the work.
	 */
	protected void spremiNapomenu(RacuniController controller, Racun racun, String napomena, boolean saveToDatabase) {
		NapomenaProcessor napomenaProcessor = (NapomenaProcessor) applicationContext.getBean("napomenaProcessor");
		napomenaProcessor.setKasa(controller.getKasa());
		napomenaProcessor.setKonobar(controller.getKonobar());
		napomenaProcessor.setRacun(racun);
		napomenaProcessor.setNapomena(napomena);
		napomenaProcessor.setSaveTodatabase(saveToDatabase);
		napomenaProcessor.finish();
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	protected NapomenaNaNarudzbuFunkcijaArgumentsBuilder createBuilderInstance() {
		return NapomenaNaNarudzbuFunkcijaArgumentsBuilder.getInstance();
	}
}
