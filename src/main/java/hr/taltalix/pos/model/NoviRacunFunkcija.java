/*
 * Opens a new bill for the controller's waiter. The table comes from the arguments, or else from
 * the controller's table filter. Unless the arguments say to skip it, a table with a reservation
 * running right now is refused. The guest count comes from the typed arguments, or from Orderman's
 * positional arguments when there are no typed ones. The addRacunProcessor bean builds the bill
 * with the current or default price list, and the result becomes the controller's current bill.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.data.StatusRezervacijeStola;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.persistence.RezervacijaStolaService;
import hr.taltalix.pos.model.functionarguments.builders.impl.NoviRacunFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NoviRacunFunkcijaArguments;
import hr.taltalix.pos.orderman.funkcije.OmanFunctionArguments;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Otvara novi racun (narudzbu) konobara na kasi: addRacunProcessor izradjuje racun s tekucim
 * cjenikom kontrolera, stolom iz argumenata (inace stolom filtera kontrolera) i brojem gostiju, a
 * novi racun postaje tekuci racun kontrolera. Stol s rezervacijom koja je u tijeku odbija se,
 * osim kad argumenti traze da se rezervacije ne provjeravaju.
 */
public class NoviRacunFunkcija extends Funkcija<NoviRacunFunkcijaArguments, NoviRacunFunkcijaArgumentsBuilder> implements ApplicationContextAware {

	private static final Log LOG = LogFactory.getLog(NoviRacunFunkcija.class);

	private ApplicationContext applicationContext;
	/**
	 * Must be injected before isEnabled is called, because isEnabled reads its name for the
	 * permission check.
	 */
	private AkcijaKase izradaRacunaAkcija;
	private RezervacijaStolaService rezervacijaStolaService;

