/*
 * Starts and runs one point-of-sale register session inside a Spring application context, and then
 * serves the UI as the central access point for the register, its services and its settings. The
 * constructor reads the multitenant, offline-schema, connection and schema settings from
 * ParametarService. run() then picks or configures the register, checks the connection type,
 * builds the logon tab and the main window, publishes a start event and writes a startup log
 * entry. Other public methods answer settings queries, fiscalize pending invoices in a loop that
 * can stop on the first error, resend digital invoices, import offline data and shut down through
 * a launch counter in PosMain. Many of these read the kasa and kasaController fields directly, so
 * they depend on run() and getKasaController() having filled them.
 */
package hr.taltalix.pos;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.LogProcessor;
import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.print.TextPrintSpooler;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.ErrorManagerAwareDialog;
import hr.taltalix.common.ui.SplashScreen;
import hr.taltalix.common.ui.WindowPosition;
import hr.taltalix.common.utilities.DateTimeProcessor;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.multitenant.MultitenantClient;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.persistence.MishConnectionData;
import hr.taltalix.persistence.MultitenantSupport;
import hr.taltalix.plaf.ApplicationUIManager;
import hr.taltalix.plaf.PosUIManager;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.TouchscreenWizard;
import hr.taltalix.pos.applicationevents.PosShutdownEvent;
import hr.taltalix.pos.applicationevents.PosStartEvent;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.KasaResolvable;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.persistence.PraPosGasFinderService;
import hr.taltalix.pos.data.persistence.StolService;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.model.ArhiviranjeOfflineBazeProcessor;
import hr.taltalix.pos.model.ContextSubjectProvider;
import hr.taltalix.pos.model.IIIFiskalizacijaRacunaProcessor;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.NaplataPluginAction;
import hr.taltalix.pos.model.PodaciFileImportProcessor;
import hr.taltalix.pos.model.PodaciPOSSchemaImportProcessor;
import hr.taltalix.pos.model.PosKonfiguracijaProcessor;
import hr.taltalix.pos.model.PrintRacunProcessor;
import hr.taltalix.pos.model.impl.KasaControllerFullCache;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.ui.LogonPanel;
import hr.taltalix.pos.ui.PosFrame;
import hr.taltalix.pos.ui.PosLogon;
import hr.taltalix.pos.ui.PosTabs;
import hr.taltalix.pos.ui.konfiguracija.ImportPodaciDialog;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaKaseWizard;
import hr.taltalix.wizard.WizardAdapter;
import hr.taltalix.wizard.WizardEvent;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.security.auth.Subject;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * Services injected through setters (parametri kase, racun, naplata, stol, PraPosGasFinder,
 * multitenant client) are used by run() and the query methods without null checks, so they must be
 * set before run(). The kasa field stays null until reselectKasa resolves a register.
 */
public final class KagApplication extends ApplicationObjectSupport implements KasaResolvable, MultitenantSupport {

    /**
     * Per-class preferences node that holds the display size, touchscreen, time-check, shutdown,
     * frame-position and connection-check flags; checkForMultitenant also writes the multitenant
     * flag into it.
     */
    public static final Preferences PREFERENCES = UtilitiesConfiguration.getClassPreferences(KagApplication.class);
    public static final String DEFAULT_RACUN_PRINTER = "80";
    public static final String KEY_SIFRA_KASE = "kasa.sifra";
    public static final String KEY_TOUCH_SCREEN_PRESENT = "touchscreen.present";
    public static final String KEY_DEFAULT_RACUN_PRINTER = "racun.printer.default";
    public static final String CONNECTION_MULTITENANT_ENABLED = "connection.multitenant.enabled";

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(KagApplication.class);
    private static final Log LOG = LogFactory.getLog(KagApplication.class);

    private Kasa kasa;
    private final KasaService kasaService;
    private PosTabs posTabs;
    private PosLogon logonPanel;
    private PosFramable mainWindow;
    private PosUIManager posUIManager;
    private KasaController kasaController;
    /**
     * Value of the screen.width and screen.height preferences that means "use the real screen size
     * on this axis" instead of a pixel count.
     */
    private static final String FULLSCREEN = "fullscreen";
    private SplashScreen splashScreen;
    /**
     * When true, the configuration wizard runs even if the register's objects pass their checks;
     * getImported also sets it after an offline import.
     */
    private boolean forceConfig;
    /**
     * Set when no usable active register was found for the given code; reselectKasa then clears
     * both the register and its code so the wizard opens in new-register mode.
     */
    private boolean novaKasa;
    private boolean firstRun = true;
    /**
     * An explicit size given before run(); when non-null the portable UI variants are built and
     * the window takes exactly this size.
     */
    private Dimension screenSize;
    private ParametriKaseService parametriKaseService;
    private boolean uiPortable;
    /**
     * Starts as true and is overwritten with isAnyPMSEnabled() right after the start event is
     * published in run().
     */
    private boolean vanjskiSustavStarted = true;
    /**
     * Boxed flag filled by checkForMultitenant in the constructor; isMultitenant() unboxes it on
     * every call.
     */
    private Boolean isMultitenant;
    private boolean isOfflineSchema;
    private RacunService racunService;
    private NaplataRacunaService naplataRacunaService;
    private StolService stolService;
    private MultitenantClient multitenantClient;
    private MishConnectionData mishConnectionData;
    private ConnectionType connectionType;
    private String shema;
    private final ParametarService parametarService;
    private PraPosGasFinderService praPosGasFinderService;
    /**
     * Lazily computed cache for isFlexiEnabled; null means it has not been evaluated yet.
     */
    private Boolean flexiEnabled;

    /**
     * The order matters: the multitenant flag and the offline flag are read first, then the
     * connection type and its data are resolved, and the schema name comes last. All of them come
     * from the same ParametarService.
     */
    public KagApplication(KasaService kf, ParametarService parametarService) throws InitException {
        this.kasaService = kf;
        this.parametarService = parametarService;
        this.checkForMultitenant();
        this.checkForOfflineSchema();
        resetMishConnectionData();
        this.shema = parametarService.getSchemaName();
    }

