/*
 * Keeps the remote waiter sessions of one till and serves them through the till's
 * PosSecurityController. login checks the till code and reuses a session already stored under the
 * same encoded credentials. Otherwise it logs the waiter in remotely and stores a new
 * PrijavljeniKonobar under that encoded header. getRemoteKonobar decodes a request's header,
 * re-encodes it and looks it up, falling back to a not-logged-in placeholder. loginAsync builds a
 * session for the till's async waiter that is never stored, so neither lookup nor logout sees it.
 * logout drops a session's map entries and logs its waiter off.
 */
package hr.taltalix.pos.remote;

import hr.taltalix.pos.AlreadyLoggedException;
import hr.taltalix.pos.AuthorizationException;
import hr.taltalix.pos.NoSubjectException;
import hr.taltalix.pos.PosSecurityController;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.builders.impl.NaplataFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.postfunctionarguments.FunctionArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.funkcije.print.PosTRacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.basic.BasicAuthFactory;
import hr.taltalix.pos.remote.requesthandlers.basic.BasicAuthFactoryImpl;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prijava udaljenih uredjaja na kasu zadane sifre preko sigurnosnog kontrolera kase. Prijavljeni
 * konobari pamte se po Authorization vrijednosti (Base64 od "sifraKase:lozinka") koju su dobili
 * pri prijavi. Funkcije udaljenog konobara izvrsavaju se na njegovom RacuniControlleru kao
 * udaljene ("POST") varijante funkcija.
 */
public class RASSecurityController implements RemoteSecurityController {

	private static final Log LOG = LogFactory.getLog(RASSecurityController.class);

	/**
	 * Vrsta sucelja pod kojom su registrirane udaljene varijante funkcija.
	 */
	static final String GUI_TYPE = "POST";

	/**
	 * Name under which getBeltPrinter asks the till's KasaController for the belt printer.
	 */
	private static final String BELT_PRINTER = "posTRacunPrinter";

	private final String sifraKase;
	private final PosSecurityController posSecurityController;
	/**
	 * Used both to build the storage key in login and to rebuild it in getRemoteKonobar, so the
	 * two produce the same string for the same code and password.
	 */
	private final BasicAuthFactory authFactory = new BasicAuthFactoryImpl();
	/**
	 * Sessions keyed by the encoded Authorization value. Entries are added only by login and
	 * removed only by logout.
	 */
	private final Map<String, PrijavljeniKonobar> prijavljeni = new ConcurrentHashMap<String, PrijavljeniKonobar>();

	public RASSecurityController(String sifraKase, PosSecurityController posSecurityController) {
		this.sifraKase = sifraKase;
		this.posSecurityController = posSecurityController;
	}

	@Override
	public boolean isOpera() {
		KasaController kasaController = posSecurityController.getKasaController();
		// A till without a KasaController counts as not running with Opera.
		return null != kasaController && kasaController.isOpera();
	}

	@Override
	public RemoteKonobar getRemoteKonobar(String basicAuthHeader) {
		String[] credentials = authFactory.decodeAuthHeader(basicAuthHeader);
		if (null != credentials) {
			// Decoding and re-encoding yields the key in the same form login stored it, whichever
			// form of the header the device sent.
			PrijavljeniKonobar konobar = prijavljeni.get(authFactory.createAuthHeader(credentials[0], credentials[1]));
			if (null != konobar) {
				return konobar;
			}
		}
		// A fresh placeholder with no waiter and no controller is returned instead of null. Its
		// getRemoteRacuniController throws 401.
		return new PrijavljeniKonobar(null, null, false);
	}

	@Override
	public RemoteKonobar login(String sifraKase, String lozinka) throws RequestProcessingException {
		if (!this.sifraKase.equals(sifraKase)) {
			throw new RequestProcessingException(400, "Nepoznata kasa: " + sifraKase);
		}
		// With the same till code and password, a second login finds this key and returns the
		// stored session without calling the till's login again.
		String kljuc = authFactory.createAuthHeader(sifraKase, lozinka);
		PrijavljeniKonobar postojeci = prijavljeni.get(kljuc);
		if (null != postojeci) {
			return postojeci;
		}
		Konobar konobar;
		try {
			konobar = posSecurityController.loginRemote(lozinka, lozinka);
		} catch (AuthorizationException e) {
			throw new RequestProcessingException(401, "Neispravna lozinka", e);
		} catch (AlreadyLoggedException e) {
			throw new RequestProcessingException(401, "Konobar je vec prijavljen", e);
		}
		// A null waiter from the till is treated like a wrong password.
		if (null == konobar) {
			throw new RequestProcessingException(401, "Neispravna lozinka");
		}
		PrijavljeniKonobar remoteKonobar = new PrijavljeniKonobar(konobar, posSecurityController.getRacuniController(konobar), true);
		// Only after a successful till login is the session stored, so failed attempts leave the
		// map unchanged.
		prijavljeni.put(kljuc, remoteKonobar);
		LOG.info("Udaljena prijava konobara " + konobar.getId());
		return remoteKonobar;
	}

