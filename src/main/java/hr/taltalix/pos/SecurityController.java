/*
 * Signs waiters in through the waiter service for the current till and keeps one RacuniController
 * per signed-in waiter, keyed by waiter id. That map is shared by the synchronized methods. Each
 * login path finds the waiter and then calls getRacuniController, which creates the controller on
 * first use. Sign-off removes controllers and unloads their listeners. The setters must run before
 * any login.
 */
package hr.taltalix.pos;

import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.PrintNarudzbaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.RacuniControllerNew;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prijava konobara lozinkom na kasi (bean "securityController"). Prijavljeni konobar dobiva svoj
 * RacuniController, koji se pri odjavi oslobada.
 */
public class SecurityController implements PosSecurityController {

	private static final Log LOG = LogFactory.getLog(SecurityController.class);

	/**
	 * Keyed by waiter id, in insertion order. A repeated login of the same waiter reuses its
	 * entry.
	 */
	private final Map<Long, RacuniController> prijavljeni = new LinkedHashMap<>();
	private KasaController kasaController;
	private KonobarService konobarService;
	private PrintNarudzbaController printNarudzbaController;
	private AkcijaKase izmjenaPopustaAkcija;

	/**
	 * Aktivni konobar kase s tom lozinkom; nepoznata lozinka baca AuthorizationException.
	 */
	@Override
	public synchronized Konobar login(String lozinka, boolean local) throws AuthorizationException, AlreadyLoggedException {
		Konobar konobar = konobarService.findAktivniByKasaLozinka(kasaController.getKasa(), lozinka);
		if (null == konobar) {
			throw new AuthorizationException();
		}
		LOG.info("Prijava konobara " + konobar.getId() + (local ? " (lokalno)" : " (udaljeno)"));
		// Called only for its side effect: it registers the waiter's controller, or keeps the
		// existing one.
		getRacuniController(konobar);
		return konobar;
	}

	@Override
	public Konobar loginRemote(String lozinka, String password) throws AuthorizationException {
		return login(lozinka, false);
	}

	@Override
	public Konobar loginAsyncBySifra(String sifra, String password) throws NoSubjectException, AuthorizationException,
			AlreadyLoggedException {
		// An unknown or inactive code gives null here, and so AuthorizationException below.
		Konobar konobar = getKonobar(sifra, true);
		if (null == konobar) {
			throw new AuthorizationException();
		}
		getRacuniController(konobar);
		return konobar;
	}

	/**
	 * Konobar kase po sifri; samo aktivni ako je aktivni true.
	 */
	public Konobar getKonobar(String sifra, boolean aktivni) {
		Konobar konobar = konobarService.findByKasaSifra(kasaController.getKasa(), sifra);
		// Inactive waiters are hidden only when aktivni is true. With false, the waiter is
		// returned whatever its state.
		if (null != konobar && aktivni && !konobar.isAktivno()) {
			return null;
		}
		return konobar;
	}

	@Override
	public synchronized void logoff(Konobar konobar) {
		// A waiter who was never signed in, or is already signed off, finds nothing here, so
		// nothing is unloaded or logged.
		RacuniController controller = prijavljeni.remove(konobar.getId());
		if (null != controller) {
			controller.unloadListeners();
			LOG.info("Odjava konobara " + konobar.getId());
		}
	}

	public synchronized void logoffAll() {
		// Loops over a snapshot of the values so that every stored controller unloads its
		// listeners before the map is cleared.
		for (RacuniController controller : new ArrayList<>(prijavljeni.values())) {
			controller.unloadListeners();
		}
		prijavljeni.clear();
	}

	@Override
	public synchronized RacuniController getRacuniController(Konobar konobar) throws IllegalArgumentException {
		if (null == konobar) {
			throw new IllegalArgumentException("konobar == null");
		}
		RacuniController controller = prijavljeni.get(konobar.getId());
		if (null == controller) {
			// Built from the till controller, the print controller and the discount action as the
			// setters left them at this moment.
			controller = new RacuniControllerNew(kasaController, konobar, printNarudzbaController, izmjenaPopustaAkcija);
			prijavljeni.put(konobar.getId(), controller);
		}
		return controller;
	}

	@Override
	public KasaController getKasaController() {
		return kasaController;
	}

	public void setKasaController(KasaController kasaController) {
		this.kasaController = kasaController;
	}

	public void setKonobarService(KonobarService konobarService) {
		this.konobarService = konobarService;
	}

	public void setPrintNarudzbaController(PrintNarudzbaController printNarudzbaController) {
		this.printNarudzbaController = printNarudzbaController;
	}

	public void setIzmjenaPopustaAkcija(AkcijaKase izmjenaPopustaAkcija) {
		this.izmjenaPopustaAkcija = izmjenaPopustaAkcija;
	}
}
