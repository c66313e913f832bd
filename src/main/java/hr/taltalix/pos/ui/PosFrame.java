/*
 * Main point-of-sale window. The constructor reads the kasa and its parameters through
 * parametriKaseService to decide which features are on. It builds the status icons and lays out
 * application.getPosTabs() above a status bar. It then starts background java.util.Timer tasks: a
 * one-second clock, an optional ping, a periodic fiskalizacija/PKA/order panel/invoice check,
 * 30-minute opera and protel checks, narudzbe gosta polling and a three-hour database version
 * check. Timer tasks and mouse listeners share the status icons and the step and ping counters.
 * Clicking an icon queries again and shows the result in a TouchscreenOptionDialog.
 */
package hr.taltalix.pos.ui;

import com.intellij.uiDesigner.core.Spacer;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.application.ApplicationInformations;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.model.TimerContainer;
import hr.taltalix.common.model.TimerContainerRegistry;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.ExceptionDialog;
import hr.taltalix.common.ui.ImageCache;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesInput;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.JdbcConnectionStringSplitter;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.persistence.MishConnectionData;
import hr.taltalix.persistence.Ping;
import hr.taltalix.plaf.AbstractApplicationUIManager;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.PosFramable;
import hr.taltalix.pos.PosMain;
import hr.taltalix.pos.SecurityController;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.NarudzbeGostaService;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Ucestalost;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.fiskalizacija.IIIFiskalException;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.notifications.NotificationServiceImpl;
import hr.taltalix.pos.orderspanel.OrdersPanelService;
import hr.taltalix.pos.pms.opera.client.OperaPmsService;
import hr.taltalix.pos.pms.protel.client.ProtelPmsService;
import hr.taltalix.updater.Updater;
import hr.taltalix.updater.UpdaterFactory;
import hr.taltalix.updater.VersionState;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Registered with TimerContainerRegistry in the constructor. The PosFramable methods near the end
 * let other code refresh the status icons and status text.
 */