	public NoviRacunFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		if (null == controller) {
			return false;
		}
		Kasa kasa = controller.getKasa();
		// isDozvoljenRad returns a Boolean, and only TRUE allows work; null counts as not allowed.
		return null != kasa
				&& kasa.isDozvoljenUnos()
				&& Boolean.TRUE.equals(controller.isDozvoljenRad())
				&& controller.isOtvoreniRacuniMode()
				&& controller.findCanDo(izradaRacunaAkcija.getName())
				&& null != getCjenik(controller)
				&& canKonobarOpenNewRacun(controller.getKasaController(), controller.getKonobar());
	}

	/**
	 * Kasa koja zabranjuje rad s otvorenim racunima dopusta novi racun samo konobaru bez otvorenih
	 * racuna.
	 */
	private boolean canKonobarOpenNewRacun(KasaController kasaController, Konobar konobar) {
		if (!kasaController.getKasa().isZabranjenRadSOtvorenimRacunima()) {
			return true;
		}
		// For example, a waiter with 2 open bills on such a till gets false, so the function is
		// disabled for them.
		return kasaController.countOtvoreniRacuni(konobar) == 0;
	}

	private Cjenik getCjenik(RacuniController controller) {
		Cjenik cjenik = controller.getCjenik();
		return null == cjenik ? controller.getDefaultCjenik() : cjenik;
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// Null for Orderman calls, whose arguments are positional.
		NoviRacunFunkcijaArguments arguments = getNoviRacunArguments();
		BasicStol stol = null == arguments ? null : arguments.getBasicStol();
		if (null == stol) {
			// The filter may be null too. The bill then has no table, and the reservation check is
			// skipped.
			stol = controller.getStolFilter();
		}
		boolean ignoreTableReservationCheck = null != arguments && arguments.isIgnoreTableReservationCheck();
		if (null != stol && !ignoreTableReservationCheck && isStolRezerviran(controller.getKasa(), stol)) {
			throw new UserException(BUNDLE, "error.stolRezerviran");
		}
		// Typed arguments with no guest count give null here, which becomes 0 guests below.
		Integer brojGostiju = null == arguments ? getOmanBrojGostiju() : arguments.getBrojGostiju();

		AddRacunProcessor processor = (AddRacunProcessor) applicationContext.getBean("addRacunProcessor");
		try {
			processor.setKasa(controller.getKasa());
			processor.setKonobar(controller.getKonobar());
			processor.setCjenik(getCjenik(controller));
			processor.setBasicStol(stol);
			processor.setBrojGostiju(null == brojGostiju ? 0 : brojGostiju.intValue());
			processor.finish();
		} catch (ProcessorException e) {
			// A processor failure surfaces with the processor's message, and the controller's
			// current bill stays unchanged.
			throw new UserException(e.getMessage(), e);
		}
		LOG.info("Novi racun " + processor.getRacun().getId() + ", konobar " + controller.getKonobar().getId());
		controller.setRacun(processor.getRacun(), true);
	}

	/**
	 * Argumenti kase i udaljenog posluzitelja; Orderman salje pozicijske argumente (null ovdje).
	 */
	private NoviRacunFunkcijaArguments getNoviRacunArguments() {
		// The cast reads the arguments as a plain Object, so positional Orderman arguments can be
		// tested with instanceof instead of failing a cast.
		Object arguments = ((Funkcija<?, ?>) this).getFunctionArguments();
		return arguments instanceof NoviRacunFunkcijaArguments ? (NoviRacunFunkcijaArguments) arguments : null;
	}

	/**
	 * Orderman (OrdermanRacuniController.createRacun) salje [konobar, broj gostiju]; stol je tada
	 * filter stola kontrolera.
	 */
	private Integer getOmanBrojGostiju() {
		Object[] omanArguments = OmanFunctionArguments.argumentsOf(this);
		// For example, [konobar, 4] gives 4, while [konobar] or a non-Integer second element gives
		// null, which means 0 guests.
		return omanArguments.length > 1 && omanArguments[1] instanceof Integer ? (Integer) omanArguments[1] : null;
	}

	/**
	 * Stol je rezerviran kad na njemu postoji neodradjena rezervacija danasnjeg dana ciji interval
	 * obuhvaca trenutno vrijeme.
	 */
	private boolean isStolRezerviran(Kasa kasa, BasicStol stol) {
		// Searches from midnight today to midnight tomorrow. For example, at 14:30 the range is
		// 00:00 today to 00:00 the next day.
		Date sada = new Date();
		Calendar od = Calendar.getInstance();
		od.setTime(sada);
		od.set(Calendar.HOUR_OF_DAY, 0);
		od.set(Calendar.MINUTE, 0);
		od.set(Calendar.SECOND, 0);
		od.set(Calendar.MILLISECOND, 0);
		Calendar doDana = (Calendar) od.clone();
		doDana.add(Calendar.DAY_OF_MONTH, 1);
		for (RezervacijaStola rezervacija : rezervacijaStolaService.findAllByRangeAndStatus(kasa, od.getTime(), doDana.getTime(), StatusRezervacijeStola.NEODRADJENO)) {
			// Reservations without a table number, or for another table, are skipped.
			if (null == rezervacija.getBrojStola() || rezervacija.getBrojStola().intValue() != stol.getBroj()) {
				continue;
			}
			Date rezervacijaOd = rezervacija.getDatumIvrijemeOd();
			Date rezervacijaDo = rezervacija.getDatumIvrijemeDo();
			// Both bounds are inclusive, and a missing end is open. For example, a 19:00–21:00
			// reservation blocks the table at exactly 21:00. A reservation without a start never
			// blocks.
			if (null != rezervacijaOd && !sada.before(rezervacijaOd) && (null == rezervacijaDo || !sada.after(rezervacijaDo))) {
				return true;
			}
		}
		return false;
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
	protected NoviRacunFunkcijaArgumentsBuilder createBuilderInstance() {
		return NoviRacunFunkcijaArgumentsBuilder.getInstance();
	}
}