	@Override
	public RemoteKonobar loginAsync(String sifraKonobara) throws RequestProcessingException {
		Konobar konobar;
		try {
			konobar = posSecurityController.loginAsyncBySifra(sifraKonobara, null);
		} catch (AuthorizationException | NoSubjectException | AlreadyLoggedException e) {
			throw new RequestProcessingException(401, "Asinkroni konobar nije dostupan", e);
		}
		if (null == konobar) {
			throw new RequestProcessingException(401, "Asinkroni konobar nije dostupan");
		}
		// The result is not put into prijavljeni, so getRemoteKonobar never returns it and logout
		// finds no entry for it.
		return new PrijavljeniKonobar(konobar, posSecurityController.getRacuniController(konobar), true);
	}

	@Override
	public void logout(RemoteKonobar remoteKonobar) {
		List<String> kljucevi = new ArrayList<String>();
		for (Map.Entry<String, PrijavljeniKonobar> entry : prijavljeni.entrySet()) {
			// Sessions are matched by identity, so a placeholder or an async session matches
			// nothing and logout does nothing for it.
			if (entry.getValue() == remoteKonobar) {
				kljucevi.add(entry.getKey());
			}
		}
		for (String kljuc : kljucevi) {
			// Keys are collected first and removed afterwards. logoff is called once for each
			// removed entry that carries a waiter.
			PrijavljeniKonobar konobar = prijavljeni.remove(kljuc);
			if (null != konobar && null != konobar.konobar) {
				posSecurityController.logoff(konobar.konobar);
			}
		}
	}

	@Override
	public void logoutAll() {
		// Iterates over a copy of the values, because each logout removes entries from the live
		// map.
		for (PrijavljeniKonobar konobar : new ArrayList<PrijavljeniKonobar>(prijavljeni.values())) {
			logout(konobar);
		}
	}

	/**
	 * Konobar jednog udaljenog uredjaja; neprijavljeni nema konobara ni RacuniController.
	 */
	private class PrijavljeniKonobar implements RemoteKonobar {

		/**
		 * Null for the placeholder built by getRemoteKonobar. For the other sessions, the waiter
		 * returned by the till login.
		 */
		private final Konobar konobar;
		private final RacuniController racuniController;
		private final boolean loggedIn;

		PrijavljeniKonobar(Konobar konobar, RacuniController racuniController, boolean loggedIn) {
			this.konobar = konobar;
			this.racuniController = racuniController;
			this.loggedIn = loggedIn;
		}

		@Override
		public RemoteRacuniController getRemoteRacuniController() {
			// Lets only logged-in sessions reach the RacuniController.
			if (!loggedIn) {
				throw new RequestProcessingException(401, "Konobar nije prijavljen");
			}
			// Each call returns a new wrapper around the same controller.
			return () -> racuniController;
		}

		@Override
		public KasaController getKasaController() {
			return posSecurityController.getKasaController();
		}

		@Override
		public Konobar getKonobar() {
			return konobar;
		}

		@Override
		public boolean isLoggedIn() {
			return loggedIn;
		}

		@Override
		public String getAndroidDevId() {
			return null;
		}

		/**
		 * Printer racuna kase; nosi kasu za koju ispisuje (slip odbijene kartice je cita s njega).
		 */
		@Override
		public RacunPrinter getSelectedPrinter() {
			RacunPrinter printer = getKasaController().getDefaultRacunPrinter();
			if (null != printer) {
				printer.setKasa(getKasaController().getKasa());
			}
			return printer;
		}

		@Override
		public PosTRacunPrinter getBeltPrinter() {
			// A printer under that name that is not a PosTRacunPrinter causes a
			// ClassCastException. A missing one gives null.
			return (PosTRacunPrinter) getKasaController().getRacunPrinterByName(BELT_PRINTER);
		}

		@Override
		public Collection<ArtikalCjenika> getArtikliCjenika(Long idCjenika) {
			return getKasaController().getArtikliCjenika(idCjenika);
		}

		@Override
		public void executeFunkcija(RemoteFunkcijaSifra sifra, FunctionArguments arguments) {
			// Arguments must also be the till's own FunctionArguments type, since
			// RacuniController.executeFunkcija takes that type.
			if (!(arguments instanceof hr.taltalix.pos.model.functionarguments.FunctionArguments)) {
				throw new IllegalArgumentException("Argumenti funkcije " + sifra + " nisu argumenti funkcije kase");
			}
			// The session is set as the waiter before the call, so the function runs in this
			// waiter's name.
			arguments.setKonobar(this);
			// The enum name (for example "STORNO_RACUNA") together with "POST" picks the remote
			// variant of the function.
			racuniController.executeFunkcija(sifra.name(), GUI_TYPE, (hr.taltalix.pos.model.functionarguments.FunctionArguments) arguments);
		}

		/**
		 * Argumenti su printer racuna, racun i cjenik.
		 */
		@Override
		public void executeNaplata(RemoteFunkcijaSifra sifra, List<NaplataDataHolder> naplate, Object[] arguments) {
			// Fewer than three elements throws ArrayIndexOutOfBoundsException, and wrong element
			// types throw ClassCastException, before any function runs.
			executeFunkcija(sifra, NaplataFunkcijaArgumentsBuilder.getInstance()
					.withRacunPrinter((RacunPrinter) arguments[0])
					.withRacun((Racun) arguments[1])
					.withCjenik((Cjenik) arguments[2])
					.withNaplataDataHolderList(naplate)
					.createArguments());
		}
	}
}