public class PosFrame
        extends JFrame
        implements TimerContainer, PosFramable {
    /**
     * Static so that the static noWorkAllowed can use it. Every user-visible message and label in
     * this class is read from this bundle.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("PosFrame");
    private static final String TITLE = ApplicationInformations.getTitle();

    // Instance variables
    private final Preferences preferences = UtilitiesConfiguration.getClassPreferences(PosFrame.class);
    /**
     * Null only when the no-argument constructor is used; every other path reads the kasa,
     * services and tabs from it.
     */
    final private KagApplication application;
    private KasaController kasaController;
    // control
    private ActionTextLabel statusBarText;
    /**
     * Both fonts are assigned in loadProperties, which the constructor calls before
     * layoutComponents, where getStatusBarText and getPingLabel apply them.
     */
    private Font statusBarFont;
    private Font statusBarDateFont;
    /**
     * Created lazily by getDateTimeLabel during layoutComponents. The clock task in runClock
     * writes to it, so the layout has to happen before initialize starts that task.
     */
    private JLabel dateTimeLabel;
    /**
     * Created only when pingEnabled, because getStatusBar calls getPingLabel only then, and
     * runPing, which updates it, is also started only then.
     */
    private JLabel pingLabel;
    private JLabel fiskalizacijaLabel;
    private PosFrameStatusIcon fiskalizacijaRacuniLabel;
    private JLabel pkaRacuniLabel;
    // statistika
    private double pingFailed;
    private double pingSucced;
    private double pingTotalTime;
    // vrijeme
    private final java.util.Timer timer = new java.util.Timer("DATE_TIME_TIMER", true);
    private final java.util.Timer pingTimer = new java.util.Timer("PING_TIME_TIMER", true);
    private final java.util.Timer fiskTimer = new java.util.Timer("FISK_TIME_TIMER", true);
    //order panel timer
    private final java.util.Timer orderPanelTimer = new java.util.Timer("ORDER_PANEL_TIME_TIMER", true);
    /**
     * Shared by the opera and protel tasks, so when both are enabled their checks run in turn on
     * the one thread.
     */
    private final java.util.Timer vanjskiSustavTimer = new java.util.Timer("OPERA_TIME_TIMER", true);
    private final java.util.Timer databaseTimer = new java.util.Timer("DATABASE_TIME_TIMER", true);
    /**
     * Not final because narudzbeGostaCheckerStart replaces it on each call: a cancelled
     * java.util.Timer cannot accept new tasks.
     */
    private Timer narudzbeTimer;
    /**
     * The current clock task, kept so that restartTimer can cancel it before runClock schedules a
     * replacement.
     */
    protected TimerTask task;
    private boolean showFrame;
    /**
     * Read from this class's preferences under "ping.enabled", default false. It decides both
     * whether the ping label is shown and whether runPing is started.
     */
    private boolean pingEnabled;
    private boolean fiskalEnabled;
    private IIIFiskalClient fiskalClient;
    private RacunService racunService;
    private boolean isOperaEnabled;
    private boolean isProtelEnabled;
    private boolean isOrderPanelEnabled;
    private PosFrameStatusIcon mishSinkronizacijaLabel;
    private PosFrameStatusIcon fiskalDostupanLabel;
    private PosFrameStatusIcon narudzbeGostaLabel;
    private PosFrameStatusIcon notificationServiceLabel;
    private PosFrameStatusIcon operaStatusIconLabel;
    private PosFrameStatusIcon protelStatusIconLabel;
    private PosFrameStatusIcon orderPanelLabel;
    private OperaPmsService operaPmsService;
    private ProtelPmsService protelPmsService;
    private Ucestalost ucestalostFiskalizacije;
    /**
     * Step counters. isZaFiskalizaciju and isZaSlanjeUGantner advance them, and the fiskalizacija
     * task resets each to zero after the matching action succeeds.
     */
    private int brojKorakaFiskalizacija;
    private int brojKorakaGantner;
    /**
     * Synthetic konobar built by createPosKonobar. It is used for the automatic actions:
     * fiskaliziraj, the RacuniController in executeSlanjeUlaznicaUGantner, and
     * resendDigitalInvoices.
     */
    private Konobar posKonobar;
    /**
     * Boxed, but assigned from an && expression in the constructor, so after construction it holds
     * true or false and is unboxed safely in the if checks.
     */
    private Boolean isNarudzbeGostaEnabled;
    private Boolean isNotificationEnabled;
    private NotificationServiceImpl notificationService;
    private OrdersPanelService ordersPanelService;
    private NarudzbeGostaService narudzbeGostaService;
    private Ucestalost ucestalostSlanjaUGantner;
    /**
     * A single spacer instance that getStatusBar adds between the icons.
     */
    private final Spacer statusIconSpacer = new Spacer();
    /**
     * Read once in the constructor from the NARUDZBE_GOSTA / ENABLED_PROVJERA parameter. It
     * selects the tolerance in getDozvoljenoVrijemePreuzimanja and whether
     * refreshNotificationServiceStatus stops polling.
     */
    private boolean enabledProvjeraPreuzimanjaPSO;
    private ParametriKaseService parametriKaseService;

    // Constructors
    public PosFrame(KagApplication app)
            throws HeadlessException {
        // Uses the app parameter because the application field is not yet assigned. For a kasa
        // with sifra "01" and naziv "Bar", the title is TITLE followed by " - 01 (Bar)".
        super(TITLE + " - " + app.getKasa().getSifra() + " (" + app.getKasa().getNaziv() + ")");
        // JOptionPane dialogs shown without an explicit parent will use this frame as their owner.
        JOptionPane.setRootFrame(this);
        TimerContainerRegistry.getInstance().register(this);
        // Deferred to the event thread, so ErrorManager gets this frame as its parent window only
        // after the constructor has returned.
        SwingUtilities.invokeLater(() -> {
            ErrorManager.setParentWindow(PosFrame.this);
        });
        // With DO_NOTHING_ON_CLOSE set below, closing the window does not dispose it; the only
        // reaction is to remove the application from ExceptionDialog. The listener reads the
        // application field when the event fires, by which time it is assigned.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                ExceptionDialog.removeApplication(application);
            }
        });
        application = app;
        ExceptionDialog.pushApplication(application);
        ErrorManager.setPosFrame(this);
        // Must run before setUndecorated, because showFrame is set inside loadProperties.
        loadProperties();
        // Decoration can only be changed while the frame is not displayable, so this stays in the
        // constructor before anything makes the frame visible.
        setUndecorated(!showFrame);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setIconImage(Toolkit.getDefaultToolkit().getImage("images/logo/istratechLogo.png"));
        pingEnabled = preferences.getBoolean("ping.enabled", false);
        Kasa kasa = application.getKasa();
        // fiskalClient is created only when fiskalizacija applies to this kasa. The icons whose
        // listeners use it are added to the status bar only in that case, and the timer task reads
        // it only inside its fiskalEnabled branch.
        fiskalEnabled = kasa.isFiskalizacijaPrimjenjena();
        if (fiskalEnabled) {
            fiskalClient = new IIIFiskalClient();
        }
        this.kasaController = application.getKasaController();
        this.racunService = (RacunService) application.getBean("racunService");
        this.parametriKaseService = (ParametriKaseService) application.getBean("parametriKaseService");
        this.notificationService = (NotificationServiceImpl) application.getBean("notificationService");
        isOperaEnabled = kasaController.isOpera();
        // Without a MISH connection, the PROTEL parameter is not queried and the feature is off.
        isProtelEnabled = application.hasMishConnection() ?
                parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PROTEL)
                : false;
        // The && short-circuits, so the NARUDZBE_GOSTA and NOTIFICATIONS parameters are only
        // looked up when a MISH connection exists.
        isNarudzbeGostaEnabled = application.hasMishConnection() &&
                parametriKaseService.isParametarKaseEnabled(ParametarKaseType.NARUDZBE_GOSTA);
        isNotificationEnabled = application.hasMishConnection() &&
                parametriKaseService.isParametarKaseEnabled(ParametarKaseType.NOTIFICATIONS);
        this.operaPmsService = (OperaPmsService) application.getBean("operaPmsService");
        this.protelPmsService = (ProtelPmsService) application.getBean("protelPmsService");
        this.ordersPanelService = (OrdersPanelService) application.getBean("orderPanelService");
        this.narudzbeGostaService = (NarudzbeGostaService) application.getBean("narudzbeGostaDataService");
        // Unlike the three flags above, ORDERS_PANEL is queried whether or not a MISH connection
        // exists.
        isOrderPanelEnabled = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.ORDERS_PANEL);
        enabledProvjeraPreuzimanjaPSO = parametriKaseService.findByTypeAndKey(ParametarKaseType.NARUDZBE_GOSTA, ParametarKaseKeyType.ENABLED_PROVJERA).getBooleanValue();
        // The order matters. posKonobar and both Ucestalost values must exist before the timers
        // start. The icons must exist before layoutComponents places them. The layout must exist
        // before initialize starts tasks that write to its labels.
        createPosKonobar();
        initUcestalostFiskalizacijeParametar();
        initUcestalostSlanjaUGantnerParametar();
        createStatusIcons();
        layoutComponents();
        initialize();
    }

    /**
     * Builds every icon regardless of the feature flags; getStatusBar later adds only the enabled
     * ones. Each icon gets two image paths, a Boolean and the click listener that re-queries its
     * state.
     */
    private void createStatusIcons() {
        mishSinkronizacijaLabel = new PosFrameStatusIcon("images/fisk/istratech.png", "images/fisk/istratech_red.png",
                Boolean.TRUE, getProvjeraNesinkroniziranihRacunaListener());
        fiskalizacijaRacuniLabel = new PosFrameStatusIcon("images/fisk/racun_off.png", "images/fisk/racun.png",
                Boolean.FALSE, getFiskaliziraniRacuniActionListener());
        fiskalDostupanLabel = new PosFrameStatusIcon("images/fisk/kasa.png", "images/fisk/kasa_off.png",
                Boolean.FALSE, getProvjeraFiskalnogServisaActionListener());
        notificationServiceLabel = new PosFrameStatusIcon("images/notification/notifikacija.png",
                "images/notification/notifikacija_red.png",
                Boolean.FALSE, getNotificationServiceListener());
        narudzbeGostaLabel = new PosFrameStatusIcon("images/narudzbegosta/vsustavi_red.png", "images/narudzbegosta/vsustavi.png",
                Boolean.TRUE, getProvjeraNarudzbiGostaListener());
        orderPanelLabel = new PosFrameStatusIcon("images/orderpanel/display.png", "images/orderpanel/display_off.png",
                Boolean.FALSE, getOrderPanelStatusListener());

        operaStatusIconLabel = new PosFrameStatusIcon("images/opera/opera.png", "images/opera/opera_grey_32x32.png",
                Boolean.FALSE, getOperaIconClickListener());
        // Only the opera and protel icons receive an additional status. They are also the only
        // icons refreshed through the two-argument refreshStatus.
        operaStatusIconLabel.addAditionalStatus("images/opera/opera-red.png", "images/opera/opera-red.png", true);

        protelStatusIconLabel = new PosFrameStatusIcon("images/opera/opera.png", "images/opera/opera_grey_32x32.png",
                Boolean.FALSE, getProtelIconClickListener());
        protelStatusIconLabel.addAditionalStatus("images/opera/opera-red.png", "images/opera/opera-red.png", true);
    }

    /**
     * Like the other icon listeners below, it reacts only to button 1, the primary button, and
     * runs its query on the event thread.
     */
    private MouseAdapter getOrderPanelStatusListener() {
        return new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == 1) {
                    refreshOrderPanelServiceStatus(ordersPanelService.isServiceEnabled());
                }
            }
        };
    }

    private MouseAdapter getOperaIconClickListener() {
        return new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == 1) {
                    showOperaNeprebaceniRacuni();
                }
            }
        };
    }

    private MouseAdapter getProtelIconClickListener() {
        return new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == 1) {
                    showProtelNeprebaceniRacuni();
                }
            }
        };
    }

    /**
     * Counts the bills not yet sent to PKA at click time, not from the last timer tick.
     * showNeprebaceniPkaRacuni then updates the icon and shows the count.
     */
    private MouseAdapter getProvjeraNesinkroniziranihRacunaListener() {
        return new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == 1) {
                    int brojNesinkroniziranih = racunService.countNeprebaceniPka(application.getKasa());
                    showNeprebaceniPkaRacuni(brojNesinkroniziranih);
                }
            }
        };
    }


    /**
     * Any IIIFiskalException from the online check is shown as the offline state. showFiskalStatus
     * then queries fiskalClient a second time for the detailed text.
     */
    private MouseAdapter getProvjeraFiskalnogServisaActionListener() {
        return new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == 1) {
                    try {
                        refreshFiskalizacijaLabel(fiskalClient.isAllServicesOnline());
                    } catch (IIIFiskalException e1) {
                        refreshFiskalizacijaLabel(false);
                    }
                    showFiskalStatus();
                }
            }
        };
    }

    /**
     * A count of one or more marks the icon as having unfiscalised bills. showFiskalniRacuni sets
     * the same state again before showing its dialog.
     */
    private MouseAdapter getFiskaliziraniRacuniActionListener() {
        return new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == 1) {
                    int brojNefiskaliziranih = racunService.countNeFiskaliziraniRacuni(application.getKasa());
                    boolean imaNeFiskRacuna = brojNefiskaliziranih >= 1;
                    refreshNeFiskaliziraniRacuniLabel(imaNeFiskRacuna);
                    showFiskalniRacuni(brojNefiskaliziranih);
                }
            }
        };
    }

    private MouseAdapter getNotificationServiceListener() {
        return new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == 1) {
                    notificationService.testConnection();
                }
            }
        };
    }

    /**
     * Uses the same helpers as the timer task, so a click also updates the narudzbe gosta icon
     * through checkAvailableNarudzbeGosta before the popup appears.
     */
    private MouseAdapter getProvjeraNarudzbiGostaListener() {
        return new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == 1) {
                    Kasa kasa = application.getKasa();
                    Integer dozvoljenoVrijeme = getDozvoljenoVrijemePreuzimanja(enabledProvjeraPreuzimanjaPSO, kasa);
                    boolean postojeNarudzbeGosta = checkAvailableNarudzbeGosta(enabledProvjeraPreuzimanjaPSO,
                            dozvoljenoVrijeme, kasa);
                    showPopupNarudzbiGosta(postojeNarudzbeGosta);
                }
            }
        };
    }


    /**
     * The DOZVOLJENO_VRIJEME_PREUZIMANJA parameter is always looked up, but its value is only
     * returned when the check is enabled. For example, with a parameter of 30, enabled gives 30
     * and disabled gives 10000. An unset parameter also gives 10000 through
     * getIntegerValueOrDefault.
     */
    private Integer getDozvoljenoVrijemePreuzimanja(boolean enabledProvjera, Kasa kasa) {
        int dozvoljnoVrijemePreuzimanjaNarudzbeGosta = parametriKaseService
                .findByTypeAndKey(ParametarKaseType.NARUDZBE_GOSTA, ParametarKaseKeyType.DOZVOLJENO_VRIJEME_PREUZIMANJA)
                .getIntegerValueOrDefault(10000);
        return enabledProvjera ? dozvoljnoVrijemePreuzimanjaNarudzbeGosta : 10000;
    }

    /**
     * Fixed code "000", tied to the current kasa id, so automatic actions run under one known
     * konobar.
     */
    private void createPosKonobar() {
        posKonobar = new Konobar("000", "POS konobar");
        posKonobar.setKasaId(application.getKasaId());
    }

    /**
     * Falls back to 5 when the UCESTALOST_AUTO_FISK parameter has no integer value. The resulting
     * Ucestalost supplies the step count used by isZaFiskalizaciju.
     */
    private void initUcestalostFiskalizacijeParametar() {
        ParametarKase ucestalostFiskalizacijeParametar = parametriKaseService
                .findByTypeAndKey(ParametarKaseType.UCESTALOST_AUTO_FISK, ParametarKaseKeyType.VALUE);
        this.ucestalostFiskalizacije = Ucestalost.getValueOf(ucestalostFiskalizacijeParametar.getIntegerValueOrDefault(5));
    }

    /**
     * Same pattern for the GANTNER / UCESTALOST_SLANJA_NARUKVICA parameter, also defaulting to 5,
     * feeding isZaSlanjeUGantner.
     */
    private void initUcestalostSlanjaUGantnerParametar() {
        ParametarKase ucestalostFiskalizacijeParametar = parametriKaseService
                .findByTypeAndKey(ParametarKaseType.GANTNER, ParametarKaseKeyType.UCESTALOST_SLANJA_NARUKVICA);
        this.ucestalostSlanjaUGantner = Ucestalost.getValueOf(ucestalostFiskalizacijeParametar.getIntegerValueOrDefault(5));
    }

    /**
     * Builds no components, registers nothing and starts no timers. Most methods read application,
     * so they rely on the other constructor having been used.
     */
    public PosFrame()
            throws HeadlessException {
        super();
        application = null;
    }

    // Initialization
    private void initialize() {
        // AboutBox
        UtilitiesInput.registerKeyAction(getRootPane(), "ABOUT",
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        showAboutBox();
                    }
                },
                KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyEvent.CTRL_MASK)
        );
        // The clock always runs; the remaining background checks depend on the flags set in the
        // constructor.
        runClock();
        if (pingEnabled) {
            runPing();
        }
        // Started even when fiskalizacija is off, because the same task also refreshes the PKA
        // icon and the order panel status and resends digital invoices.
        runFiskalizacijaAndPka(fiskalEnabled);
        if (isOperaEnabled) {
            runOpera();
        }
        if (isProtelEnabled) {
            runProtel();
        }
        if (isNarudzbeGostaEnabled) {
            narudzbeGostaCheckerStart();
        }

        if (isNotificationEnabled) {
            runNotifications();
        }

        runDatabaseTimer();

        // Deferred to the event thread so it applies after any pending focus work; keeps the root
        // pane itself from taking keyboard focus.
        SwingUtilities.invokeLater(() -> getRootPane().setFocusable(false));
    }

    /**
     * Runs the "SLANJE_ULAZNICA_GAT" function through a RacuniController obtained for posKonobar.
     * Exceptions propagate to the fiskalizacija task, which catches them.
     */
    private void executeSlanjeUlaznicaUGantner() {
        SecurityController sc = kasaController.getSecurityController();
        RacuniController racuniController = sc.getRacuniController(posKonobar);
        racuniController.executeFunkcija("SLANJE_ULAZNICA_GAT", "FUNKCIJA");
    }

    /**
     * One polling tick. The check also refreshes the narudzbe gosta icon, and a notification is
     * raised only when unclaimed orders exist; otherwise the tick changes only the icon.
     */
    private void runNarudzbeGosta(boolean enabledProvjera, Integer dozvoljenoVrijemePreuzimanja) {
        Kasa kasa = application.getKasa();
        boolean postojeNarudzbeGosta = checkAvailableNarudzbeGosta(enabledProvjera, dozvoljenoVrijemePreuzimanja,
                kasa);
        if (postojeNarudzbeGosta) {
            String popupMessage = BUNDLE.getString("message.nepreuzeteNarudzbeGosta.postoje");
            notificationService.showNotification(popupMessage, "narudzba");
        }
    }

    /**
     * Queries by the kasa's gasId and datum, passing the check flag and tolerance through. As a
     * side effect it sets the narudzbe gosta icon, whether it is called from the timer or from a
     * click.
     */
    private boolean checkAvailableNarudzbeGosta(boolean provjeraEnabled, Integer tolerance, Kasa kasa) {
        Collection<NarudzbaGosta> availableNarudzbeGosta = narudzbeGostaService
                .findAvailableNarudzbeGosta(kasa.getGasId(), kasa.getDatum(), provjeraEnabled, tolerance);
        boolean postojeNarudzbe = !availableNarudzbeGosta.isEmpty();
        refreshEventListenerFrameUpdate(postojeNarudzbe);
        return postojeNarudzbe;
    }

    /**
     * Both message variants come from the bundle, so a click always produces a dialog, even when
     * nothing is pending.
     */
    private void showPopupNarudzbiGosta(Boolean postojeNarudzbeGosta) {
        String popupMessage = postojeNarudzbeGosta ?
                BUNDLE.getString("message.nepreuzeteNarudzbeGosta.postoje")
                : BUNDLE.getString("message.nepreuzeteNarudzbeGosta.nepostoje");
        TouchscreenOptionDialog.showMessageDialog(popupMessage);
    }

    /**
     * Called from initialize and again from refreshNotificationServiceStatus. Each call cancels
     * any previous timer and creates a fresh one, so repeated calls replace the polling rather
     * than stacking it. The tolerance is computed once here and captured by the task, so parameter
     * changes apply only on the next start.
     */
    private void narudzbeGostaCheckerStart() {
        if (!isNarudzbeGostaEnabled) {
            return;
        }
        notificationService.initNotifications();
        Kasa kasa = application.getKasa();
        Integer dozvoljenoVrijeme = getDozvoljenoVrijemePreuzimanja(enabledProvjeraPreuzimanjaPSO, kasa);
        TimerTask narudzbeGostaTimerTask = new TimerTask() {
            @Override
            public void run() {
                runNarudzbeGosta(enabledProvjeraPreuzimanjaPSO, dozvoljenoVrijeme);
            }
        };
        // Must come before the new Timer is assigned; otherwise the old timer would keep running
        // with no remaining reference to cancel it.
        narudzbeGostaCheckerStop();
        narudzbeTimer = new Timer("NARUDZBE_GOSTA_TIMER", true);
        // The first run is immediate; the period is the refresh value in minutes. For example, the
        // default 5 gives 60000 * 5 = 300000 ms.
        narudzbeTimer.schedule(narudzbeGostaTimerTask, 0, 60000 * getRefreshNarudzbeGostaInterval());
    }

    /**
     * Polling interval in minutes from the NARUDZBE_GOSTA / REFRESH parameter, default 5.
     */
    private int getRefreshNarudzbeGostaInterval() {
        return parametriKaseService
                .findByTypeAndKey(ParametarKaseType.NARUDZBE_GOSTA, ParametarKaseKeyType.REFRESH)
                .getIntegerValueOrDefault(5);
    }

    /**
     * cancel lets a task that is already running finish but prevents further runs. The cancelled
     * timer cannot be reused, which is why narudzbeGostaCheckerStart creates a new one.
     */
    private void narudzbeGostaCheckerStop() {
        if (narudzbeTimer != null) {
            narudzbeTimer.purge();
            narudzbeTimer.cancel();
        }
    }

    private void runNotifications() {
        notificationService.initNotifications();
    }

    /**
     * First check immediately, then every 3 * 60 * 60 * 1000 = 10800000 ms, which is three hours.
     */
    private void runDatabaseTimer() {
        TimerTask databaseTask = new TimerTask() {
            public void run() {
                checkDatabase();
            }
        };
        databaseTimer.schedule(databaseTask, 0, 3 * 60 * 60 * 1000);
    }


    /**
     * Opens its own connection from the configured driver, URL and credentials, and compares the
     * application's expected schema version with the one stored in the database. Only DBASE_NEWER
     * and DBASE_OLDER stop the application; every other VersionState leaves it running.
     */
    private void checkDatabase() {
        String driver = UtilitiesConfiguration.getDriver();
        Connection connection = null;
        try {
            connection = DbUtil.connection(driver,
                    UtilitiesConfiguration.getDatabaseUrl(),
                    UtilitiesConfiguration.getDatabaseUsername(),
                    UtilitiesConfiguration.getDatabasePassword());
            Updater updater = UpdaterFactory.build(driver);
            int appDbVersion = ApplicationInformations.getCurrentDBaseVersion();
            int dbVersion = updater.findDBaseVersion(connection);
            VersionState versionState = updater.check(appDbVersion, dbVersion);
            switch (versionState) {
                case DBASE_NEWER:
                    noWorkAllowed(BUNDLE.getString("message.bazaPodatakaNovija"));
                    break;
                case DBASE_OLDER:
                    noWorkAllowed(BUNDLE.getString("message.bazaPodatakaStarija"));
                    break;
            }
        } catch (Exception e) {
            // Any failure, including a failed connection, is printed and the check runs again on
            // the next scheduled tick.
            e.printStackTrace();
        } finally {
            // Runs on every path, including when the connection was never opened and is still
            // null.
            DbUtil.closeSafely(connection, null, null);
        }
    }

    /**
     * Shows the dialog built from the bundle key and the version message, then ends the JVM with
     * status 1. Because it is called from databaseTimer, the exit happens on that timer's thread.
     */
    private static void noWorkAllowed(String message) {
        TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.aplikacijaNeMozeNastavitiSRadomVerzijaBaze", message);
        System.exit(1);
    }

    /**
     * showFrame comes from the application-wide KagApplication.PREFERENCES under "frame.show", not
     * from this class's preferences. The default false makes the frame undecorated.
     */
    private void loadProperties() {
        Preferences prop = preferences;
        statusBarFont = AbstractApplicationUIManager.FONT_FRAME_BOLD;
        statusBarDateFont = AbstractApplicationUIManager.FONT_FRAME_BIG;
        showFrame = KagApplication.PREFERENCES.getBoolean("frame.show", false);
    }

    /**
     * A component added without a constraint goes to BorderLayout.CENTER, so the tabs fill the
     * window and the status bar sits at the bottom.
     */
    private void layoutComponents() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(application.getPosTabs());
        contentPane.add(getStatusBar(), BorderLayout.SOUTH);
    }

    private void showAboutBox() {
        String programTitle = ApplicationInformations.getLongName();
        AboutBox aboutBox = new AboutBox(this
                , programTitle
                , ApplicationInformations.getBuildlessVersion() + " (Api:" + ApplicationInformations.getPosTApi() + ")"
                , ApplicationInformations.getBuild()
                , "<html>Example Vendor d.o.o.<br>Primjerna ulica 1 10000 Grad</html>"
                , "http://www.pos-vendor.example"
                , ImageCache.getInstance().getImage("images/splash.png"));
        UtilitiesSwing.centerOnScreen(aboutBox);
        aboutBox.setVisible(true);
    }

    /**
     * For example, 8 successes, 2 failures and pingTotalTime 400 give total 10, 80% and 20%, and
     * an average of 400 / 10 = 40. Failed pings add nothing to the time but do count in the
     * divisor.
     */
    private void showPingStats() {
        double total = pingSucced + pingFailed;
        String sb = MessageFormat.format(BUNDLE.getString("label.pingStatistikaUspjeloNeodgovorenoUkupnoUpitaVrijemeOdgovora"),
                pingSucced, pingSucced / total * 100, pingFailed, pingFailed / total * 100, total, pingTotalTime / total);
        TouchscreenOptionDialog.showMessageDialog(sb);
    }

    /**
     * If the status query throws, the exception message is shown in place of the status text under
     * the same header.
     */
    private void showFiskalStatus() {
        StringBuilder sb = new StringBuilder(BUNDLE.getString("label.dostupnostFiskalnih") + "\n");
        try {
            sb.append(this.fiskalClient.getServicesStatus());
        } catch (IIIFiskalException e) {
            sb.append(e.getMessage());
        }
        TouchscreenOptionDialog.showMessageDialog(sb.toString());
    }

    /**
     * A count of zero shows the all-fiscalised text; otherwise the label, a space and the count.
     */
    private void showFiskalniRacuni(int brojNeFiskaliziranihRacuna) {
        refreshNeFiskaliziraniRacuniLabel(brojNeFiskaliziranihRacuna >= 1);
        StringBuilder sb = new StringBuilder();
        if (brojNeFiskaliziranihRacuna == 0) {
            sb.append(BUNDLE.getString("label.sviFiskalizirani"));
        } else {
            sb.append(BUNDLE.getString("label.brojNefiskaliziranih"));
            sb.append(" ");
            sb.append(brojNeFiskaliziranihRacuna);
        }
        TouchscreenOptionDialog.showMessageDialog(sb.toString());
    }

    /**
     * The icon receives true when the count is zero, the opposite sense from the fiskalizacija
     * bills icon, which receives true when bills are pending.
     */
    private void showNeprebaceniPkaRacuni(int brojNeprebacenihRacuna) {
        refreshNePrebaceniRacuniLabel(brojNeprebacenihRacuna == 0);
        StringBuilder sb = new StringBuilder();
        if (brojNeprebacenihRacuna == 0) {
            sb.append(BUNDLE.getString("label.sviPrebaceniUPKA"));
        } else {
            sb.append(BUNDLE.getString("label.brojNeprebacenih"));
            sb.append(brojNeprebacenihRacuna);
        }
        TouchscreenOptionDialog.showMessageDialog(sb.toString());
    }

    /**
     * In the offline schema a click does nothing. Otherwise the count and a live connect check
     * feed both the icon and a two-line message: availability first, then the count or the
     * all-transferred text.
     */
    private void showOperaNeprebaceniRacuni() {
        if(application.isOfflineSchema()) {
            return;
        }
        int brojNeprebacenihRacuna = racunService.countNeprebaceniOperaRacuni(application.getKasa());
        boolean operaStatus = getOperaStatus();
        refreshOperaLabel(brojNeprebacenihRacuna >= 1, operaStatus);
        StringBuilder sb = new StringBuilder(BUNDLE.getString("label.operaServis"));
        sb.append(" ");
        if (operaStatus) {
            sb.append(BUNDLE.getString("label.dostupan"));
            sb.append(".  ");
        } else {
            sb.append(BUNDLE.getString("label.nedostupan"));
            sb.append("!  ");
        }
        if (brojNeprebacenihRacuna == 0) {
            sb.append(System.lineSeparator());
            sb.append(BUNDLE.getString("label.sviPrebaceniUOperu"));
        } else {
            sb.append(System.lineSeparator());
            sb.append(BUNDLE.getString("label.brojNeprebacenih"));
            sb.append(" ");
            sb.append(brojNeprebacenihRacuna);
        }
        TouchscreenOptionDialog.showMessageDialog(sb.toString());
    }

    /**
     * The icon's second argument is true when the count is zero, the same sense as runProtel uses.
     */
    private void showProtelNeprebaceniRacuni() {
        int brojNeprebacenihRacuna = racunService.countNeprebaceniOperaRacuni(application.getKasa());
        boolean operaStatus = getProtelStatus();
        protelStatusIconLabel.refreshStatus(operaStatus, brojNeprebacenihRacuna == 0);
        StringBuilder sb = new StringBuilder(BUNDLE.getString("label.protelServis") + " ");
        if (operaStatus) {
            sb.append(BUNDLE.getString("label.dostupan"));
            sb.append(".  ");
        } else {
            sb.append(BUNDLE.getString("label.nedostupan"));
            sb.append("!  ");
        }
        if (brojNeprebacenihRacuna == 0) {
            sb.append(System.lineSeparator());
            sb.append(BUNDLE.getString("label.sviPrebaceniUProtel"));
        } else {
            sb.append(System.lineSeparator());
            sb.append(BUNDLE.getString("label.brojNeprebacenih"));
            sb.append(" ");
            sb.append(brojNeprebacenihRacuna);
        }
        TouchscreenOptionDialog.showMessageDialog(sb.toString());
    }

    // Private
    private JPanel getStatusBar() {
        JPanel statusBar = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0d;
        gbc.insets = new Insets(5, 5, 5, 0);
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.anchor = GridBagConstraints.WEST;
        statusBar.add(getStatusBarText(), gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        JPanel clockPanel = new JPanel();
        clockPanel.add(mishSinkronizacijaLabel, gbc);
        clockPanel.add(statusIconSpacer, gbc);
        if (pingEnabled) {
            clockPanel.add(getPingLabel(), gbc);
        }
        if (fiskalEnabled) {
            clockPanel.add(fiskalizacijaRacuniLabel, gbc);
            clockPanel.add(fiskalDostupanLabel, gbc);
            gbc.gridx++;
        }

        if(isOperaEnabled) {
            clockPanel.add(operaStatusIconLabel, gbc);
            clockPanel.add(statusIconSpacer, gbc);
        }
        if (isProtelEnabled) {
            clockPanel.add(protelStatusIconLabel, gbc);
            clockPanel.add(statusIconSpacer, gbc);
        }

        if (isOrderPanelEnabled) {
            clockPanel.add(orderPanelLabel, gbc);
            clockPanel.add(statusIconSpacer, gbc);
        }

        if (isNarudzbeGostaEnabled) {
            clockPanel.add(narudzbeGostaLabel, gbc);
            clockPanel.add(statusIconSpacer, gbc);
        }

        if (isNotificationEnabled) {
            clockPanel.add(notificationServiceLabel, gbc);
            clockPanel.add(statusIconSpacer, gbc);
        }


        clockPanel.add(statusIconSpacer, gbc);

        clockPanel.add(getDateTimeLabel(), gbc);
        // Added with the same gbc, so its column is 1, or 2 after the fiskalizacija branch
        // incremented gridx, anchored east.
        statusBar.add(clockPanel, gbc);

        return statusBar;
    }

    /**
     * Lazily created and reused, so setStatusText works even before layout. Its static part always
     * shows the kasa sifra and naziv.
     */
    private JLabel getStatusBarText() {
        if (null != statusBarText) {
            return statusBarText;
        }
        statusBarText = new ActionTextLabel(3000);
        Kasa kasa = application.getKasa();
        statusBarText.setStaticText(kasa.getSifra() + " " + kasa.getNaziv());
        statusBarText.setFont(statusBarFont);
        return statusBarText;
    }

    /**
     * A double click with the primary button opens the about box. A double click with button 3,
     * the secondary button, opens the reports dialog, but only while PosMain.odrzavanje is set.
     */
    private JLabel getDateTimeLabel() {
        if (null != dateTimeLabel) {
            return dateTimeLabel;
        }
        DateFormat dateTimeFormat = TextFormatter.getLongDateTimeFormat();
        dateTimeLabel = new JLabel(TextFormatter.getDateTime(new Date(), dateTimeFormat));
        dateTimeLabel.setFont(AbstractApplicationUIManager.FONT_FRAME_DATE);
        dateTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dateTimeLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == 1 && e.getClickCount() > 1) {
                    showAboutBox();
                }
                if (PosMain.odrzavanje && e.getButton() == 3 && e.getClickCount() > 1) {
                    showIzvjestaji();
                }
            }
        });
        return dateTimeLabel;
    }

    /**
     * Starts as "[--]"; the ping task overwrites it with the latest round-trip value. A double
     * primary click opens the statistics.
     */
    private JLabel getPingLabel() {
        if (null != pingLabel) {
            return pingLabel;
        }
        pingLabel = new JLabel("[--]");
        pingLabel.setFont(statusBarDateFont);
        pingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        pingLabel.setSize(50, 50);

        pingLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == 1 && e.getClickCount() > 1) {
                    showPingStats();
                }
            }
        });
        return pingLabel;
    }

    /**
     * The && short-circuits, so isVanjskiSustavStarted is only checked after a successful connect.
     * Any exception from either call counts as unavailable.
     */
    private boolean getOperaStatus() {
        try {
            return operaPmsService.connect(application.getKasa()) && application.isVanjskiSustavStarted();
        } catch (Exception e) {
            return false;
        }

    }

    private boolean getProtelStatus() {
        try {
            return protelPmsService.connect(application.getKasa()) && application.isVanjskiSustavStarted();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The dialog is disposed on either commit or cancel, opened at 800x600, resizable and centred
     * on screen.
     */
    private void showIzvjestaji() {
        PozivIzvjestaja pozivIzvjestaja = new PozivIzvjestaja(application.getApplicationContext(),
                kasaController.getKasa(), null);
        final JDialog dialog = pozivIzvjestaja.getDialog(application.getPosMainWindow());
        pozivIzvjestaja.addCommitCancelListener(new CommitCancelListener<Object>() {
            public void onCommit(CommitEvent<Object> e) {
                dialog.dispose();
            }

            public void onCancel(CancelEvent e) {
                dialog.dispose();
            }
        });
        UtilitiesSwing.safeSetSize(dialog, 800, 600);
        dialog.setResizable(true);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    /**
     * Stores the new task in the task field so that restartTimer can cancel exactly this one.
     * Ticks start immediately and repeat every 1000 ms.
     */
    private void runClock() {
        task = new TimerTask() {
            public void run() {
                dateTimeLabel.setText(TextFormatter.getDateTime(Calendar.getInstance().getTime(),
                        TextFormatter.getLongDateTimeFormat()));
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * Pings the database host. With an alternative connection the target is built from
     * MishConnectionData instead of the configured URL. A non-numeric port or an empty server
     * returns before anything is scheduled, so the label stays at "[--]".
     */
    private void runPing() {
        String connectionString = UtilitiesConfiguration.getDatabaseUrl();
        if (application.isAlternativnaVeza()) {
            MishConnectionData mishConnectionData = application.getMishConnectionData();
            connectionString = MISHSupport.getUrl(mishConnectionData.getServer(), mishConnectionData.getPort(),
                    mishConnectionData.getServiceName(), mishConnectionData.getUseServiceName());
        }
        final JdbcConnectionStringSplitter splitter = new JdbcConnectionStringSplitter();
        final String server = splitter.getServer(connectionString);

        Integer port;
        try {
            port = new Integer(splitter.getPort(connectionString));
        } catch (NumberFormatException e) {
            return;
        }
        if (server.isEmpty()) {
            return;
        }
        TimerTask pingTask = new TimerTask() {
            public void run() {
                // Reset before each ping so the label shows "[--]" while a ping is in progress.
                // Afterwards it shows the raw returned value, including a negative one for a
                // failure.
                pingLabel.setText("[--]");
                long timeToRespond = Ping.ping(server, port);
                if (timeToRespond >= 0) {
                    pingTotalTime += timeToRespond;
                    pingSucced++;
                } else {
                    pingFailed++;
                }
                pingLabel.setText("[" + timeToRespond + "]");
            }
        };
        // Interval in milliseconds from this class's preferences under "ping.miliseconds", default
        // "5000". The first ping runs immediately.
        String pingInterval = preferences.get("ping.miliseconds", "5000");
        Integer milliseconds = Integer.parseInt(pingInterval);
        pingTimer.schedule(pingTask, 0, milliseconds);
    }

    /**
     * The parameter shadows the fiskalEnabled field. On each tick, in order: the PKA count, then,
     * only when fiskalizacija applies, the fiskalizacija icons and the stepped auto-fiskalizacija
     * and ticket sending; then the PKA icon, the order panel status and the resending of digital
     * invoices.
     */
    private void runFiskalizacijaAndPka(final Boolean fiskalEnabled) {
        TimerTask fiskTask = new TimerTask() {
            public void run() {
                Kasa kasa = application.getKasa();
                int brojNeprabacenihPka = racunService.countNeprebaceniPka(kasa);
                if (fiskalEnabled) {
                    int brojNefiskaliziranih = racunService.countNeFiskaliziraniRacuni(kasa);
                    boolean serviceStatus;
                    try {
                        serviceStatus = fiskalClient.isAllServicesOnline();
                    } catch (IIIFiskalException e) {
                        serviceStatus = false;
                    }
                    boolean imaNeFiskRacuna = brojNefiskaliziranih >= 1;
                    refreshNeFiskaliziraniRacuniLabel(imaNeFiskRacuna);
                    refreshFiskalizacijaLabel(serviceStatus);
                    if (isZaFiskalizaciju(imaNeFiskRacuna)) {
                        application.fiskaliziraj(true, posKonobar,false);
                        brojKorakaFiskalizacija = 0;
                    }
                    // Lives inside the fiskalizacija branch, so tickets are never sent when
                    // fiskalizacija is off. On an exception the counter is not reset, so it stays
                    // at or above the coefficient and the next tick tries again.
                    if (kasaController.isGantner() && isZaSlanjeUGantner()) {
                        try {
                            executeSlanjeUlaznicaUGantner();
                            brojKorakaGantner = 0;
                        } catch (Exception e) {

                        }
                    }
                }
                // True when the count is zero, which matches the sviRacuniPrebaceni argument of
                // refreshNePrebaceniRacuniLabel.
                Boolean imaNeprebacenih = brojNeprabacenihPka == 0;
                refreshNePrebaceniRacuniLabel(imaNeprebacenih);
                if(isOrderPanelEnabled) {
                    refreshOrderPanelServiceStatus(ordersPanelService.isServiceEnabled());
                }
                if (kasaController.isInvoicePreviewServiceEnabled()) {
                    Collection<Racun> neprebaceniInvoiceRacune = racunService.findNeprebaceneInvoiceRacune(kasa);
                    application.resendDigitalInvoices(neprebaceniInvoiceRacune, posKonobar);
                }
            }
        };
        // Long arithmetic from minutes. For example, the default 30 gives 30 * 60 * 1000 = 1800000
        // ms.
        long millis = getRefreshInterval() * 60L * 1000L;
        fiskTimer.schedule(fiskTask, 0, millis);
    }

    /**
     * Refresh interval in minutes from the REFRESH / VALUE parameter, default 30.
     */
    private long getRefreshInterval() {
        return parametriKaseService.findByTypeAndKey(ParametarKaseType.REFRESH, ParametarKaseKeyType.VALUE)
                .getIntegerValueOrDefault(30);
    }

    /**
     * NIKAD disables it outright. Ticks with nothing pending return before the counter moves, so
     * only ticks with pending bills count. With a coefficient of 3, the third such tick returns
     * true and the caller resets the counter to 0.
     */
    private boolean isZaFiskalizaciju(boolean imaNeFiskRacuna) {
        if (ucestalostFiskalizacije.equals(Ucestalost.NIKAD)) {
            return false;
        }
        if (!imaNeFiskRacuna) {
            return false;
        }
        return ++brojKorakaFiskalizacija >= ucestalostFiskalizacije.getKoeficijent();
    }

    /**
     * Unlike isZaFiskalizaciju, this counts every tick whenever the Gantner flag is checked,
     * regardless of pending work.
     */
    private boolean isZaSlanjeUGantner() {
        if (ucestalostSlanjaUGantner.equals(Ucestalost.NIKAD)) {
            return false;
        }
        return ++brojKorakaGantner >= ucestalostSlanjaUGantner.getKoeficijent();
    }

    /**
     * Runs immediately and then every 1000 * 60 * 30 = 1800000 ms, which is 30 minutes. Each run
     * does a live connect check and counts untransferred bills.
     */
    private void runOpera() {
        if (!isOperaEnabled) {
            return;
        }
        TimerTask operaTask = new TimerTask() {
            public void run() {
                boolean serviceStatus = getOperaStatus();
                boolean imaNePrebacenihRacuna = racunService.countNeprebaceniOperaRacuni(application.getKasa()) >= 1;
                refreshOperaLabel(imaNePrebacenihRacuna, serviceStatus);
            }
        };
        if (null != operaTask) {
            vanjskiSustavTimer.schedule(operaTask, 0, 1000 * 60 * 30);
        }
    }

    /**
     * Same 30-minute schedule and counting as runOpera, but it sets protelStatusIconLabel
     * directly, with its second argument true when nothing is pending.
     */
    private void runProtel() {
        if (!isProtelEnabled) {
            return;
        }
        TimerTask protelTask = new TimerTask() {
            @Override
            public void run() {
                boolean serviceStatus = getProtelStatus();
                boolean imaNePrebacenihRacuna = racunService.countNeprebaceniOperaRacuni(application.getKasa()) >= 1;
                protelStatusIconLabel.refreshStatus(serviceStatus, !imaNePrebacenihRacuna);
            }
        };
        if (null != protelTask) {
            vanjskiSustavTimer.schedule(protelTask, 0, 1000 * 60 * 30);
        }
    }

    private void refreshFiskalizacijaLabel(boolean serviceStatus) {
        fiskalDostupanLabel.refreshStatus(serviceStatus);
    }

    // PosFramable interfejs
    @Override
    public void refreshNeFiskaliziraniRacuniLabel(boolean imaNeFiskRacuna) {
        fiskalizacijaRacuniLabel.refreshStatus(imaNeFiskRacuna);
    }

    @Override
    public void refreshNePrebaceniRacuniLabel(boolean sviRacuniPrebaceni) {
        mishSinkronizacijaLabel.refreshStatus(sviRacuniPrebaceni);
    }

    @Override
    public void refreshOperaLabel(boolean imaNePrebRacuna, boolean serviceStatus) {
        operaStatusIconLabel.refreshStatus(serviceStatus, !imaNePrebRacuna);
    }

    @Override
    public void refreshEventListenerFrameUpdate(Boolean hasNarudzbeGosta) {
        narudzbeGostaLabel.refreshStatus(hasNarudzbeGosta);
    }

    @Override
    public void refreshNotificationServiceStatus(Boolean notificationServiceEnabled) {
        notificationServiceLabel.refreshStatus(notificationServiceEnabled);
        if(notificationServiceEnabled && !enabledProvjeraPreuzimanjaPSO) {
            narudzbeGostaCheckerStop();
        } else {
            narudzbeGostaCheckerStart();
        }
    }

    @Override
    public void refreshOrderPanelServiceStatus(boolean orderPanelServiceEnabled) {
        if(isOrderPanelEnabled) {
            orderPanelLabel.refreshStatus(orderPanelServiceEnabled);
        }
    }

    @Override
    public void setStatusText(String text) {
        getStatusBarText().setText(text);
    }

    @Override
    public void restartTimer() {
        task.cancel();
        timer.purge();
        runClock();
    }

    /**
     * Restarts only the clock; the ping, fiskalizacija, opera, protel, narudzbe and database
     * timers keep their schedules.
     */
    public void reloadTimers() {
        restartTimer();
    }

    @Override
    public JFrame getFrame() {
        return this;
    }


}