    /**
     * Resolves the connection type by precedence. If the parameter service reports NOVA_VEZA, its
     * own connection data is used. Otherwise, if MISHSupport's current type is NOVA_VEZA, the data
     * is built from MISHSupport's stored values. In every other case only the type is copied from
     * the parameter service and mishConnectionData keeps its previous value, which is null on the
     * first call.
     */
    public void resetMishConnectionData() {
        if (parametarService.getConnectionType().equals(ConnectionType.NOVA_VEZA)) {
            this.connectionType = ConnectionType.NOVA_VEZA;
            this.mishConnectionData = parametarService.getMishConnectionData();
        } else if (MISHSupport.getCurrentConnectionType().equals(ConnectionType.NOVA_VEZA)) {
            this.connectionType = ConnectionType.NOVA_VEZA;
            this.mishConnectionData = createMishConnectionDataFromRegistry();
        } else {
            this.connectionType = parametarService.getConnectionType();
        }
    }

    /**
     * Reads each value from MISHSupport separately. Note that the MishConnectionData constructor
     * takes them in the order server, sid, port, not in the order they are read.
     */
    private MishConnectionData createMishConnectionDataFromRegistry() {
        String server = MISHSupport.getServer();
        String port = MISHSupport.getPort();
        String sid = MISHSupport.getSID();
        String username = MISHSupport.getUsername();
        String password = MISHSupport.getPassword();
        Boolean useServiceName = MISHSupport.getUseServiceName();
        return new MishConnectionData(server, sid, port, username, password, useServiceName);
    }

    public Kasa getKasa() {
        return kasa;
    }

    public void setKasa(Kasa kasa) {
        this.kasa = kasa;
    }

    public PosUIManager getPosUIManager() {
        return posUIManager;
    }

    public PosTabs getPosTabs() {
        return posTabs;
    }

    /**
     * Looks a bean up by name in the Spring context; callers cast the result, so a bean of another
     * type fails with a ClassCastException at the call site.
     */
    public Object getBean(String beanID) {
        return getApplicationContext().getBean(beanID);
    }

    /**
     * Mirrors the remote flag into the preferences as its string form, so other code reading
     * CONNECTION_MULTITENANT_ENABLED sees the same value as isMultitenant().
     */
    private void checkForMultitenant() {
        Boolean isMultitenant = parametarService.isRemote();
        this.isMultitenant = isMultitenant;
        PREFERENCES.put(CONNECTION_MULTITENANT_ENABLED, String.valueOf(isMultitenant));
    }

    private void checkForOfflineSchema() {
        this.isOfflineSchema = parametarService.isOfflineSchema();
    }

    /**
     * The steps must stay in this order. The print spooler is created and the clock is checked
     * before anything else. reselectKasa must run before the connection-type validation and before
     * any UI is built, because it sets kasa and may open the configuration or import dialogs. The
     * logon tab exists before the main window that shows it.
     */
    public void run(String sifraKase, boolean forceConfig) {
        this.forceConfig = forceConfig;
        init();
        // The time check runs with shutdown enabled, so a DateTimeProcessor failure shows its
        // message and shuts the application down before any register is chosen.
        checkComputerTime(createKorisnik(), true);

        posUIManager = new ApplicationUIManager();

        reselectKasa(sifraKase);

        // If the current connection type is not among the types allowed by PraPosGasFinderService,
        // the user is told and the application shuts down; the return keeps the UI from being
        // built when shutdown does not exit because other instances are still counted.
        if (!validateBeansForConnectionType()) {
            Frame parentFrame = getPosMainWindow();
            TouchscreenOptionDialog.showMessageDialog(parentFrame, BUNDLE, "message.kasa.potrebnoGašenje");
            shutdown();
            return;
        }

        posTabs = new PosTabs(this);
        logonPanel = createLogonPanel(screenSize, uiPortable);
        posTabs.addTab(logonPanel.getName(), logonPanel.getMainPanel());
        getPosTabs().logon();

        // The window is packed first and then resized to the explicit size or the preference-based
        // size, and it is anchored at the top-left corner.
        mainWindow = createMainWindow(screenSize, uiPortable);
        mainWindow.pack();
        Dimension size = createScreenDimension(screenSize);
        mainWindow.setSize(size);
        mainWindow.setLocation(0, 0);
        setWindowForPcMode();
        mainWindow.setVisible(true);

        PosStartEvent e = new PosStartEvent(this, kasa);
        getApplicationContext().publishEvent(e);
        // Read only after the start event, so listeners of PosStartEvent can influence the PMS
        // state first.
        vanjskiSustavStarted = isAnyPMSEnabled();

        logiranjeRadaAplikacije();
    }

