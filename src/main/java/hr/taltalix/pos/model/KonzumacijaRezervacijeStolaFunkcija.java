/*
 * Turns a table reservation into an order. When the arguments carry no reservation, it opens the
 * reservations overview dialog and returns, and the overview starts this function again with a
 * chosen reservation. With a reservation, it rejects reservations that are not NEODRADJENO and
 * tables that still have open bills. It then builds the bill through the addRacunProcessor bean
 * with the reservation's table, guest count and id. After that it marks the reservation
 * KONZUMIRANO, saves it, and makes the new bill the controller's current bill in open-bills mode.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.data.StatusRezervacijeStola;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.persistence.RezervacijaStolaService;
import hr.taltalix.pos.model.functionarguments.builders.impl.KonzumacijaRezervacijeStolaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.KonzumacijaRezervacijeStolaFunkcijaArguments;
import hr.taltalix.pos.ui.PregledRezervacijaStolaPanel;

import java.util.ArrayList;

import javax.swing.JDialog;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Konzumacija rezervacije stola: na rezerviranom stolu otvara se nova narudzba vezana uz
 * rezervaciju (broj gostiju = broj osoba rezervacije), a rezervacija postaje konzumirana. Stol s
 * otvorenim racunima odbija se, osim kad argumenti traze da se stol ne provjerava. Bez
 * rezervacije u argumentima (tipka menija) otvara pregled rezervacija stolova.
 */
public class KonzumacijaRezervacijeStolaFunkcija extends Funkcija<KonzumacijaRezervacijeStolaFunkcijaArguments, KonzumacijaRezervacijeStolaFunkcijaArgumentsBuilder> implements ApplicationContextAware {

	/**
	 * Used to look up the addRacunProcessor bean by name each time a reservation is consumed.
	 */
	private ApplicationContext applicationContext;
	/**
	 * Must be injected before isEnabled is called, because isEnabled reads its name for the
	 * permission check.
	 */
	private AkcijaKase izradaRacunaAkcija;
	private RezervacijaStolaService rezervacijaStolaService;

	public KonzumacijaRezervacijeStolaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		if (null == controller) {
			return false;
		}
		Kasa kasa = controller.getKasa();
		// The function needs all of these: a till that allows entry, a logged-in waiter,
		// permission for the bill-creation action, and a price list, either current or default.
		return null != kasa
				&& kasa.isDozvoljenUnos()
				&& null != controller.getKonobar()
				&& controller.findCanDo(izradaRacunaAkcija.getName())
				&& null != getCjenik(controller);
	}

	/**
	 * Falls back to the default price list, so isEnabled and execute judge and use the same price
	 * list.
	 */
	private Cjenik getCjenik(RacuniController controller) {
		Cjenik cjenik = controller.getCjenik();
		return null == cjenik ? controller.getDefaultCjenik() : cjenik;
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		// The arguments are read before the enabled check. Null arguments and a null reservation
		// both mean the menu-button path.
		KonzumacijaRezervacijeStolaFunkcijaArguments arguments = getFunctionArguments();
		RezervacijaStola rezervacija = null == arguments ? null : arguments.getReservation();
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		if (null == rezervacija) {
			// tipka menija: rezervacija se bira u pregledu rezervacija, ciji ovu funkciju
			// (kreiranje narudzbe) i izmjenu rezervacija pokrecu s odabranom rezervacijom
			prikaziPregledRezervacija(controller);
			return;
		}
		// Only unconsumed reservations pass. A reservation already KONZUMIRANO is rejected here,
		// so it cannot open a second order.
		if (StatusRezervacijeStola.NEODRADJENO != rezervacija.getStatus()) {
			throw new UserException(BUNDLE, "error.rezervacijaNijeNeodradjena");
		}
		// A reservation without a table number gives a null table. That skips the busy-table check
		// and opens the bill without a table.
		BasicStol stol = null == rezervacija.getBrojStola() ? null : new BasicStol(rezervacija.getBrojStola().intValue(), 0);
		// The arguments are non-null here, since the reservation came from them.
		if (null != stol && !arguments.isIgnoreTableCheck() && !controller.getKasaController().isOtvoreniRacuniEmpty(stol)) {
			throw new UserException(BUNDLE, "error.stolZauzet");
		}

		AddRacunProcessor processor = (AddRacunProcessor) applicationContext.getBean("addRacunProcessor");
		try {
			processor.setKasa(controller.getKasa());
			processor.setKonobar(controller.getKonobar());
			processor.setCjenik(getCjenik(controller));
			processor.setBasicStol(stol);
			// A missing person count becomes 0 guests.
			processor.setBrojGostiju(null == rezervacija.getBrojOsoba() ? 0 : rezervacija.getBrojOsoba().intValue());
			processor.setIdRezervacijeStola(rezervacija.getId());
			processor.finish();
		} catch (ProcessorException e) {
			// A processor failure surfaces with the processor's own message, and the reservation
			// keeps its status.
			throw new UserException(e.getMessage(), e);
		}
		Racun racun = processor.getRacun();

		// The status changes only after the bill exists. If the processor fails, the reservation
		// stays NEODRADJENO and can be consumed again.
		rezervacija.setStatus(StatusRezervacijeStola.KONZUMIRANO);
		try {
			rezervacijaStolaService.saveRezervacijaStola(rezervacija);
		} catch (RuntimeException e) {
			throw new UserException(e.getMessage(), e);
		}
		// Switches to open-bills mode first, so the new bill is shown among the open bills when it
		// becomes current.
		if (!controller.isOtvoreniRacuniMode()) {
			controller.setOtvoreniRacuniMode();
		}
		controller.setRacun(racun, true);
	}

	private void prikaziPregledRezervacija(RacuniController controller) {
		PregledRezervacijaStolaPanel panel = new PregledRezervacijaStolaPanel(controller.getKasa(), rezervacijaStolaService,
				controller, controller.getKasaController().getVrijemeIsteklihRezervacija(), new ArrayList<RezervacijaStola>());
		final JDialog dialog = panel.getDialog(BUNDLE.getString("title.rezervacijaStola"), true);
		// Commit and cancel both only close the dialog; any order is created from inside the
		// panel.
		panel.addCommitCancelListener(new CommitCancelListener<Object>() {
			@Override
			public void onCommit(CommitEvent<Object> e) {
				dialog.dispose();
			}

			@Override
			public void onCancel(CancelEvent e) {
				dialog.dispose();
			}
		});
		UtilitiesSwing.centerOnScreen(dialog);
		dialog.setVisible(true);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setIzradaRacunaAkcija(AkcijaKase izradaRacunaAkcija) {
		this.izradaRacunaAkcija = izradaRacunaAkcija;
	}

	public void setRezervacijaStolaService(RezervacijaStolaService rezervacijaStolaService) {
		this.rezervacijaStolaService = rezervacijaStolaService;
	}

	@Override
	protected KonzumacijaRezervacijeStolaFunkcijaArgumentsBuilder createBuilderInstance() {
		return KonzumacijaRezervacijeStolaFunkcijaArgumentsBuilder.getInstance();
	}
}
