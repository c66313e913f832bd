/*
 * Creates and suspends internet accounts by sending key/value request bodies to a remote endpoint
 * through an injected MultitenantClient. Each public method first checks that its arguments are
 * non-null. It then fills a HashMap under the shared key constants and sends a PUT (suspend) or
 * POST (create) to URL. The response map is passed through the client's key validation before
 * values are read from it. The create methods turn the returned username, password and napomena
 * into an InternetTicket through the matching factory method on InternetTicket. Any exception
 * raised inside a method's try block is logged and rethrown as ServiceException.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.multitenant.MultitenantClient;
import hr.taltalix.pos.data.InternetTicket;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.RecTicketingService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecTicketingRemoteServiceImpl extends AbstractOracleService implements RecTicketingService {
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
	private static final Log LOGGER = LogFactory.getLog(RecTicketingRemoteServiceImpl.class);

	//remote interface
	private static final String URL = "pra_pos_ip/account";
	/**
	 * Keys of the request body and of the response map; changing a value changes both the map sent
	 * to URL and the keys looked up in the reply.
	 */
	private static final String KASA_ID = "kasa_id";
	private static final String POS_GODINA = "pos_godina";
	private static final String POS_RBR = "pos_rbr";
	private static final String DATUM = "datum";
	private static final String SMJESTAJNI_OBJEKT_ID = "smjestajni_objekt_id";
	private static final String UNOS_KORISNIK = "unos_korisnik";
	private static final String USERNAME = "username";
	private static final String OZNAKA_GRATIS = "oznaka_gratis";
	private static final String DATUM_ISTEKA = "datum_isteka";
	private static final String BROJ_MINUTA = "broj_minuta";
	private static final String GOST_ID = "gost_id";
	private static final String PASSWORD = "password";
	private static final String NAPOMENA = "napomena";
	/**
	 * Response key holding the count that suspendAccount returns.
	 */
	private static final String ROW_COUNT = "row_count";

	/**
	 * Message of the IllegalArgumentException that each public method throws when any of its
	 * arguments is null.
	 */
	private static final String MESSAGE = "Parametri ne smiju biti NULL!";

	/**
	 * Set through setMultitenantClient. If it is still null when a method runs, the
	 * NullPointerException is thrown inside the try block and reaches the caller as
	 * ServiceException.
	 */
	private MultitenantClient multitenantClient;

	@Override
	public Integer suspendAccount(InternetTicket internetTicket, Long gasId) throws ServiceException {
		// Both arguments must be non-null; otherwise control falls through to the
		// IllegalArgumentException at the end.
		if (null != internetTicket && null != gasId) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Suspending internet account: RBR:" + internetTicket.getRbrNarudzbe() + "Username:" + internetTicket.getUsername());
			}

			Map<String, Object> body = new HashMap<String, Object>();
			// KASA_ID takes the caller's gasId, not a value read from the ticket.
			body.put(KASA_ID, gasId); //NOSONAR
			body.put(POS_GODINA, internetTicket.getGodina());
			body.put(POS_RBR, internetTicket.getRbrNarudzbe());
			// DATUM is sent as epoch milliseconds. A ticket without a request date throws
			// NullPointerException here, before the try, so it is not wrapped in ServiceException.
			body.put(DATUM, internetTicket.getDatumZahtjeva().getTime());
			body.put(SMJESTAJNI_OBJEKT_ID, internetTicket.getIdSmjestajnogObjekta());
			body.put(UNOS_KORISNIK, internetTicket.getKonobar());
			body.put(USERNAME, internetTicket.getUsername());

			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> response = multitenantClient.providePutResponse(URL, body);
				// validateMapKey returns the map that is used from here on, so its result replaces
				// response before ROW_COUNT is read.
				response = multitenantClient.validateMapKey(ROW_COUNT, response);

				// The value must be a Long. Any other type fails the cast, and a null fails at
				// intValue; the catch below turns both into ServiceException.
				Long result = (Long) response.get(ROW_COUNT);

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Internet account suspended" + internetTicket.getUsername() + "!");
				}

				return result.intValue(); //NOSONAR
			} catch (Exception e) {
				if (LOGGER.isErrorEnabled()) {
					LOGGER.error(e.getMessage(), e);
				}

				// The message joins the bundle text with the order number, the username and the
				// ticket's own kasa id, which is not necessarily the gasId that was sent.
				throw new ServiceException(BUNDLE.getString("error.obustavaInternetTicketaRBR") + internetTicket.getRbrNarudzbe() + " Username: " + internetTicket.getUsername() + "("//NOSONAR
						+ internetTicket.getIdKase() + ")", e); //NOSONAR
			}
		}

		throw new IllegalArgumentException(MESSAGE);
	}

	@Override
	public InternetTicket createGuestInternetAccount(Kasa kasa, Long gostId, Long smjestajniObjektId, String konobarPodaci)
			throws ServiceException {
		// All four arguments are required.
		if (null != kasa && null != gostId && null != smjestajniObjektId && null != konobarPodaci) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Creating internet account: SO id:" + smjestajniObjektId + "Gost Id:" + gostId);
			}

			// The request time is taken once, so the same instant goes into the body and into the
			// returned ticket.
			Date datumZahtjeva = new Date();
			// Guest and prepaid accounts send OZNAKA_GRATIS 0; the two free variants send -1.
			int oznakaGratis = 0;
			// The kasa's year is converted to text, and the same string goes into both the body
			// and the InternetTicket.
			String godina = String.valueOf(kasa.getGodina());

			Map<String, Object> body = new HashMap<String, Object>();
			body.put(KASA_ID, kasa.getGasId()); //NOSONAR
			body.put(POS_GODINA, godina);
			// A guest account carries no order number, expiry or minutes, but these keys are still
			// present in the body with null values.
			body.put(POS_RBR, null);
			// Unlike the other create methods, DATUM here holds the Date object itself, not its
			// millisecond value.
			body.put(DATUM, datumZahtjeva);
			body.put(OZNAKA_GRATIS, oznakaGratis);
			body.put(DATUM_ISTEKA, null);
			body.put(BROJ_MINUTA, null);
			body.put(SMJESTAJNI_OBJEKT_ID, smjestajniObjektId);
			body.put(GOST_ID, gostId);
			body.put(UNOS_KORISNIK, konobarPodaci);

			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> response = multitenantClient.providePostResponse(URL, body);
				// The keys from preparedKeys are passed to validateMapKeys, and the map it returns
				// is used from here on. Its three values are then cast to String.
				response = multitenantClient.validateMapKeys(this.preparedKeys(), response);

				// The ticket is identified by kasa.getId(), while kasa.getGasId() is what went
				// into the request.
				InternetTicket internetTicket = InternetTicket.createPostpaidInternetTicket(kasa.getId(), smjestajniObjektId, gostId, konobarPodaci, godina,
						datumZahtjeva, (String) response.get(USERNAME), (String) response.get(PASSWORD), (String) response.get(NAPOMENA)); //NOSONAR

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Internet account created" + internetTicket.getUsername() + "!");
				}

				return internetTicket;
			} catch (Exception e) {
				if (LOGGER.isErrorEnabled()) {
					LOGGER.error(e.getMessage(), e);
				}

				throw new ServiceException(BUNDLE.getString("error.internetTicketSO") + smjestajniObjektId + " Gost: " + gostId + "(" + kasa.getSifra() + ")", e); //NOSONAR
			}
		}

		throw new IllegalArgumentException(MESSAGE);
	}

	@Override
	public InternetTicket createFreeRacunInternetAccount(Kasa kasa, Racun racun, Date datumIstekaTicketa, String konobarPodaci)
			throws ServiceException {
		// racun must also have a non-null order number, because toString() is called on it below
		// before the try block.
		if (null != kasa && null != racun && null != datumIstekaTicketa && null != konobarPodaci) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Creating internet account: RBR:" + racun.getRedniBrojNarudzbe() + "Racun Id:" + racun.getId());
			}

			int oznakaGratis = -1;
			String godina = String.valueOf(kasa.getGodina());
			Date datumZahtjeva = new Date();

			Map<String, Object> body = new HashMap<String, Object>();
			body.put(KASA_ID, kasa.getGasId()); //NOSONAR
			body.put(POS_GODINA, godina);
			// The order number is sent here as a String, whereas suspendAccount and
			// createPrepaidInternetAccount send it as the getter returns it.
			body.put(POS_RBR, racun.getRedniBrojNarudzbe().toString());
			body.put(DATUM, datumZahtjeva.getTime());
			body.put(OZNAKA_GRATIS, oznakaGratis);
			// The expiry goes into the body as epoch milliseconds and into the returned ticket as
			// the Date itself.
			body.put(DATUM_ISTEKA, datumIstekaTicketa.getTime());
			body.put(BROJ_MINUTA, null);
			body.put(SMJESTAJNI_OBJEKT_ID, null);
			body.put(GOST_ID, null);
			body.put(UNOS_KORISNIK, konobarPodaci);

			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> response = multitenantClient.providePostResponse(URL, body);
				response = multitenantClient.validateMapKeys(this.preparedKeys(), response);

				// The free ticket is linked to the racun id and to its order number.
				InternetTicket internetTicket = InternetTicket.createFreeInternetTicket(kasa.getId(), racun.getId(), godina, racun.getRedniBrojNarudzbe(),
						datumIstekaTicketa, datumZahtjeva, konobarPodaci, (String) response.get(USERNAME), (String) response.get(PASSWORD),
						(String) response.get(NAPOMENA)); //NOSONAR

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Internet account created" + internetTicket.getUsername() + "!");
				}

				return internetTicket;
			} catch (Exception e) {
				if (LOGGER.isErrorEnabled()) {
					LOGGER.error(e.getMessage(), e);
				}

				throw new ServiceException("\nGreška kod kreiranja internet ticketa RBR: '" + racun.getRedniBrojNarudzbe() + //NOSONAR
						" Racun: " + racun.getId() + "(" + kasa.getSifra() + ")", e); //NOSONAR
			}
		}

		throw new IllegalArgumentException(MESSAGE);
	}

	@Override
	public InternetTicket createPrepaidInternetAccount(Kasa kasa, Racun racun, Stavka stavka, Integer trajanje, String konobarPodaci)
			throws ServiceException {
		// All five arguments are required.
		if (null != kasa && null != racun && null != stavka && null != trajanje && null != konobarPodaci) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Creating internet account: RBR:" + racun.getRedniBrojNarudzbe() + "Racun Id:" + racun.getId());
			}

			int oznakaGratis = 0;
			String godina = String.valueOf(kasa.getGodina());
			Date datumZahtjeva = new Date();

			Map<String, Object> body = new HashMap<String, Object>();
			body.put(KASA_ID, kasa.getGasId()); //NOSONAR
			body.put(POS_GODINA, godina);
			body.put(POS_RBR, racun.getRedniBrojNarudzbe());
			body.put(DATUM, datumZahtjeva.getTime());
			body.put(OZNAKA_GRATIS, oznakaGratis);
			body.put(DATUM_ISTEKA, null);
			// trajanje goes into BROJ_MINUTA, while DATUM_ISTEKA stays null for prepaid accounts.
			body.put(BROJ_MINUTA, trajanje);
			body.put(SMJESTAJNI_OBJEKT_ID, null);
			body.put(GOST_ID, null);
			body.put(UNOS_KORISNIK, konobarPodaci);

			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> response = multitenantClient.providePostResponse(URL, body);
				response = multitenantClient.validateMapKeys(this.preparedKeys(), response);

				// Besides the racun, the ticket also records the id of the given stavka.
				InternetTicket internetTicket = InternetTicket.createPrepaidInternetTicket(kasa.getId(), racun.getId(), stavka.getId(), godina,
						racun.getRedniBrojNarudzbe(), trajanje, datumZahtjeva, konobarPodaci, (String) response.get(USERNAME), (String) response.get(PASSWORD),
						(String) response.get(NAPOMENA)); //NOSONAR

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Internet account created" + internetTicket.getUsername() + "!");
				}

				return internetTicket;
			} catch (Exception e) {
				if (LOGGER.isErrorEnabled()) {
					LOGGER.error(e.getMessage(), e);
				}

				throw new ServiceException("\nGreška kod kreiranja internet ticketa RBR: '" + racun.getRedniBrojNarudzbe() + //NOSONAR
						" Stavka: " + stavka.getId() + "(" + kasa.getSifra() + ")", e); //NOSONAR
			}
		}

		throw new IllegalArgumentException(MESSAGE);
	}

	@Override
	public InternetTicket createFreeInternetAccount(Kasa kasa, Date datumIstekaTicketa, String konobarPodaci) throws ServiceException {
		// No racun is involved here, so only the kasa, the expiry and konobarPodaci are required.
		if (null != kasa && null != datumIstekaTicketa && null != konobarPodaci) {
			Date datumZahtjeva = new Date();

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Creating free internet account: RBR:" + datumZahtjeva);
			}

			int oznakaGratis = -1;
			String godina = String.valueOf(kasa.getGodina());
			// With no bill, the order number is fixed at 0: the body gets the text "0", and the
			// ticket gets 0 together with a null racun id.
			int redniBrojNarudzbe = 0;

			Map<String, Object> body = new HashMap<String, Object>();
			body.put(KASA_ID, kasa.getGasId()); //NOSONAR
			body.put(POS_GODINA, godina);
			body.put(POS_RBR, String.valueOf(redniBrojNarudzbe));
			// DATUM goes as the Date object here, as in createGuestInternetAccount.
			body.put(DATUM, datumZahtjeva);
			body.put(OZNAKA_GRATIS, oznakaGratis);
			body.put(DATUM_ISTEKA, datumIstekaTicketa.getTime());
			body.put(BROJ_MINUTA, null);
			body.put(SMJESTAJNI_OBJEKT_ID, null);
			body.put(GOST_ID, null);
			body.put(UNOS_KORISNIK, konobarPodaci);

			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> response = multitenantClient.providePostResponse(URL, body);
				response = multitenantClient.validateMapKeys(this.preparedKeys(), response);

				InternetTicket internetTicket = InternetTicket.createFreeInternetTicket(kasa.getId(), null, godina, redniBrojNarudzbe, datumIstekaTicketa,
						datumZahtjeva, konobarPodaci, (String) response.get(USERNAME), (String) response.get(PASSWORD), (String) response.get(NAPOMENA)); //NOSONAR
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Internet account created" + internetTicket.getUsername() + "!");
				}

				return internetTicket;
			} catch (Exception e) {
				if (LOGGER.isErrorEnabled()) {
					LOGGER.error(e.getMessage(), e);
				}

				throw new ServiceException("\nGreška kod kreiranja free internet ticketa '" + datumZahtjeva + //NOSONAR
						" Racun: " + redniBrojNarudzbe + "(" + kasa.getSifra() + ")", e); //NOSONAR
			}
		}

		throw new IllegalArgumentException(MESSAGE);
	}

	/**
	 * Builds a new list on every call holding the three response keys that the create methods
	 * read.
	 */
	private List<String> preparedKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add(USERNAME);
		keys.add(PASSWORD);
		keys.add(NAPOMENA);

		return keys;
	}

	public void setMultitenantClient(MultitenantClient multitenantClient) {
		this.multitenantClient = multitenantClient;
	}
}
