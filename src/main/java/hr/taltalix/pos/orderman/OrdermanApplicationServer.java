/*
 * Connects Orderman handheld ordering devices to a POS till through a base station. On a POS start
 * event, it checks three things: this till is the one stored in preferences, a port is set, and
 * the Orderman licence is valid. It then builds the base station from preferences and registers
 * one power listener. On each power-on the listener configures the device and then either resumes
 * the waiter already bound to it or shows a login frame. A successful login wraps the device and
 * the waiter's bill controller in an OrdermanKonobar kept in a shared set. Logout and shutdown
 * remove those entries and log the waiter off the till.
 */
package hr.taltalix.pos.orderman;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.licences.LicenceType;
import hr.taltalix.orderman.framework.BaseStation;
import hr.taltalix.orderman.framework.BaseStationFactory;
import hr.taltalix.orderman.framework.BaseStationListener;
import hr.taltalix.orderman.framework.DefaultPortSpeedProvider;
import hr.taltalix.orderman.framework.KeyMode;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.OrdermanPowerOffEvent;
import hr.taltalix.orderman.framework.OrdermanPowerOnEvent;
import hr.taltalix.orderman.framework.PortSpeed;
import hr.taltalix.orderman.framework.SystemMode;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.AlreadyLoggedException;
import hr.taltalix.pos.AuthorizationException;
import hr.taltalix.pos.NoSubjectException;
import hr.taltalix.pos.SecurityController;
import hr.taltalix.pos.applicationevents.PosShutdownEvent;
import hr.taltalix.pos.applicationevents.PosStartEvent;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.AkcijaKonobaraService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.orderman.errors.OrdermanAwareException;
import hr.taltalix.pos.orderman.ui.AutorisationFrame;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class OrdermanApplicationServer implements ApplicationListener,
		DefaultPortSpeedProvider {
	static final Log LOG = LogFactory.getLog(OrdermanRacuniController.class);
	/**
	 * Holds every setting keyed by the string constants below; the static helpers and
	 * getDefaultPortSpeed read it on each call instead of caching values.
	 */
	public static final Preferences PREFERENCES = UtilitiesConfiguration
			.getClassPreferences(OrdermanApplicationServer.class);
	public static final String ORDERMAN_NARUCIVANJE_KASA = "orderman.kasa";

	public static final String ORDERMAN_PORT = "orderman.port.id";
	
	public static final String SYSTEM_PORTS=	"orderman.availableports";

	public static final String ORDERMAN_PORT_SPEED = "orderman.port.speed";

	public static final String ORDERMAN_TIMEOUT_ENABLED = "orderman.timeout.enabled";

	public static final String ORDERMAN_TIMEUT_VALUE = "orderman.timeout.value";
	
	public static final String ORDERMAN_KRACI_NAZIV_ARTIKLA = "orderman.artikal.naziv.kraci";
	
	public static final String ORDERMAN_GRAFICKI_UNOS_PORUKE = "orderman.graficki.unos.poruke";
	
	public static final String ORDERMAN_RACUN_PRINTER = "orderman.racun.printer";

	public static boolean isOrdermanOn(Kasa kasa) {
		// True only when a port id is stored and the stored till code equals this till's code;
		// with no stored code, equals(null) gives false.
		return PREFERENCES.get(ORDERMAN_PORT, null) != null
				&& kasa.getSifra().equals(
						PREFERENCES.get(ORDERMAN_NARUCIVANJE_KASA, null));
	}
	public static boolean isUseKraciNazivArtikla(){
		return PREFERENCES.getBoolean(ORDERMAN_KRACI_NAZIV_ARTIKLA, false);
	}
	
	public static boolean isUseGrafickiUnosPoruke(){
		return PREFERENCES.getBoolean(ORDERMAN_GRAFICKI_UNOS_PORUKE, false);
	}
	

	
	public static String getRacunPrinter(){
		
		return PREFERENCES.get(ORDERMAN_RACUN_PRINTER, null);
		
	}

	public static final String LIST_SMJESTAJNIOBJEKTI_NAME = "SMOB";

	public static final String LIST_ORGANIZACIJSKA_JEDINICA_NAME = "ORJE";

	public static final String LIST_CJENICI_NAME = "CJEN";

	public static final String LIST_MJESTATROSKA_NAME = "MJTR";

	public static final String LIST_NARUDZBA_AKCIJE_NAME = "NAAK";

	public static final String LIST_KASA_AKCIJE_NAME = "KAAK";

	public static final String LIST_FUNKCIJE_NAME = "FUNK";

	/**
	 * One entry per logged-in device, added in startWork, removed in releaseDevice and cleared in
	 * shutdown; both lookups scan it linearly.
	 */
	private Set<OrdermanKonobar> ordermanKonobari = new HashSet<OrdermanKonobar>();

	private BaseStation baseStation;

	ServiceProvider serviceProvider;

	AkcijaKase izradaRacunaAkcija;

	AkcijaKase narucivanjeAkcija;

	KasaController kasaController;

	/**
	 * Set true only once the base station is created; it gates serveApplication and the handling
	 * of PosShutdownEvent.
	 */
	private boolean initFinishedOK = false;

	/**
	 * Remembers the login frame shown on each device, so a repeated power-on disposes the old
	 * frame before creating a new one.
	 */
	Map<OrdermanDevice, AutorisationFrame> loginNumpadMap = new HashMap<OrdermanDevice, AutorisationFrame>();

	public OrdermanApplicationServer() {
		super();
	}

	public void stop(OrdermanKonobar konobar) {
		// A null argument is ignored.
		if (konobar != null)
			konobar.shutdown();
	}

	/**
	 * Returns the first entry whose device equals the given one, or null when no waiter holds that
	 * device; device must not be null.
	 */
	public OrdermanKonobar getOrdermanKonobar(OrdermanDevice device) {
		for (OrdermanKonobar e : ordermanKonobari) {
			if (device.equals(e.getOrdermanDevice())) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Matches through the waiter held by each entry's bill controller; konobar must not be null.
	 */
	public OrdermanKonobar getOrdermanKonobar(Konobar konobar) {
		for (OrdermanKonobar e : ordermanKonobari) {
			if (konobar.equals(e.getOrdermanRacuniController().getKonobar())) {
				return e;
			}
		}
		return null;
	}

	public boolean isLogged(OrdermanDevice device) {
		return getOrdermanKonobar(device) != null;
	}

	public boolean isLogged(Konobar konobar) {
		return getOrdermanKonobar(konobar) != null;
	}

	public void onApplicationEvent(ApplicationEvent applicationEvent) {
		// ako je evet startup ulazi u if evet ima id informaciju kasa za koju
		// je startan
		if (applicationEvent instanceof PosStartEvent) {
			PosStartEvent posStartEvent = (PosStartEvent) applicationEvent;
			// The controller is assigned before start because initializeOrderman reads it for the
			// licence check.
			this.kasaController = posStartEvent.getSource()
					.getKasaController();
			start(posStartEvent.getKasa());
		} else if (applicationEvent instanceof PosShutdownEvent) {
			// A till without Orderman never sets the flag, so it ignores the shutdown event.
			if (initFinishedOK) {
				shutdown();
			}
		}
	}

	public void start(Kasa kasa) {
		initializeOrderman(kasa);

		// The early returns in initializeOrderman leave the flag as it was; the failure path
		// leaves it false, so no listener is registered.
		if (initFinishedOK) {
			serveApplication();
		}

	}

	private void serveApplication() {
		// This single listener handles power events for all devices; per-device listeners from
		// startWork are registered separately by serial number.
		baseStation.addBaseStationListener(new BaseStationListener() {

			public void devicePowerOn(OrdermanPowerOnEvent event) {
				OrdermanDevice device = event.getDevice();

				// The device is opened, configured and closed again on every power-on, before the
				// login check.
				initialSetup(device);

				// A waiter still bound to this device resumes its context without a new login; if
				// that leaves the device open, it is closed here.
				if (isLogged(device)) {
					getOrdermanKonobar(device).activateContext();
					if (device.isOpen()) {
						if (LOG.isDebugEnabled()) {
							LOG.debug("Did you forgot to close device "
									+ device.getSerialNumber() + "?");
						}
						device.closeDevice();
					}
				} else {
					device.setMCREnabled(false);
					final AutorisationFrame frame = createLogonFrame(device);
					frame.show();
				}
			}

			private AutorisationFrame createLogonFrame(OrdermanDevice device) {
				if (loginNumpadMap.containsKey(device)) {
					loginNumpadMap.get(device).dispose();
					loginNumpadMap.remove(device);
				}
				// Any exception from these steps is rewrapped as AuthorizationException with the
				// same message. This includes the IllegalStateException thrown by the permission
				// checks, so the frame receives that message text.
				final AutorisationFrame frame = new AutorisationFrame(device) {

					public void authorize(String password)
							throws AuthorizationException {
						SecurityController securityController = kasaController
								.getSecurityController();
						try {
							Konobar konobar = loginKonobar(
									securityController, password,
									orderman);
							// Permissions are checked before a bill controller is fetched and the
							// device is bound in startWork.
							checkWorkPermissions(konobar);
							RacuniController racuniController = securityController
									.getRacuniController(konobar);
							startWork(orderman, racuniController);
							dispose();
						} catch (Exception e) {
							throw new AuthorizationException(e.getMessage(), e);
						}
					};
				};
				loginNumpadMap.put(device, frame);
				return frame;
			}

			private void initialSetup(OrdermanDevice device) {
				device.openDevice();
				keyMode(device);
				systemMode(device);
				touchScreen(device);
				faxSetup(device);
				device.closeDevice();
			}

			private void faxSetup(final OrdermanDevice device) {
				device.setFaxEnabled(true);
			}

			private void touchScreen(final OrdermanDevice device) {
				// Output area is 160 by 160, starting at coordinates 0, 0.
				device.getTouchScreen().setOutputRectangle(0, 0, 160, 160);
			}

			private void keyMode(final OrdermanDevice device) {
				device.setKeyMode(KeyMode.TRANSPARENT_KEY_MODE);

			}

			private void systemMode(final OrdermanDevice device) {
				SystemMode systemMode = new SystemMode();
				systemMode.setFullscreen(true);
				systemMode.setExtendedKeystrokeFormat(true);
				systemMode.setSpecialKeycodesInterpretation(true);
				device.setSystemMode(systemMode);
			}

			// Power-off leaves the waiter bound; the next power-on finds the device through
			// isLogged and resumes its context.
			public void devicePowerOff(OrdermanPowerOffEvent event) {
				return;
			}

			// Checks run in a fixed order: wrong password (null waiter), the bill-creation right,
			// the ordering right, then till open for input. Only the first failure is reported.
			// Needs izradaRacunaAkcija and narucivanjeAkcija to be set before any login arrives.
			final void checkWorkPermissions(Konobar konobar)
					throws IllegalStateException {
				Kasa kasa = kasaController.getKasa();
				if (konobar == null) {
					throw new IllegalStateException("Neispravna zaporka.");
				}
				AkcijaKonobaraService akcijaKonobaraService = serviceProvider
						.getAkcijaKonobaraService();

				if (!akcijaKonobaraService.findCanDo(konobar,
						izradaRacunaAkcija.getName())) {
					throw new IllegalStateException("Nemate pravo izrade racuna!");
				}
				if (!akcijaKonobaraService.findCanDo(konobar,
						narucivanjeAkcija.getName())) {
					throw new IllegalStateException(
							"Nemate pravo rada s orderman uredjajima!");
				}

				if (!kasa.isDozvoljenUnos()) {
					throw new IllegalStateException("Kasa je zatvorena");
				}
			}

			final Konobar loginKonobar(SecurityController controller,
					String password, OrdermanDevice device)
					throws AlreadyLoggedException, AuthorizationException {
				Konobar konobar;
				try {
					// A NoSubjectException becomes an OrdermanAwareException carrying the device
					// and a fixed message key; other exceptions pass through to authorize.
					konobar = controller.login(password, false);
				} catch (NoSubjectException e) {
					throw new OrdermanAwareException(device, "LogOff-POS");
				}
				return konobar;
			}

		});
		LOG.info("Serving application...");
	}

	/**
	 * Runs after a successful login. It builds the OrdermanKonobar with the till's default
	 * SmjestajniObjekt and OrganizacijskaJedinica, either of which may be null. It then adds the
	 * entry to the set and registers its listener under the device serial. Only after that does it
	 * start and activate it.
	 */
	final void startWork(OrdermanDevice device,
			RacuniController racuniController) {
		LOG.info(MessageFormat.format("{0} grabbed {1}", racuniController
				.getKonobar().getName(), device.getSerialNumber()));

		// kada se ulogira konobar
		Kasa kasa = racuniController.getKasa();
		// dohvacamo default smjestajni objekt i organizacijsku jedinicu

		OrdermanKonobar ordermanKonobar = new OrdermanKonobar(device,
				racuniController, this, getDefaultSmjestajniObjekt(kasa),
				getDefaultOrganizacijskaJedinica(kasa));
		ordermanKonobar.setDefaultPrinterName(getRacunPrinter());
		// Adding to the set here makes isLogged true for this device from now on, so later
		// power-ons resume instead of asking for login.
		ordermanKonobari.add(ordermanKonobar);
		baseStation.addOrdermanStateListener(device.getSerialNumber(),
				ordermanKonobar.getBaseStationListener());
		ordermanKonobar.startup();
		ordermanKonobar.activateContext();
	}

	// kada se konobar odloguje POZIVA SE
	public void releaseDevice(OrdermanKonobar ordermanKonobar) {
		OrdermanDevice device = ordermanKonobar.getOrdermanDevice();
		LOG.info(MessageFormat.format("{0}  released {1}", ordermanKonobar
				.getOrdermanRacuniController().getKonobar().getName(), device
				.getSerialNumber()));
		baseStation.removeOrdermanStateListener(device.getSerialNumber(),
				ordermanKonobar.getBaseStationListener());
		ordermanKonobari.remove(ordermanKonobar);
		logoutKonobarFromKasa(ordermanKonobar);
	}

	private void logoutKonobarFromKasa(OrdermanKonobar ordermanKonobar) {
		kasaController.getSecurityController().logoff(
				ordermanKonobar.getKonobar());
	}

	/**
	 * Returns null when the till has no default code; a ServiceException is printed and swallowed,
	 * also giving null.
	 */
	private SmjestajniObjekt getDefaultSmjestajniObjekt(Kasa kasa) {
		SmjestajniObjekt defaultSmjestajniObjekt = null;
		try {

			String sifraSmjestajnogObjekta = kasa
					.getDefaultSmjestajniObjekt();
			if (null == sifraSmjestajnogObjekta) {
				return null;
			}
			defaultSmjestajniObjekt = serviceProvider
					.getSmjestajniObjektDataService().findSOByCode(
							sifraSmjestajnogObjekta);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return defaultSmjestajniObjekt;
	}

	/**
	 * Same pattern as getDefaultSmjestajniObjekt: null for a missing code or a swallowed
	 * ServiceException.
	 */
	private OrganizacijskaJedinica getDefaultOrganizacijskaJedinica(Kasa kasa) {
		OrganizacijskaJedinica defaultOrganizacijskaJedinica = null;
		try {

			String sifraOrganizacijskeJedinice = kasa
					.getDefaultOrganizacijskaJedinica();
			if (null == sifraOrganizacijskeJedinice) {
				return null;
			}
			defaultOrganizacijskaJedinica = serviceProvider
					.getOrganizacijskaJedinicaDataService().findByCode(
							sifraOrganizacijskeJedinice);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return defaultOrganizacijskaJedinica;
	}

	public void shutdown() {
		// Iterates over a copy so the set can change while each instance shuts down, then clears
		// it.
		for (OrdermanKonobar instance : new HashSet<OrdermanKonobar>(
				ordermanKonobari)) {
			instance.shutdown();
		}
		ordermanKonobari.clear();
		// baseStation is null when initialization never reached the factory.
		if (null != baseStation) {
			baseStation.shutdown();
		}
		initFinishedOK = false;
		// The start event restores kasaController, but serviceProvider and both actions must be
		// set again through their setters before another start can serve logins.
		serviceProvider = null;
		izradaRacunaAkcija = null;
		narucivanjeAkcija = null;
		kasaController = null;

		LOG.info("Orderman application server performed shutdown succesfully.");
	}

	private void initializeOrderman(Kasa kasa) {
		if (!isOrdermanOn(kasa)) {
			return;
		}

		// The licence check looks up the parametriKaseService bean in kasaController's Spring
		// context, so kasaController must already be set.
		if (!((ParametriKaseService) kasaController.getApplicationContext().getBean("parametriKaseService"))
				.isLicenceValid(kasa, LicenceType.ORDERMAN)) {
			TouchscreenOptionDialog
					.showMessageDialog("ORDERMAN nije licenciran!!!!\nProvjerite licencu ORDERMANA u posmanageru!");
			return;
		}
		initFinishedOK = false;
		try {
			final String portId = PREFERENCES.get(ORDERMAN_PORT, null);
			final String portSpeed = PREFERENCES.get(ORDERMAN_PORT_SPEED, null);

			// When unset, timeout defaults to enabled with value 25.
			final Boolean timeoutEnabled = PREFERENCES.getBoolean(
					ORDERMAN_TIMEOUT_ENABLED, true);
			final Integer timeoutValue = PREFERENCES.getInt(
					ORDERMAN_TIMEUT_VALUE, 25);
			final String defaultSpeed = "" + 9600;

			if (portSpeed == null) {

			}
			BaseStationFactory.setFinished(false);
			BaseStationFactory factory = BaseStationFactory.getInstance();
			factory.setCommPort(portId);
			// the port speed is supplied through getDefaultPortSpeed()
			factory.setDefaultPortSpeedProvider(this);

			factory.setCommPortInitTimeout(5000);

			factory.setTimeouting(timeoutEnabled, timeoutValue);

			baseStation = factory.createBaseStation();

			initFinishedOK = true;

			LOG.info("Orderman baseStation je uspjesno inicijalizirana.");
		} catch (Throwable e) {
			LOG.error("Orderman baseStation nije inicijalizirana!", e);
		}
	}

	public boolean isInitFinishedOK() {
		return initFinishedOK;
	}

	public void setIzradaRacunaAkcija(AkcijaKase izradaRacunaAkcija) {
		this.izradaRacunaAkcija = izradaRacunaAkcija;
	}

	public void setNarucivanjeAkcija(AkcijaKase narucivanjeAkcija) {
		this.narucivanjeAkcija = narucivanjeAkcija;
	}

	public void setServiceProvider(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	public ServiceProvider getServiceProvider() {
		return serviceProvider;
	}

	public void setKasaController(KasaController kasaController) {
		this.kasaController = kasaController;
	}

	public KasaController getKasaController() {
		return kasaController;
	}

	public PortSpeed getDefaultPortSpeed() {
		// Reads the stored speed, defaulting to "9600". For example, a stored "19200" becomes
		// Integer 19200, which is passed to PortSpeed.get. A non-numeric value throws
		// NumberFormatException.
		return PortSpeed.get(Integer.valueOf(PREFERENCES.get(
				ORDERMAN_PORT_SPEED, "9600")));
	}

}