    /**
     * Acts only when the frame.show preference is true. It restores the saved window position and
     * registers a JVM shutdown hook that saves the position again on exit; the cast requires the
     * main window object to be an AWT Window.
     */
    private void setWindowForPcMode() {
        Boolean pcMode = PREFERENCES.getBoolean("frame.show", false);
        if (!pcMode) {
            return;
        }

        new WindowPosition((Window) mainWindow).restore();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> new WindowPosition((Window) mainWindow).save()));
    }

    /**
     * Returns true only when the connection type resolved in the constructor is in the collection
     * that PraPosGasFinderService reports as allowed.
     */
    private boolean validateBeansForConnectionType() {
        Collection<ConnectionType> connectionTypes = praPosGasFinderService.getConnectionType();
        return connectionTypes.contains(getCurrentConnectionType());
    }

    /**
     * An explicit size wins. Otherwise each axis is resolved on its own from the preferences: for
     * example, screen.width=1024 with no screen.height on a 1920x1080 screen gives 1024x1080. Any
     * value other than "fullscreen" must parse as an integer, or a NumberFormatException is
     * thrown.
     */
    private Dimension createScreenDimension(Dimension screenSizeP) {
        if (null != screenSizeP) {
            return screenSizeP;
        }
        String screenHeight = PREFERENCES.get("screen.height", FULLSCREEN);
        String screenWidth = PREFERENCES.get("screen.width", FULLSCREEN);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = FULLSCREEN.equals(screenWidth) ? screenSize.width : Integer.parseInt(screenWidth);
        int height = FULLSCREEN.equals(screenHeight) ? screenSize.height : Integer.parseInt(screenHeight);
        return new Dimension(width, height);

    }

    /**
     * The standard frame is used only when there is no explicit size and the portable UI is off;
     * createLogonPanel uses the same test, so the frame and the logon panel always come from the
     * same UI family.
     */
    private PosFramable createMainWindow(Dimension screenSize, boolean uiPortable) {
        return null == screenSize && !uiPortable
            ? new PosFrame(this)
            : new hr.taltalix.pos.uiportable2.PosFrame(this);
    }

    private PosLogon createLogonPanel(Dimension screenSize, boolean uiPortable) {
        return null == screenSize && !uiPortable
            ? new LogonPanel(this)
            : new hr.taltalix.pos.uiportable2.LogonPanel(this);
    }

    /**
     * getInstance is called only so the text print spooler exists before anything prints.
     */
    private void init() {
        TextPrintSpooler.getInstance();
    }

    /**
     * Skipped when the check.computer.time preference is false (the default is true). The
     * processor receives a description of the user and machine; a ProcessorException is shown to
     * the user and, if shutdown is true, ends the session.
     */
    public void checkComputerTime(String korisnik, boolean shutdown) {
        boolean checkTime = PREFERENCES.getBoolean("check.computer.time", true);
        if (!checkTime) {
            return;
        }

        try {
            DateTimeProcessor dateTimeProcessor = (DateTimeProcessor) getBean("dateTimeProcessor");
            dateTimeProcessor.setKorisnik(korisnik);
            dateTimeProcessor.finish();
        } catch (ProcessorException e) {
            TouchscreenOptionDialog.showMessageDialog(e.getMessage());
            if (shutdown) {
                shutdown();
            }
        }
    }

    /**
     * Builds a string such as "User: <login name>, Mac: <MAC address>" from the JVM user.name
     * property and the machine's MAC address.
     */
    private String createKorisnik() {
        StringBuilder builder = new StringBuilder();
        builder.append("User: ");
        builder.append(System.getProperty("user.name"));
        builder.append(", Mac: ");
        builder.append(Utilities.getMacAddress());
        return builder.toString();
    }

    /**
     * PosMain.brojPokretanja counts the running instances and each call decrements it once. Only
     * when it reaches zero are the shutdown event published, the OS shutdown script run and the
     * JVM exited; otherwise only this instance's window is disposed and the method returns.
     */
    public void shutdown() {
        sync();
        PosMain.brojPokretanja--;
        if (PosMain.brojPokretanja == 0) {
            getApplicationContext().publishEvent(new PosShutdownEvent(this, kasa));
            executeShutdownScript();
            System.exit(0);
        } else if (null != mainWindow) {
            mainWindow.dispose();
        }
    }

    /**
     * Creates an empty temporary file and calls FileDescriptor.sync on it before shutdown. Any
     * failure is logged as fatal and ignored; the stream is always closed quietly and the file
     * deleted.
     */
    private static void sync() {
        FileOutputStream fos = null;
        File syncFile = null;
        try {
            syncFile = File.createTempFile("pos", "sync");
            fos = new FileOutputStream(syncFile);
            fos.getFD().sync();
        } catch (Exception e) {
            LOG.fatal(e.getMessage(), e);
            return;
        } finally {
            IOUtils.closeQuietly(fos);
            if (null != syncFile) {
                syncFile.delete();
            }
        }
    }

    /**
     * Controlled by the shutdown.enabled preference (default true). The command is chosen from
     * os.name, which defaults to WINDOWS when the property is missing. It runs on a non-daemon
     * thread that is joined, so the command is issued before the caller reaches System.exit.
     */
    private void executeShutdownScript() {
        Boolean shutdownScriptEnabled = PREFERENCES.getBoolean("shutdown.enabled", true);
        if (!shutdownScriptEnabled) {
            return;
        }

        Thread thread = new Thread(() -> {
            String osName = System.getProperty("os.name", "WINDOWS").toUpperCase();
            String shutdownScript = osName.contains("WINDOWS")
                ? "shutdown -s -t 0"
                : "/sbin/shutdown -h now";
            try {
                Runtime
                    .getRuntime()
                    .exec(shutdownScript);
            } catch (IOException e) {
                // This exception is thrown inside the shutdown thread, so it ends that thread and
                // does not reach the caller of executeShutdownScript.
                throw ExceptionUtils.wrap(e);
            }
        }, "shutdown");

        thread.setDaemon(false);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see that it was interrupted
            // while waiting.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Before the main window exists (for example while the configuration wizard or the import
     * dialog is open), a fresh PosFrame is returned so dialogs still get a parent frame.
     */
    public Frame getPosMainWindow() {
        if (null != mainWindow) {
            return mainWindow.getFrame();
        }
        return new PosFrame();
    }

    public PosFrame getMainWindow() {
        if (null != mainWindow)
            return (PosFrame) mainWindow.getFrame();

        // kasa nije još konfigurirana tako da nema mainWindowa
        return new PosFrame();
    }

    public PosFramable getPosFrameWindow() {
        return mainWindow;
    }

    void setSplashScreen(SplashScreen screen) {
        this.splashScreen = screen;
    }

    /**
     * Closes every tab and logs off each waiter known to the controller. A UserException for one
     * waiter is logged as a warning and the loop goes on with the rest. The register is reloaded
     * at the end, so its state reflects the logoffs.
     */
    public void odjaviSveKorisnike() {
        getPosTabs().closeAll();
        SecurityController sc = getKasaController().getSecurityController();
        for (Konobar konobar : getKasaController().getKonobari()) {
            try {
                logoff(sc, konobar);
            } catch (UserException e) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn(e.getMessage(), e);
                }
            }
        }
        setKasa(kasaService.find(getKasa()));
    }

    /**
     * A waiter who still has a panel on the logon screen is logged out through the FUNKCIJA_LOGOUT
     * function bean, which works on that waiter's invoice controller; a waiter without a panel is
     * logged off directly in the security controller.
     */
    private void logoff(SecurityController sc, Konobar konobar) throws UserException {
        if (null != getPosLogon().getPanel(konobar)) {
            ((Funkcija) getBean("FUNKCIJA_LOGOUT")).execute(sc.getRacuniController(konobar));
        } else {
            sc.logoff(konobar);
        }
    }

    public Long getKasaId() {
        return getKasa().getId();
    }

    void setScreenSize(Dimension screenSize) {
        this.screenSize = screenSize;
    }

    public boolean hasScreenSize() {
        return null != screenSize;
    }

    /**
     * Reads the kasaController field directly, like several other query methods here, so
     * getKasaController() must have run at least once or these calls throw a NullPointerException.
     */
    public boolean isAnyPMSEnabled() {
        return kasaController.isAnyPMSEnabled();
    }

    /**
     * The SLANJE_GOTOVINSKIH parameter is looked up only when Opera is active, because of the
     * short-circuit; its Boolean value is unboxed, so a missing value would fail.
     */
    public boolean isSlanjeGotovinskihRacunaToForeignPMS() {
        return kasaController.isOpera()
            && parametriKaseService.findByTypeAndKey(ParametarKaseType.OPERA, ParametarKaseKeyType.SLANJE_GOTOVINSKIH).getBooleanValue();
    }

    public ParametarKaseType findEnabledPMS() {
        return parametriKaseService.findEnabledPMS(kasa);
    }

    public boolean isVanjskiSustavStarted() {
        return vanjskiSustavStarted;
    }

    public void setVanjskiSustavStarted(boolean vanjskiSustavStarted) {
        this.vanjskiSustavStarted = vanjskiSustavStarted;
    }

    /**
     * Configures the offline backup processor with the default XE backup folder, this register's
     * code and the main window as owner, then runs it with finish().
     */
    public void arhiviranjeOfflineDatabase() {
        String directory = Database.getDefaultXEBackupFolder();

        ArhiviranjeOfflineBazeProcessor arhiviranjeOfflineBazeProcessor =
            (ArhiviranjeOfflineBazeProcessor) getApplicationContext().getBean("backupOfflineKaseProcessor");

        arhiviranjeOfflineBazeProcessor.setDirectory(new File(directory));
        arhiviranjeOfflineBazeProcessor.setSifraKase(kasa.getSifra());
        arhiviranjeOfflineBazeProcessor.setOwner(getMainWindow());

        arhiviranjeOfflineBazeProcessor.finish();
    }

    public boolean findSlojZaGrupuArtikalaExists(String menuNaziv) {
        return kasaService.findSlojZaGrupuArtikalaExists(kasa, menuNaziv);
    }

    @Override
    public boolean isMultitenant() {
        return isMultitenant;
    }

    /**
     * Builds two time bounds from now. For example, at 12:00 with 30 minutes for expired
     * reservations and 60 minutes of notice, expired reservations are counted from 11:30 and
     * upcoming ones up to 13:00. The stol service decides using both bounds, leaving out the given
     * reservation id.
     */
    public boolean isTableFree(Integer brStola, Long ignoredRezervationId) {
        // isključeno upravljanje rezervacijama ili je broj stola -1
        if (!parametriKaseService.isParametarKaseEnabled(ParametarKaseType.REZERVACIJE_STOLA) || brStola == -1) {
            return true;
        }

        Integer istekleRezervacijePeriod = kasaController.getVrijemeIsteklihRezervacija();
        Date istekleRezervacijeFrom = UtilitiesDate.add(new Date(), Calendar.MINUTE, -istekleRezervacijePeriod);

        int vrijemeObavijestiZaNarudzbe =
            parametriKaseService.findByTypeAndKey(ParametarKaseType.REZERVACIJE_STOLA, ParametarKaseKeyType.VRIJEME_OBAVIJESTI).getIntegerValue();
        Date datumOd = UtilitiesDate.add(new Date(), Calendar.MINUTE, vrijemeObavijestiZaNarudzbe);

        return stolService.isTableFree(kasa, brStola, datumOd, istekleRezervacijeFrom, ignoredRezervationId);
    }

    /**
     * Passes -1L as the reservation id to leave out of the check.
     */
    public boolean isTableFree(Integer brStola) {
        return isTableFree(brStola, -1L);
    }

    public boolean isOperaLoyaltyEnabled() {
        return kasaController.isOperaLoyaltyEnabled();
    }

    /**
     * Unchecked exception that the constructor declares in its throws clause.
     */
    private static final class InitException extends RuntimeException {

        public InitException(String s) {
            super(s);
        }

        public InitException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Fast restart without leaving the JVM: all users are logged off, the tabs are closed, the
     * register data is refreshed and the restart is logged. splashScreen is disposed without a
     * null check, so setSplashScreen must have been called first.
     */
    public void reset(String konobar) {
        getKasaController().getSecurityController().logoffAll();
        posTabs.closeAll();
        kasaController.refreshKasa();
        logirajBrziRestart(konobar);
        splashScreen.dispose();
    }

    /**
     * Writes a BRZI_RESTART entry for this register that uses the bundle's fast-restart title as
     * both its name and its text, records the given waiter and the current time, and then finishes
     * the log processor.
     */
    private void logirajBrziRestart(String konobar) {
        LogProcessor logProcessor = (LogProcessor) getApplicationContext().getBean("logProcessor");
        KasaLog kasaLog = new KasaLog(kasa.getId(), BUNDLE.getString("funkcija.brziRestart"), konobar, BUNDLE.getString("funkcija.brziRestart"), LogType.BRZI_RESTART, new Date());
        logProcessor.addLog(kasaLog);
        logProcessor.finish();
    }

    /**
     * Settles which register this session uses. A code that is found goes on to the object checks.
     * A code that is not found shows a message and marks a new register. No code at all marks a
     * new register silently. In both new-register cases the wizard below must run.
     */
    private void reselectKasa(String sifra) {
        Kasa kasa = findKasa(sifra);
        if (kasa == null && null != sifra) {
            if (null != splashScreen) {
                splashScreen.setVisible(false);
            }
            TouchscreenOptionDialog.showMessageDialog(new Frame(), BUNDLE, "message.nePostojiSifraKase", new Object[] { sifra });
            novaKasa = true;
        } else if (null == sifra) {
            if (null != splashScreen) {
                splashScreen.setVisible(false);
            }
            novaKasa = true;
        }
        // findKasa can also set novaKasa and return an imported register; clearing both values
        // here makes the wizard open in new-register mode in every such case.
        if (novaKasa) {
            kasa = null;
            sifra = null;
        }

        PosKonfiguracijaProcessor posKonfiguracijaProcessor = (PosKonfiguracijaProcessor) getApplicationContext().getBean("posKonfiguracijaProcessor");
        posKonfiguracijaProcessor.refresh();
        // With no registers at all, the user is told and shutdown is called; shutdown exits only
        // when this is the last counted instance.
        if (!posKonfiguracijaProcessor.hasKase()) {
            if (null != splashScreen) {
                splashScreen.setVisible(false);
            }
            TouchscreenOptionDialog.showMessageDialog(new Frame(), BUNDLE, "message.nePostojeKase");
            shutdown();
        }

        try {
            boolean allOK;
            // The object checks run only for a known code; a new register always goes through the
            // wizard, and forceConfig sends even a valid register there. The splash screen is
            // hidden while the wizard is open and shown again afterwards.
            if (null != sifra) {
                posKonfiguracijaProcessor.setKasaSifra(sifra);
                allOK = checkObjects(posKonfiguracijaProcessor);
            } else {
                allOK = false;
            }
            if (allOK && !forceConfig) {
                posKonfiguracijaProcessor.cancel();
            } else {
                if (null != splashScreen) {
                    splashScreen.setVisible(false);
                }
                configureKasa(kasa, posKonfiguracijaProcessor);
                if (null != splashScreen) {
                    splashScreen.splash();
                }
            }
            // The code that counts is the one left in the processor after the checks or the
            // wizard, not the one passed in; if no register matches it, an
            // IllegalArgumentException stops the start.
            sifra = posKonfiguracijaProcessor.getKasaSifra();
            this.kasa = kasaService.findBySifra(sifra);
            if (null == this.kasa) {
                throw new IllegalArgumentException(BUNDLE.getString("message.nijePostavljenaKasa"));
            }
        } catch (ProcessorException e) {
            throw ExceptionUtils.wrap(e);
        }
        novaKasa = false;
        if (!firstRun) {
            getKasaController().refreshKasa();
            firstRun = false;
        }
    }

    /**
     * A UserException from the checks is logged as a warning, and the result then depends on
     * whether autoFix() succeeds; a clean check returns true.
     */
    private Boolean checkObjects(PosKonfiguracijaProcessor posKonfiguracijaProcessor) {
        try {
            posKonfiguracijaProcessor.checkObjects();
        } catch (UserException e) {
            LOG.warn(e.getMessage(), e);
            return posKonfiguracijaProcessor.autoFix();
        }

        return true;
    }

    /**
     * Resets novaKasa and then tries the active register with the given code. If the code is
     * unknown but other active registers exist, it returns null with novaKasa still false, and
     * reselectKasa reports the unknown code. With no code, or with no active registers at all, it
     * marks a new register and, only on an offline schema, starts the data import.
     */
    private Kasa findKasa(String sifra) {
        novaKasa = false;
        if (null != sifra) {
            Kasa kasa = kasaService.findAktivnaBySifra(sifra);
            if (null != kasa)
                return kasa;
            if (kasaService.countAktivne() > 0)
                return null;
        }
        novaKasa = true;
        return isOfflineSchema ? getImported() : null;
    }

    /**
     * Sets forceConfig and, for as long as the import dialog runs, adds a temporary ADMIN
     * principal to the context subject, which is removed afterwards. The one-element array lets
     * the dialog listener hand the imported register code back to this method. If the code stays
     * null, null is returned.
     */
    private Kasa getImported() {
        LOG.info("Importing XML file data.");
        forceConfig = true;
        Subject current = ContextSubjectProvider.getSubject();
        Konobar adminKorisnik = new Konobar(-1L, "ADMIN", "ADMIN", "", "");
        current.getPrincipals().add(adminKorisnik);
        splashScreen.setVisible(false);

        String[] sifra = new String[1];

        ImportPodaciDialog dialog = (ImportPodaciDialog) getApplicationContext().getBean("importPodaciDialog");
        dialog.addCommitCancelListener(new CommitCancelListener<Object>() {

            // Chooses the import path from the dialog. A ProcessorException from the file import
            // is shown to the user and leaves the dialog open so the import can be tried again.
            public void onCommit(CommitEvent<Object> e) {
                if (dialog.isAlternativnaVeza()) {
                    importFromAlternativna(sifra);
                    dialog.dispose();
                } else {
                    try {
                        importFromFile(e, sifra);
                        dialog.dispose();
                    } catch (ProcessorException e1) {
                        TouchscreenOptionDialog.showMessageDialog(e1.getMessage());
                    }
                }
            }

            // Copies the server, port, SID, credentials and service-name flag from the dialog into
            // the schema import processor. It runs the processor only when canFinish() allows it;
            // otherwise it cancels and clears the returned code.
            private void importFromAlternativna(String[] sifra) {
                ImportPodaciDialog.AlternativnaVezaStruct podaci = dialog.getAlternativnaVeza();
                PodaciPOSSchemaImportProcessor podaciPOSSchemaImportProcessor =
                    (PodaciPOSSchemaImportProcessor) getApplicationContext().getBean("podaciPOSSchemaImportProcessor");
                podaciPOSSchemaImportProcessor.setServer(podaci.server);
                podaciPOSSchemaImportProcessor.setPort(podaci.port);
                podaciPOSSchemaImportProcessor.setSid(podaci.sid);
                podaciPOSSchemaImportProcessor.setUsername(podaci.username);
                podaciPOSSchemaImportProcessor.setPassword(podaci.password);
                podaciPOSSchemaImportProcessor.setSifraKase(dialog.getSifraKase());
                podaciPOSSchemaImportProcessor.setUseServiceName(podaci.useServiceName);
                if (podaciPOSSchemaImportProcessor.canFinish())
                    podaciPOSSchemaImportProcessor.finish();
                else {
                    podaciPOSSchemaImportProcessor.cancel();
                    sifra[0] = null;
                }
            }

            // The committed object is a two-element String array: the register code first, then
            // the path of the import file. The code is stored before the import runs, and it is
            // cleared again if the processor cannot finish.
            private void importFromFile(CommitEvent e, String[] sifra) {
                String[] dataArray = (String[]) e.getCommitedObject();
                sifra[0] = dataArray[0];
                String importFile = dataArray[1];

                PodaciFileImportProcessor podaciFileImportProcessor = (PodaciFileImportProcessor) getApplicationContext().getBean("podaciFileImportProcessor");
                podaciFileImportProcessor.setSifra(sifra[0]);
                podaciFileImportProcessor.setFile(new File(importFile));
                if (podaciFileImportProcessor.canFinish())
                    podaciFileImportProcessor.finish();
                else {
                    podaciFileImportProcessor.cancel();
                    sifra[0] = null;
                }
            }

            // Cancelling leaves the returned code null, so getImported returns no register.
            public void onCancel(CancelEvent e) {
                dialog.dispose();
            }
        });
        dialog.setVisible(true);

        splashScreen.splash();
        current.getPrincipals().remove(adminKorisnik);
        return null == sifra[0] ? null : kasaService.findBySifra(sifra[0]);
    }

    /**
     * The wizard opens in new-register mode when kasa is null. Closing the dialog window or
     * cancelling the wizard ends the JVM at once with System.exit(0), without going through
     * shutdown(). Finishing disposes the dialog, and the windowClosed listener then disposes the
     * wizard.
     */
    private void configureKasa(Kasa kasa, PosKonfiguracijaProcessor posKonfiguracijaProcessor) {
        if (null == posKonfiguracijaProcessor) {
            throw new IllegalArgumentException("PosKonfiguracijaProcessor == null");
        }
        KonfiguracijaKaseWizard konfiguracijaKaseWizard = new KonfiguracijaKaseWizard(null == kasa, this, posKonfiguracijaProcessor);
        TouchscreenWizard wizard = konfiguracijaKaseWizard.getWizard();
        JDialog dialog = ErrorManagerAwareDialog.getDialogWithStatus(wizard.getTitle(), true);
        dialog.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        konfiguracijaKaseWizard.addWizardListener(new WizardAdapter() {

            public void wizardCanceled(WizardEvent e) {
                System.exit(0);
            }

            @Override
            public void wizardFinished(WizardEvent wizardEvent) {
                dialog.dispose();
            }
        });
        dialog.addWindowListener(new WindowAdapter() {

            public void windowClosed(WindowEvent e) {
                wizard.dispose();
            }
        });
        dialog.setContentPane(wizard.getContentPane());
        UtilitiesSwing.safeSetSize(dialog, 900, 700);
        dialog.setResizable(true);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    /**
     * Resends each invoice on its own, so one failure does not stop the rest. The result maps each
     * invoice id, in input order, to "OK" or to the exception message; String.valueOf turns a
     * missing message into "null".
     */
    public Map<Long, String> resendDigitalInvoices(Collection<Racun> neprebaceniInvoiceRacune, Konobar konobar) {
        Map<Long, String> invoiceStatusMap = new LinkedHashMap<>();
        for (Racun racun : neprebaceniInvoiceRacune) {
            try {
                resendInvoicePreview(racun, konobar);
                invoiceStatusMap.put(racun.getId(), "OK");
            } catch (Exception e) {
                logger.error(e.getMessage());
                invoiceStatusMap.put(racun.getId(), String.valueOf(e.getMessage()));
            }
        }
        return invoiceStatusMap;
    }

    /**
     * Sets up the invoice preview processor for a single copy of the invoice through the preview
     * printer, with the resend flag on, and runs it.
     */
    private void resendInvoicePreview(Racun racun, Konobar konobar) {
        PrintRacunProcessor printRacunProcessor = (PrintRacunProcessor) getBean("invoicePreviewProcessor");
        RacunPrinter racunPrinter = (RacunPrinter) getBean("invoicePreviewPrinter");
        printRacunProcessor.setKasa(getKasa());
        printRacunProcessor.setKonobar(konobar);
        printRacunProcessor.setRacun(racun);
        printRacunProcessor.setBrojKopija(1);
        printRacunProcessor.setRacunPrinter(racunPrinter);
        printRacunProcessor.setResend(true);
        printRacunProcessor.finish();
    }

    /**
     * Goes through the unfiscalized invoices in order. A clean result moves on to the next
     * invoice; an error result or a ProcessorException (logged at info) breaks the loop. Since
     * error results are reported only when breakOnError is true, without it only an exception
     * stops the loop. The label and the optional message are then based on a fresh count of
     * unfiscalized invoices.
     */
    public void fiskaliziraj(boolean breakOnError, Konobar konobar, boolean showErrorMessage) {
        Collection<Racun> racuni = getRacuniZaFiskalizaciju();
        if (LOG.isDebugEnabled()) {
            LOG.debug("fiskaliziraj");
        }
        for (Racun racun : racuni) {
            try {
                boolean error = fiskalizirajRacun(getKasa(), racun, breakOnError, konobar);
                if (!error) {
                    continue;
                }
            } catch (ProcessorException e1) {
                LOG.info("iiiFiskalizacijaRacunaProcessor:" + e1);
            }
            break;
        }
        boolean imaNeFiskRacuna = racunService.countNeFiskaliziraniRacuni(kasa) >= 1;
        getPosFrameWindow().refreshNeFiskaliziraniRacuniLabel(imaNeFiskRacuna);
        if (showErrorMessage) {
            if (imaNeFiskRacuna) {
                showErrorMessage(racunService.getRbrNeFiskaliziranihRacuna(kasa));
            } else {
                TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.sviRacuniSuUspijesnoFiskalizirani");
            }
        }
    }

    /**
     * Builds the bundle text followed by "<br/>" and the comma-joined invoice numbers, for example
     * 12, 15 and 19 give "...<br/>12,15,19". The first next() needs a non-empty collection;
     * fiskaliziraj calls this only after its count was at least one.
     */
    private void showErrorMessage(Collection<Integer> neuspjesnoFiskaliziraniRacuni) {
        StringBuilder message = new StringBuilder();
        message.append(UtilitiesText.getResourceBundleForNameBase(BUNDLE, "message.racuniNisuFiskalizirani"));
        message.append("<br/>");
        Iterator<Integer> it = neuspjesnoFiskaliziraniRacuni.iterator();
        message.append(it.next());
        while(it.hasNext()) {
            message.append(",");
            message.append(it.next());
        }
        TouchscreenOptionDialog.showMessageDialog(message.toString());
    }

     private Collection<Racun> getRacuniZaFiskalizaciju() {
        return racunService.getNeFiskaliziraniRacuni(getKasa());
    }

    /**
     * An invoice that is already fiscalized but still has an unfiscalized tip only gets its tip
     * sent. Otherwise the invoice goes through the processor chosen by getFiskalizacijaProcessor.
     * Its result counts as an error only when breakOnError is set and the response is missing or
     * an error response. Without an error, a pending tip is fiscalized next and its result is
     * returned instead.
     */
    private boolean fiskalizirajRacun(Kasa kasa, Racun racun, boolean breakOnError, Konobar konobar) throws ProcessorException {
        if (racun.isFiskaliziran() && racun.hasNefiskaliziranaNapojnica()) {
            return fiskalizirajNapojnicu(kasa, racun, breakOnError, konobar);
        }

        IIIFiskalizacijaRacunaProcessor fiskalizacijaRacunaProcessor = (IIIFiskalizacijaRacunaProcessor) getBean(getFiskalizacijaProcessor(racun));
        fiskalizacijaRacunaProcessor.setKasa(kasa);
        fiskalizacijaRacunaProcessor.setKonobar(konobar);
        fiskalizacijaRacunaProcessor.setRacun(racun);
        String sifraVrsteNaplateForFiskalizacija = getSifraVrsteNaplateForFiskalizacija(racun);
        fiskalizacijaRacunaProcessor.setSifraVrsteNaplate(sifraVrsteNaplateForFiskalizacija);
        fiskalizacijaRacunaProcessor.finish();
        boolean isErrorResponse = breakOnError
                &&
            (fiskalizacijaRacunaProcessor.getOdgovor() == null || fiskalizacijaRacunaProcessor.getOdgovor().isErrorResponse());
        if (!isErrorResponse && racun.hasNefiskaliziranaNapojnica()) {
            return fiskalizirajNapojnicu(kasa, racun, breakOnError, konobar);
        }

        return isErrorResponse;
    }

    /**
     * Uses the tip fiscalization processor with the tip's own payment type code; the error rule is
     * the same as for invoices.
     */
    private boolean fiskalizirajNapojnicu(Kasa kasa, Racun racun, boolean breakOnError, Konobar konobar) throws ProcessorException {
        IIIFiskalizacijaRacunaProcessor fiskalizacijaNapojniceProcessor = (IIIFiskalizacijaRacunaProcessor) getBean("iiiFiskalizacijaNapojniceProcessor");
        fiskalizacijaNapojniceProcessor.setKasa(kasa);
        fiskalizacijaNapojniceProcessor.setKonobar(konobar);
        fiskalizacijaNapojniceProcessor.setRacun(racun);
        String sifraVrsteNaplateForFiskalizacijaNapojnice = getSifraVrsteNaplateForFiskalizacijaNapojnice(racun.getId());
        fiskalizacijaNapojniceProcessor.setSifraVrsteNaplate(sifraVrsteNaplateForFiskalizacijaNapojnice);
        fiskalizacijaNapojniceProcessor.finish();

        return breakOnError
            && (Objects.isNull(fiskalizacijaNapojniceProcessor.getOdgovor()) || fiskalizacijaNapojniceProcessor.getOdgovor().isErrorResponse());
    }

    /**
     * The tip's payment type is the one on the payment entry that is not included in the total and
     * has the highest rbr. For example, with entries rbr 1 (in total), 2 and 3 (both outside the
     * total), entry 3 is used. With no such entry an empty code is returned.
     */
    private String getSifraVrsteNaplateForFiskalizacijaNapojnice(Long racunId) {
        List<NaplataDataHolder> dataHolders = naplataRacunaService.findNaplataDataHoldersByRacunId(racunId);

        VrstaNaplate vrstaNaplateNapojnice = dataHolders
            .stream()
            .filter(holder -> !holder.isUkljucenaUTotal())
            .max(Comparator.comparing(NaplataDataHolder::getRbr))
            .map(NaplataDataHolder::getVrstaNaplate)
            .orElse(null);
        if (Objects.isNull(vrstaNaplateNapojnice)) {
            return "";
        }
        return vrstaNaplateNapojnice.getSifraZaFiskalizaciju();
    }

    /**
     * A null or empty list of payment types gives an empty code; otherwise VrstaNaplate picks the
     * single payment type used for fiscalization.
     */
    private String getSifraVrsteNaplateForFiskalizacija(Racun racun) {
        List<VrstaNaplate> vrsteNaplate = naplataRacunaService.findVrsteNaplate(racun);
        if (Objects.isNull(vrsteNaplate) || vrsteNaplate.isEmpty()) {
            return "";
        }
        VrstaNaplate vrstaNaplate = VrstaNaplate.getVrstaNaplateForFiskalizacija(vrsteNaplate);
        return vrstaNaplate.getSifraZaFiskalizaciju();
    }

    /**
     * The checks run in order and the first match wins. The AT fiscal system overrides everything
     * else. For example, an order that includes its pro-forma invoice but is a supporting document
     * still marked for fiscalization fails the third test and falls through to the
     * supporting-documents processor.
     */
    private String getFiskalizacijaProcessor(Racun racun) {
        if (isAtFiskalizacija()) {
            return "iiiAtFiskalizacijaRacunaProcessor";
        } else if (racun.includePredracunInFiskalizacija() && (racun.isNarudzba() || racun.isFiskaliziran()) &&
            isPrateciDokumentFiskaliziran(racun)) {
            return "iiiFiskalizacijaPredracunaProcessor";
        } else if (racun.isPrateciDokument()) {
            return "iiiFiskalizacijaPratecihDokumenataProcessor";
        } else if (racun.includePredracunInFiskalizacija()) {
            return "iiiFiskalizacijaracunaSPredracunomProcessor";
        } else {
            return "iiiFiskalizacijaRacunaProcessor";
        }
    }

    public boolean isAtFiskalizacija() {
        return kasa.getOznakaFiskalnogSustava().equals(OznakaFiskalnogSustava.AT.toString());
    }

    /**
     * Writes a RAD_APLIKACIJE entry for this register with "POS" as the user and the startup title
     * followed by the formatted current time, then finishes the log processor; run() calls it
     * last, once kasa is set.
     */
    private void logiranjeRadaAplikacije() {
        LogProcessor logProcessor = (LogProcessor) getApplicationContext().getBean("logProcessor");
        KasaLog kasaLog = new KasaLog(
            kasa.getId(),
            BUNDLE.getString("title.pokretanjeAplikacije"),
            "POS",
            BUNDLE.getString("title.pokretanjeAplikacije") + ": " + UtilitiesDate.formatDateTime(new Date()),
            LogType.RAD_APLIKACIJE,
            new Date()
        );
        logProcessor.addLog(kasaLog);
        logProcessor.finish();
    }

    /**
     * Anything that is not a supporting document counts as done. A supporting document counts as
     * done only when it is not marked for fiscalization.
     */
    private boolean isPrateciDokumentFiskaliziran(Racun racun) {
        if (racun.isPrateciDokument()) {
            return !racun.isPrateciDokumentZaFiskalizaciju();
        }
        return true;
    }

    public JPanel getLogonPanel() {
        return logonPanel.getMainPanel();
    }

    public PosLogon getPosLogon() {
        return logonPanel;
    }

    /**
     * Creates the full-cache controller on the first call and returns the same instance
     * afterwards; methods that read the field directly rely on this having happened.
     */
    public KasaController getKasaController() {
        if (null != kasaController)
            return kasaController;

        kasaController = new KasaControllerFullCache(this);
        return kasaController;
    }

    void setUiPortable(boolean uiPortable) {
        this.uiPortable = uiPortable;
    }

    /**
     * Touchscreen mode is the default when the preference is missing.
     */
    public static boolean isTouchscreenMode() {
        return PREFERENCES.getBoolean(KEY_TOUCH_SCREEN_PRESENT, true);
    }

    public void setParametriKaseService(ParametriKaseService parametriKaseService) {
        this.parametriKaseService = parametriKaseService;
    }

    public boolean isLicenceValid(hr.taltalix.licences.LicenceType tip) {
        return parametriKaseService.isLicenceValid(getKasa(), tip);
    }

    /**
     * Requires both the register's ban on working with open invoices and the OGRANICENE_NARUDZBE
     * parameter to be enabled.
     */
    public boolean isOgraniceneNarudzbeMode() {
        if (!kasa.isZabranjenRadSOtvorenimRacunima()) {
            return false;
        }

        if (parametriKaseService.isParametarKaseEnabled(ParametarKaseType.OGRANICENE_NARUDZBE)) {
            return true;
        }

        return false;
    }

    public boolean isAutomatskiStornoFiskalneNapojniceEnabled() {
        return parametriKaseService.isParametarKaseEnabled(ParametarKaseType.AUTOSTORNO_NAPOJNICE);
    }

    public boolean isObavezanUnosNapomeneKodStornoNarudzbeEnabled() {
        return parametriKaseService.isParametarKaseEnabled(ParametarKaseType.STORNO_NAR_NAPOMENA);
    }

    /**
     * The parameter lookup result and its value are used without a null check, so the parameter
     * must exist for this register; getFilterNumber relies on the same.
     */
    public boolean isOmogucenoPreuzimanjeViseNarudzbiOdjednomPSO() {
        return parametriKaseService.findByTypeAndKey(ParametarKaseType.NARUDZBE_GOSTA, ParametarKaseKeyType.PREUZIMANJE_VISE_NARUDZBI).getBooleanValue();
    }

    public Integer getFilterNumber() {
        return parametriKaseService.findByTypeAndKey(ParametarKaseType.RAZNO, ParametarKaseKeyType.FILTER_NUMBER)
            .getIntegerValue();
    }

    /**
     * A payment entry counts as a Protel tip only when it is kept out of the invoice total and the
     * PROTEL parameter is enabled.
     */
    public boolean isNapojnicaZaProtel(NaplataDataHolder naplataDataHolder) {
        return !naplataDataHolder.isUkljucenaUTotal() && parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PROTEL);
    }

    public boolean isOfflineSchema() {
        return isOfflineSchema;
    }

    /**
     * True when either the type resolved for this instance or MISHSupport's current type is
     * NOVA_VEZA.
     */
    public boolean isAlternativnaVeza() {
        return connectionType.equals(ConnectionType.NOVA_VEZA)
            || MISHSupport.getCurrentConnectionType().equals(ConnectionType.NOVA_VEZA);
    }

    @Override
    public boolean hasMishConnection() {
        // Outside an offline schema, or once an alternative connection is in use, the connection
        // is always reported as present; otherwise each call asks MISHSupport again.
        if (isOfflineSchema() && !isAlternativnaVeza()) { // kada je offline schema fali mish veza sve dok se ne uspije spojiti
            return MISHSupport.getCurrentConnectionType().equals(ConnectionType.NOVA_VEZA);
        }
        return true;
    }

    public boolean isFlexiEnabled() {
        if (null == flexiEnabled) {
            // Evaluated once per instance: Flexi needs Opera and a non-empty Flexi board product
            // code, and later changes to either are not picked up.
            flexiEnabled = kasaController.isOpera() && !UtilitiesText.isNullOrEmpty(kasaController.getSifraFlexiPansionProizvoda());
        }
        return flexiEnabled;
    }

    @Override
    public String[] getAvailabelPlugins() {
        // Lists the names of all beans in the context whose type is NaplataPluginAction.
        return getApplicationContext().getBeanNamesForType(NaplataPluginAction.class);
    }

    public String getShema() {
        return shema;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setPraPosGasFinderService(PraPosGasFinderService praPosGasFinderService) {
        this.praPosGasFinderService = praPosGasFinderService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setMultitenantClient(MultitenantClient multitenantClient) {
        this.multitenantClient = multitenantClient;
    }

    /**
     * Only a ServiceException from the ping counts as a failed connection; other exceptions reach
     * the caller.
     */
    private boolean testMultitenantConnection() {
        try {
            multitenantClient.ping();
            return true;
        } catch (ServiceException e) {
            return false;
        }
    }

    /**
     * Multitenant setups only ping the multitenant service. Otherwise the check runs only when the
     * provjeraVezeKodNaplate.enabled preference is on (the default is off, which reports success).
     * Missing connection data counts as no connection.
     */
    public boolean testMishConnection() {
        if (isMultitenant()) {
            return testMultitenantConnection();
        }

        boolean isProvjeraEnabled = PREFERENCES.getBoolean("provjeraVezeKodNaplate.enabled", false);
        if (!isProvjeraEnabled) {
            return true;
        }

        if (Objects.isNull(mishConnectionData)) {
            return false;
        }

        return MISHSupport.testConnection(mishConnectionData);
    }

    public ConnectionType getCurrentConnectionType() {
        return connectionType;
    }

    public MishConnectionData getMishConnectionData() {
        return mishConnectionData;
    }

    public void setStolService(StolService stolService) {
        this.stolService = stolService;
    }

    public String[] getZabranjeneVrsteNaplate() {
        return kasaController.getZabranjeneVrsteNaplate();
    }

    public boolean isObavezanUnosNapomeneKodStornoRacuna() {
        return kasa.isObavezanUnosNapomeneKodStornoRacuna();
    }
}
