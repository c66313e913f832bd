/*
 * Builds and runs the main point-of-sale window: the application's tab component fills the centre,
 * and a status bar below shows the register's code and name, a clock and clickable status icons
 * for ping, fiscal service, unsent bills, the PMS service and the order panel. Five daemon
 * java.util.Timer threads keep that bar current. One updates the clock every second and one pings
 * the database host. A third counts unsent and unfiscalized bills and may trigger fiscalization. A
 * fourth checks the PMS service, and a fifth verifies the database schema version, exiting on a
 * mismatch. The constructor must read settings and services first, then build the status bar
 * labels, and only then start the timers that write into those labels.
 */
package hr.taltalix.pos.uiportable2;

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
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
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
import hr.taltalix.pos.orderspanel.OrdersPanelService;
import hr.taltalix.pos.pms.opera.client.OperaPmsService;
import hr.taltalix.pos.ui.AboutBox;
import hr.taltalix.pos.ui.ActionTextLabel;
import hr.taltalix.pos.ui.PosFrameStatusIcon;
import hr.taltalix.pos.ui.PozivIzvjestaja;
import hr.taltalix.updater.Updater;
import hr.taltalix.updater.UpdaterFactory;
import hr.taltalix.updater.VersionState;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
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
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * As a TimerContainer and PosFramable it exposes restartTimer, the label refresh callbacks and
 * getFrame, so other code can update the status bar and restart the clock without touching the
 * labels directly.
 */
public class PosFrame extends JFrame implements TimerContainer, PosFramable {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("PosFrame");

    private static final String TITLE = ApplicationInformations.getTitle();
    private final Preferences preferences = UtilitiesConfiguration.getClassPreferences(PosFrame.class);

    private final KagApplication application;

    private ActionTextLabel statusBarText;
    private Font statusBarFont;
    private Font statusBarDateFont;
    private JLabel dateTimeLabel;
    private JLabel pingLabel;
    private JLabel fiskalizacijaLabel;
    private JLabel fiskalizacijaRacuniLabel;
    private JLabel pkaRacuniLabel;
    /**
     * Ping counters are doubles so showPingStats divides them in floating point and gets
     * fractional percentages and average times.
     */
    private double pingFailed;
    private double pingSucced;
    private double pingTotalTime;
    /**
     * Each Timer is created as a daemon, so these background threads do not keep the JVM alive.
     * Each check runs on its own thread, so a slow ping or database call cannot delay the clock.
     */
    private final Timer timer = new Timer("DATE_TIME_TIMER", true);
    private final Timer pingTimer = new Timer("PING_TIME_TIMER", true);
    private final Timer fiskTimer = new Timer("FISK_TIME_TIMER", true);
    private final Timer operaTimer = new Timer("OPERA_TIME_TIMER", true);
    private final Timer databaseTimer = new Timer("DATABASE_TIME_TIMER", true);
    /**
     * Holds the clock task currently scheduled on timer, so restartTimer can cancel exactly that
     * task before runClock replaces it.
     */
    protected TimerTask task;
    private boolean showFrame;
    private boolean pingEnabled;
    private boolean fiskalEnabled;
    private IIIFiskalClient fiskalClient;
    /**
     * Each status has a pair of prebuilt icon labels, one per state, and the refresh methods put
     * whichever one applies into the matching status label.
     */
    private final JLabel fiskOnIconLabel = new JLabel(new ImageIcon("images/fisk/kasa.png"));
    private final JLabel fiskOffIcinLabel = new JLabel(new ImageIcon("images/fisk/kasa_off.png"));
    private final JLabel fiskRacunPostojeIconLabel = new JLabel(new ImageIcon("images/fisk/racun_off.png"));
    private final JLabel fiskRacunNePostojeIcinLabel = new JLabel(new ImageIcon("images/fisk/racun.png"));
    private final JLabel postojeNeprebaceniRcNedostupanOperaServisIconLabel = new JLabel(new ImageIcon("images/opera/opera-red.png"));
    private final JLabel operaOkIconLabel = new JLabel(new ImageIcon("images/opera/opera.png"));
    private final JLabel operaNotOkIconLabel = new JLabel(new ImageIcon("images/opera/opera_grey_32x32.png"));
    private final JLabel postojeNeprebaceniRcOperaIconLabel = new JLabel(new ImageIcon("images/opera/opera-red.png"));
    private final JLabel pkaPostojeNeprebaceniLabel = new JLabel(new ImageIcon("images/fisk/istratech_red.png"));
    private final JLabel pkaNePostojeNeprebaceniLabel = new JLabel(new ImageIcon("images/fisk/istratech.png"));
    /**
     * This field initializer runs before the constructor body, so the listener it receives must
     * not read constructor-set fields when it is created; it reads isOrderPanelEnabled and
     * ordersPanelService only when clicked.
     */
    private final PosFrameStatusIcon orderPanelLabel = new PosFrameStatusIcon("images/orderpanel/display.png",
            "images/orderpanel/display_off.png", false, getOrderPanelStatusListener());
    private RacunService racunService;
    private boolean isOperaEnabled;
    private boolean isOrderPanelEnabled;
    private JLabel operaLabel;
    private OperaPmsService operaPmsService;
    private Ucestalost ucestalost;
    /**
     * Counts refresh cycles that found unfiscalized bills since the last automatic fiscalization;
     * isZaFiskalizaciju compares it with the frequency coefficient.
     */
    private int brojKoraka;
    /**
     * Synthetic waiter passed to fiskaliziraj and resendDigitalInvoices when the timer, rather
     * than a person, starts the work.
     */
    private Konobar posKonobar;
    private OrdersPanelService ordersPanelService;
    private KasaController kasaController;
    private ParametriKaseService parametriKaseService;

    public PosFrame(KagApplication app) throws HeadlessException {
        super(TITLE + " - " + app.getKasa().getSifra() + " (" + app.getKasa().getNaziv() + ")");
        // Makes this frame the default parent for JOptionPane dialogs opened with a null parent
        // component.
        JOptionPane.setRootFrame(this);
        TimerContainerRegistry.getInstance().register(this);
        SwingUtilities.invokeLater(() -> ErrorManager.setParentWindow(PosFrame.this));
        // Closing is set to DO_NOTHING_ON_CLOSE below, so this listener only unregisters the
        // application from ExceptionDialog. It reads the application field when the event fires,
        // after the assignment further down.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ExceptionDialog.removeApplication(application);
            }
        });
        application = app;
        ExceptionDialog.pushApplication(application);
        ErrorManager.setPosFrame(this);
        // loadProperties sets showFrame, so it must run before setUndecorated reads that flag.
        loadProperties();
        setUndecorated(!showFrame);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setIconImage(Toolkit.getDefaultToolkit().getImage("images/logo/istratechLogo.png"));
        // These flags must be set before layoutComponents, because getStatusBar uses them to
        // decide which status labels to create.
        pingEnabled = preferences.getBoolean("ping.enabled", false);
        fiskalEnabled = application.getKasa().isFiskalizacijaPrimjenjena();
        if (fiskalEnabled) {
            fiskalClient = new IIIFiskalClient();
        }
        kasaController = application.getKasaController();
        racunService = (RacunService) application.getBean("racunService");
        // parametriKaseService must be obtained here, before the ORDERS_PANEL lookup and
        // initUcestalostFiskalizacijeParametar, which both call it.
        parametriKaseService = (ParametriKaseService) application.getBean("parametriKaseService");
        KasaController kasaController = application.getKasaController();
        isOperaEnabled = kasaController.isOpera();
        operaPmsService = (OperaPmsService) application.getBean("operaPmsService");
        ordersPanelService = (OrdersPanelService) application.getBean("orderPanelService");
        isOrderPanelEnabled = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.ORDERS_PANEL);
        createPosKonobar();
        initUcestalostFiskalizacijeParametar(app.getKasa());
        // Layout creates the labels that the timer tasks write into, so initialize, which starts
        // those timers, has to come after it.
        layoutComponents();
        initialize();
    }

    private void createPosKonobar() {
        // The waiter gets the register's id from application, so this runs only after the
        // application field has been assigned.
        posKonobar = new Konobar("000", "POS konobar");
        posKonobar.setKasaId(application.getKasaId());
    }

    /**
     * Reads the UCESTALOST_AUTO_FISK parameter, using 5 when it has no integer value, and maps it
     * to a Ucestalost that decides how many refresh cycles pass between automatic fiscalizations.
     */
    private void initUcestalostFiskalizacijeParametar(Kasa kasa) {
        ParametarKase ucestalostFiskalizacijeParametar = parametriKaseService.findByTypeAndKey(ParametarKaseType.UCESTALOST_AUTO_FISK, ParametarKaseKeyType.VALUE);
        ucestalost  = Ucestalost.getValueOf(ucestalostFiskalizacijeParametar.getIntegerValueOrDefault(5));
    }

    /**
     * Only a left-button click refreshes the order panel icon, on demand, between the periodic
     * updates from the fiscal timer.
     */
    private MouseAdapter getOrderPanelStatusListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    refreshOrderPanelLabel();
                }
            }
        };
    }

    /**
     * When the order panel is disabled its label was never added to the status bar, so the status
     * query is skipped.
     */
    private void refreshOrderPanelLabel() {
        if (isOrderPanelEnabled) {
            orderPanelLabel.refreshStatus(ordersPanelService.isServiceEnabled());
        }
    }

    /**
     * Sets application to null and builds no layout, services or timers, so methods that use
     * application cannot be called on an instance made this way.
     */
    public PosFrame() throws HeadlessException {
        this.application = null;
    }

    private void initialize() {
        // Ctrl+F12 anywhere in the window opens the about box.
        UtilitiesInput.registerKeyAction(getRootPane(), "ABOUT", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showAboutBox();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyEvent.CTRL_MASK));

        // Every task started here writes to labels that layoutComponents created. Ping and the PMS
        // service get timers only when their labels exist, while the fiscal and Pka task always
        // runs.
        runClock();
        if (pingEnabled) {
            runPing();
        }
        runFiskalizacijaAndPka(fiskalEnabled);
        if (isOperaEnabled) {
            runOpera();
        }
        runDatabaseTimer();
        // Deferred to the event dispatch thread so it runs after the constructor finishes and the
        // frame has been built.
        SwingUtilities.invokeLater(() -> getRootPane().setFocusable(false));
    }

    private void runDatabaseTimer() {
        TimerTask databaseTask = new TimerTask() {
            @Override
            public void run() {
                checkDatabase();
            }
        };

        // Runs the first check immediately, then every 3 * 60 * 60 * 1000 = 10,800,000 ms, that
        // is, every three hours.
        databaseTimer.schedule(databaseTask, 0, 3 * 60 * 60 * 1000);

    }

    /**
     * Opens its own connection with the configured driver and credentials. It compares the schema
     * version stored in the database with the version this build expects and stops the application
     * when they differ.
     */
    private void checkDatabase() {
        String driver = UtilitiesConfiguration.getDriver();
        Connection connection = null;
        try {
            connection = DbUtil.connection(driver, UtilitiesConfiguration.getDatabaseUrl(),
                    UtilitiesConfiguration.getDatabaseUsername(), UtilitiesConfiguration.getDatabasePassword());
            Updater updater = UpdaterFactory.build(driver);
            int appDbVersion = ApplicationInformations.getCurrentDBaseVersion();
            int dbVersion = updater.findDBaseVersion(connection);
            VersionState versionState = updater.check(appDbVersion, dbVersion);
            // Only a newer or older database blocks work; every other VersionState lets the
            // application continue.
            switch (versionState) {
                case DBASE_NEWER:
                    noWorkAllowed(BUNDLE.getString("message.bazaPodatakaNovija"));
                    break;
                case DBASE_OLDER:
                    noWorkAllowed(BUNDLE.getString("message.bazaPodatakaStarija"));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // This runs on the timer thread. An uncaught exception would end the java.util.Timer,
            // so the failure is only reported and the next scheduled check still runs.
            e.printStackTrace();
        } finally {
            DbUtil.closeSafely(connection, null, null);
        }
    }

    /**
     * Builds the message for the touchscreen dialog and then ends the JVM with exit status 1.
     * Everything after this call, including the finally block in checkDatabase, does not get to
     * run.
     */
    private static void noWorkAllowed(String message) {
        TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.aplikacijaNeMozeNastavitiSRadomVerzijaBaze", message);
        System.exit(1);
    }


    /**
     * The status bar fonts come from the UI manager's shared constants. The frame decoration flag
     * is read from KagApplication.PREFERENCES, not from this class's own preferences node.
     */
    private void loadProperties() {
        Preferences prop = preferences;
        statusBarFont = AbstractApplicationUIManager.FONT_FRAME_BOLD;
        statusBarDateFont = AbstractApplicationUIManager.FONT_FRAME_BIG;
        showFrame = KagApplication.PREFERENCES.getBoolean("frame.show", false);
    }

    /**
     * BorderLayout places the application's tabs in the centre, the default for add without a
     * constraint, and the status bar along the bottom edge.
     */
    private void layoutComponents() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(application.getPosTabs());
        contentPane.add(getStatusBar(), BorderLayout.SOUTH);
    }

    private void showAboutBox() {
        String programTitle = ApplicationInformations.getLongName();
        AboutBox aboutBox = new AboutBox(this,
                programTitle,
                ApplicationInformations.getBuildlessVersion() + " (Api:" + ApplicationInformations.getPosTApi() + ")",
                ApplicationInformations.getBuild(),
                "<html>Primjer d.o.o.<br>Primjerna ulica 1 10000 Grad</html>", "http://www.primjer.example",
                ImageCache.getInstance().getImage("images/splash.png"));
        UtilitiesSwing.centerOnScreen(aboutBox);
        aboutBox.setVisible(true);
    }

    /**
     * Percentages and the average come from the counters, for example 8 successes, 2 failures and
     * 400 ms in total give 10 queries, 80% and 20%, and an average of 40 ms per query.
     */
    private void showPingStats() {
        double total = pingSucced + pingFailed;
        StringBuilder sb = new StringBuilder(MessageFormat.format(
                BUNDLE.getString("label.pingStatistikaUspjeloNeodgovorenoUkupnoUpitaVrijemeOdgovora"),
                pingSucced, pingSucced / total * 100, pingFailed, pingFailed / total * 100, total, pingTotalTime / total));
        TouchscreenOptionDialog.showMessageDialog(sb.toString());
    }

    private void showFiskalStatus() {
        StringBuilder sb = new StringBuilder(BUNDLE.getString("label.dostupnostFiskalnih") + "\n");
        try {
            // If the service status cannot be read, the exception message is shown in its place,
            // so the dialog opens either way.
            sb.append(fiskalClient.getServicesStatus());
        } catch (IIIFiskalException e) {
            sb.append(e.getMessage());
        }

        TouchscreenOptionDialog.showMessageDialog(sb.toString());
    }

    /**
     * Recounts unfiscalized bills for this register, updates the icon to match, and then reports
     * either that all are fiscalized or how many are not.
     */
    private void showFiskalniRacuni() {
        int brojNeFiskaliziranihRacuna = racunService.countNeFiskaliziraniRacuni(application.getKasa());
        refreshNeFiskaliziraniRacuniLabel(brojNeFiskaliziranihRacuna >= 1);
        StringBuilder sb = new StringBuilder();
        if (brojNeFiskaliziranihRacuna == 0) {
            sb.append(BUNDLE.getString("label.sviFiskalizirani"));
        } else {
            sb.append(BUNDLE.getString("label.brojNefiskaliziranih")).append(" ").append(brojNeFiskaliziranihRacuna);
        }
        TouchscreenOptionDialog.showMessageDialog(sb.toString());
    }

    /**
     * The count comes from the caller. The icon is refreshed from that same number before the
     * dialog shows it.
     */
    private void showNeprebaceniPkaRacuni(int brojNeprebacenihRacuna) {
        refreshNePrebaceniRacuniLabel(brojNeprebacenihRacuna >= 1);
        StringBuilder sb = new StringBuilder();
        if (brojNeprebacenihRacuna == 0) {
            sb.append(BUNDLE.getString("label.sviPrebaceniUPKA"));
        } else {
            sb.append(BUNDLE.getString("label.brojNeprebacenih")).append(brojNeprebacenihRacuna);
        }
        TouchscreenOptionDialog.showMessageDialog(sb.toString());
    }

    private void showNeprebaceniRacuni() {
        int brojNeprebacenihRacuna = racunService.countNeprebaceniOperaRacuni(application.getKasa());
        // The service counts as available only when the connection test succeeds and the
        // application reports its external system as started.
        boolean operaStatus = getOperaStatus() && application.isVanjskiSustavStarted();
        refreshOperaLabel(brojNeprebacenihRacuna >= 1, operaStatus);
        StringBuilder sb = new StringBuilder(BUNDLE.getString("label.operaServis") + " ");
        if (operaStatus) {
            sb.append(BUNDLE.getString("label.dostupan")).append(".  ");
        } else {
            sb.append(BUNDLE.getString("label.nedostupan")).append("!  ");
        }

        if (brojNeprebacenihRacuna == 0) {
            sb.append(System.lineSeparator());
            sb.append(BUNDLE.getString("label.sviPrebaceniUOperu"));
        } else {
            sb.append(System.lineSeparator());
            sb.append(BUNDLE.getString("label.brojNeprebacenih")).append(" ").append(brojNeprebacenihRacuna);
        }
        TouchscreenOptionDialog.showMessageDialog(sb.toString());
    }

    /**
     * The status bar uses a GridBagLayout with two cells: the status text is anchored west in cell
     * 0, and clockPanel is anchored east in cell 1. GridBagLayout copies the constraints on each
     * add, so changing gbc after adding a component does not move that component.
     */
    private JPanel getStatusBar() {
        JPanel statusBar = new JPanel(new GridBagLayout());
        // Fixes the bar's preferred height at 55 pixels.
        statusBar.setPreferredSize(new Dimension(-1, 55));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.insets = new Insets(5, 5, 5, 0);
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.anchor = GridBagConstraints.WEST;

        statusBar.add(getStatusBarText(), gbc);

        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        // clockPanel keeps JPanel's default FlowLayout, which ignores the GridBagConstraints
        // passed with each add. Its items therefore sit left to right in the order they are added:
        // Pka, optional ping, optional fiscal icons, optional PMS, optional order panel, and the
        // clock last.
        JPanel clockPanel = new JPanel();
        clockPanel.add(getPkaRacuniLabel(), gbc);
        clockPanel.add(new Spacer(), gbc);
        if (pingEnabled) {
            clockPanel.add(getPingLabel(), gbc);
        }
        if (fiskalEnabled) {
            clockPanel.add(getFiskalizacijaRacuniLabel(), gbc);
            clockPanel.add(getFiskalizacijaLabel(), gbc);
            gbc.gridx++;
        }
        if (isOperaEnabled) {
            clockPanel.add(getOperaLabel(), gbc);
            clockPanel.add(new Spacer(), gbc);
        }

        if (isOrderPanelEnabled) {
            clockPanel.add(orderPanelLabel, gbc);
            clockPanel.add(new Spacer(), gbc);
        }

        clockPanel.add(new Spacer(), gbc);
        clockPanel.add(getDateTimeLabel(), gbc);
        statusBar.add(clockPanel, gbc);
        return statusBar;
    }

    /**
     * Created once and then cached, so setStatusText can call it at any time and always gets the
     * same label, which shows the register's code and name.
     */
    private JLabel getStatusBarText() {
        if (null != statusBarText) return statusBarText;
        statusBarText = new ActionTextLabel(3000);
        Kasa kasa = application.getKasa();
        statusBarText.setStaticText(kasa.getSifra() + " " + kasa.getNaziv());
        statusBarText.setFont(statusBarFont);
        return statusBarText;
    }

    /**
     * Shows the current time in the long date-time format straight away. runClock then overwrites
     * the text every second.
     */
    private JLabel getDateTimeLabel() {
        if (null != dateTimeLabel) return dateTimeLabel;
        DateFormat dateTimeFormat = TextFormatter.getLongDateTimeFormat();
        dateTimeLabel = new JLabel(TextFormatter.getDateTime(new Date(), dateTimeFormat));
        dateTimeLabel.setFont(AbstractApplicationUIManager.FONT_FRAME_DATE);
        dateTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dateTimeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1) {
                    showAboutBox();
                }
                // A right double-click opens the reports dialog, but only while PosMain.odrzavanje
                // is set.
                if (PosMain.odrzavanje && e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() > 1) {
                    showIzvjestaji();
                }
            }
        });
        return dateTimeLabel;
    }

    /**
     * Starts as "[--]" until the first ping result arrives. A left double-click shows the
     * accumulated ping statistics.
     */
    private JLabel getPingLabel() {
        if (null != pingLabel) return pingLabel;
        pingLabel = new JLabel("[--]");
        pingLabel.setFont(statusBarDateFont);
        pingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        pingLabel.setSize(50, 50);
        pingLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1) {
                    showPingStats();
                }
            }
        });
        return pingLabel;
    }

    /**
     * The label's own text is blank. A child icon label, laid out along the X axis by BoxLayout
     * and replaced by refreshFiskalizacijaLabel, carries the visible status.
     */
    private JLabel getFiskalizacijaLabel() {
        if (null != fiskalizacijaLabel) return fiskalizacijaLabel;
        fiskalizacijaLabel = new JLabel("   ");
        fiskalizacijaLabel.setFont(statusBarDateFont);
        fiskalizacijaLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fiskalizacijaLabel.setSize(50, 50);
        fiskalizacijaLabel.setLayout(new BoxLayout(fiskalizacijaLabel, BoxLayout.X_AXIS));
        fiskalizacijaLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    boolean serviceStatus;
                    try {
                        // Checking on click refreshes the icon at once instead of waiting for the
                        // next timer cycle. A fiscal client exception is shown as offline.
                        serviceStatus = fiskalClient.isAllServicesOnline();
                    } catch (IIIFiskalException e1) {
                        serviceStatus = false;
                    }
                    refreshFiskalizacijaLabel(serviceStatus);
                    showFiskalStatus();
                }
            }
        });
        return fiskalizacijaLabel;
    }

    /**
     * Always created, whatever the flags, because the fiscal and Pka timer task refreshes this
     * label on every run.
     */
    private JLabel getPkaRacuniLabel() {
        if (null != pkaRacuniLabel) return pkaRacuniLabel;
        pkaRacuniLabel = new JLabel("   ");
        pkaRacuniLabel.setFont(statusBarDateFont);
        pkaRacuniLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        pkaRacuniLabel.setSize(50, 50);
        pkaRacuniLabel.setLayout(new BoxLayout(pkaRacuniLabel, BoxLayout.X_AXIS));
        pkaRacuniLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    // The count of unsent Pka bills drives both the icon and the dialog text;
                    // showNeprebaceniPkaRacuni refreshes the icon again from the same number.
                    int brojNefiskaliziranih = racunService.countNeprebaceniPka(application.getKasa());
                    boolean imaNeFiskRacuna = brojNefiskaliziranih >= 1;
                    refreshNePrebaceniRacuniLabel(imaNeFiskRacuna);
                    showNeprebaceniPkaRacuni(brojNefiskaliziranih);
                }
            }
        });
        return pkaRacuniLabel;
    }

    /**
     * Created only when fiscalization applies, so refreshNeFiskaliziraniRacuniLabel must be called
     * only in that case.
     */
    private JLabel getFiskalizacijaRacuniLabel() {
        if (null != fiskalizacijaRacuniLabel) return fiskalizacijaRacuniLabel;
        fiskalizacijaRacuniLabel = new JLabel("   ");
        fiskalizacijaRacuniLabel.setFont(statusBarDateFont);
        fiskalizacijaRacuniLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fiskalizacijaRacuniLabel.setSize(50, 50);
        fiskalizacijaRacuniLabel.setLayout(new BoxLayout(fiskalizacijaRacuniLabel, BoxLayout.X_AXIS));
        fiskalizacijaRacuniLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    boolean imaNeFiskRacuna = racunService.countNeFiskaliziraniRacuni(application.getKasa()) >= 1;
                    refreshNeFiskaliziraniRacuniLabel(imaNeFiskRacuna);
                    showFiskalniRacuni();
                }
            }
        });
        return fiskalizacijaRacuniLabel;
    }

    /**
     * Created only when the PMS integration is on, so refreshOperaLabel must be called only in
     * that case; runOpera guards its timer with the same flag.
     */
    private JLabel getOperaLabel() {
        if (null != operaLabel) return operaLabel;
        operaLabel = new JLabel("   ");
        operaLabel.setFont(statusBarDateFont);
        operaLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        operaLabel.setSize(50, 50);
        operaLabel.setLayout(new BoxLayout(operaLabel, BoxLayout.X_AXIS));
        operaLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    showNeprebaceniRacuni();
                }
            }
        });
        return operaLabel;
    }

    /**
     * Any exception from the connection attempt counts as unavailable. This keeps a failing
     * service from throwing out of the PMS timer task.
     */
    private boolean getOperaStatus() {
        try {
            return operaPmsService.connect(application.getKasa());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the reports dialog for the current register, parented to the main POS window.
     */
    private void showIzvjestaji() {
        PozivIzvjestaja pozivIzvjestaja = new PozivIzvjestaja(application.getApplicationContext(), application.getKasaController().getKasa(), null);
        final JDialog dialog = pozivIzvjestaja.getDialog(application.getPosMainWindow());
        // Committing and cancelling both just dispose the dialog.
        pozivIzvjestaja.addCommitCancelListener(new CommitCancelListener<Object>() {
            @Override
            public void onCommit(CommitEvent<Object> commitEvent) {
                dialog.dispose();
            }

            @Override
            public void onCancel(CancelEvent cancelEvent) {
                dialog.dispose();
            }
        });
        // Opens the dialog resizable, with an initial size of 800 by 600, centred on the screen.
        UtilitiesSwing.safeSetSize(dialog, 800, 600);
        dialog.setResizable(true);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    private void runClock() {
        // A TimerTask cannot be scheduled again once cancelled, so every call builds a new task
        // and stores it in task for restartTimer.
        task = new TimerTask() {
            public void run() {
                dateTimeLabel.setText(TextFormatter.getDateTime(Calendar.getInstance().getTime(), TextFormatter.getLongDateTimeFormat()));
            }
        };
        // First tick at once, then every 1000 ms.
        timer.schedule(task, 0, 1000);
    }

    private void runPing() {
        String connectionString = UtilitiesConfiguration.getDatabaseUrl();
        // With the alternative connection, the host and port are taken from the MISH connection
        // data instead of the configured database URL.
        if (application.isAlternativnaVeza()) {
            MishConnectionData mishConnectionData = application.getMishConnectionData();
            connectionString = MISHSupport.getUrl(mishConnectionData.getServer(), mishConnectionData.getPort(), mishConnectionData.getServiceName(), mishConnectionData.getUseServiceName());
        }
        JdbcConnectionStringSplitter splitter = new JdbcConnectionStringSplitter();
        final String server = splitter.getServer(connectionString);
        final Integer port;
        try {
            // Without a readable port, no ping timer is scheduled and the label keeps showing
            // "[--]".
            port = new Integer(splitter.getPort(connectionString));
        } catch (NumberFormatException e) {
            // port se ne moze procitati iz connection stringa, ping se ne pokrece
            return;
        }
        if (server.isEmpty()) return;

        TimerTask pingTask = new TimerTask() {
            public void run() {
                pingLabel.setText("[--]");
                // A negative result from Ping.ping is counted as a failure, but it is still
                // written to the label as it stands, for example "[-1]", while a reply in 12 ms
                // shows "[12]".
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
        // The interval comes from the ping.miliseconds preference, defaulting to 5000 ms. A
        // non-numeric value makes parseInt throw NumberFormatException, and the timer is not
        // started.
        Integer milliseconds = Integer.parseInt(preferences.get("ping.miliseconds", "5000"));
        pingTimer.schedule(pingTask, 0, milliseconds);
    }

    /**
     * The parameter shadows the field of the same name and is final so the anonymous task can
     * capture it. Unboxing it in the if needs a non-null value.
     */
    private void runFiskalizacijaAndPka(final Boolean fiskalEnabled) {
        TimerTask fiskTask = new TimerTask() {
            public void run() {
                Kasa kasa = application.getKasa();
                int brojNeprabacenihPka = racunService.countNeprebaceniPka(kasa);
                // The fiscal counts, the service check and automatic fiscalization run only when
                // fiscalization applies to this register. The Pka count above runs on every cycle.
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
                    // When the frequency rule allows it, fiscalization runs as the synthetic
                    // waiter and the cycle counter starts again from zero.
                    if (isZaFiskalizaciju(imaNeFiskRacuna)) {
                        application.fiskaliziraj(true, posKonobar, false);
                        brojKoraka = 0;
                    }
                }
                Boolean imaNeprebacenih = brojNeprabacenihPka >= 1;
                refreshNePrebaceniRacuniLabel(imaNeprebacenih);
                if (isOrderPanelEnabled) {
                    refreshOrderPanelServiceStatus(ordersPanelService.isServiceEnabled());
                }
                // Unsent bills for the invoice preview service are looked up and sent again on
                // every cycle while that service is enabled.
                if (kasaController.isInvoicePreviewServiceEnabled()) {
                    Collection<Racun> neprebaceniInvoiceRacune = racunService.findNeprebaceneInvoiceRacune(kasa);
                    application.resendDigitalInvoices(neprebaceniInvoiceRacune, posKonobar);
                }
            }
        };

        // The interval is in minutes, so the default of 30 gives 30 * 60 * 1000 = 1,800,000 ms. A
        // value of zero or less makes Timer.schedule throw IllegalArgumentException.
        long millis = getRefreshInterval() * 60 * 1000;

        fiskTimer.schedule(fiskTask, 0, millis);
    }

    private long getRefreshInterval() {
        return parametriKaseService.findByTypeAndKey(ParametarKaseType.REFRESH, ParametarKaseKeyType.VALUE).getIntegerValueOrDefault(30);
    }

    /**
     * NIKAD never fiscalizes, and cycles without unfiscalized bills leave the counter unchanged.
     * With a coefficient of 3, for example, the third cycle that finds unfiscalized bills
     * increments the counter to 3 and returns true; the caller then resets the counter.
     */
    private boolean isZaFiskalizaciju(boolean imaNeFiskRacuna) {
        if (ucestalost.equals(Ucestalost.NIKAD)) return false;
        if (!imaNeFiskRacuna) return false;
        return ++brojKoraka >= ucestalost.getKoeficijent();
    }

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
            // Runs the first check at once and then every 300,000 ms, that is, every five minutes.
            operaTimer.schedule(operaTask, 0, 300000);
        }
    }

    /**
     * Each refresh method removes the current child of its status label, adds the icon label for
     * the new state and repaints. The two icon labels of a pair therefore swap places inside a
     * single container.
     */
    private void refreshFiskalizacijaLabel(boolean serviceStatus) {
        fiskalizacijaLabel.removeAll();
        fiskalizacijaLabel.add(getFiskalizacijaIconLabel(serviceStatus));
        fiskalizacijaLabel.repaint();
    }

    /**
     * Writes into fiskalizacijaRacuniLabel, which exists only when fiscalization is enabled.
     */
    @Override
    public void refreshNeFiskaliziraniRacuniLabel(boolean imaNeFiskRacuna) {
        fiskalizacijaRacuniLabel.removeAll();
        fiskalizacijaRacuniLabel.add(getFiskalniRacunIconLabel(imaNeFiskRacuna));
        fiskalizacijaRacuniLabel.repaint();
    }

    /**
     * Writes into pkaRacuniLabel, which getStatusBar always creates, so this callback works
     * whatever the flags.
     */
    @Override
    public void refreshNePrebaceniRacuniLabel(boolean imaNePrebacenihRacuna) {
        pkaRacuniLabel.removeAll();
        pkaRacuniLabel.add(getPkaIconLabel(imaNePrebacenihRacuna));
        pkaRacuniLabel.repaint();
    }

    /**
     * Writes into operaLabel, which exists only when the PMS integration is enabled.
     */
    @Override
    public void refreshOperaLabel(boolean imaNePrebRacuna, boolean serviceStatus) {
        operaLabel.removeAll();
        operaLabel.add(getOperaIconLabel(imaNePrebRacuna, serviceStatus));
        operaLabel.repaint();
    }

    /**
     * This frame does not show guest orders or notification service status, so these two callbacks
     * do nothing.
     */
    @Override
    public void refreshEventListenerFrameUpdate(Boolean hasNarudzbGosta) {
    }

    @Override
    public void refreshNotificationServiceStatus(Boolean notificationServiceEnabled) {
    }

    /**
     * The flag check keeps updates from reaching a label that was never added to the status bar.
     */
    @Override
    public void refreshOrderPanelServiceStatus(boolean orderPanelServiceEnabled) {
        if (isOrderPanelEnabled) {
            orderPanelLabel.refreshStatus(orderPanelServiceEnabled);
        }
    }

    private JLabel getFiskalizacijaIconLabel(boolean online) {
        if (online) return fiskOnIconLabel;
        else return fiskOffIcinLabel;
    }

    private JLabel getFiskalniRacunIconLabel(boolean imaNeFiskRacuna) {
        if (imaNeFiskRacuna) return fiskRacunPostojeIconLabel;
        else return fiskRacunNePostojeIcinLabel;
    }

    /**
     * Unsent bills take precedence: when there are any, one pair of icons is chosen by service
     * status; when there are none, the other pair is.
     */
    private JLabel getOperaIconLabel(boolean imaNePrebRacuna, boolean serviceStatus) {
        if (imaNePrebRacuna) {
            return !serviceStatus ? postojeNeprebaceniRcNedostupanOperaServisIconLabel : postojeNeprebaceniRcOperaIconLabel;
        } else {
            return serviceStatus ? operaOkIconLabel : operaNotOkIconLabel;
        }
    }

    /**
     * Unboxes the argument, so it must not be null.
     */
    private JLabel getPkaIconLabel(Boolean imaNePrebacenih) {
        return imaNePrebacenih ? pkaPostojeNeprebaceniLabel : pkaNePostojeNeprebaceniLabel;
    }

    @Override
    public void setStatusText(String text) {
        getStatusBarText().setText(text);
    }

    /**
     * Cancels only the current clock task. purge drops cancelled tasks from the timer's queue, and
     * the timer itself stays alive so runClock can schedule a new task on it.
     */
    @Override
    public void restartTimer() {
        task.cancel();
        timer.purge();
        runClock();
    }

    /**
     * Restarts the clock timer, the only timer it touches.
     */
    public void reloadTimers() {
        restartTimer();
    }

    @Override
    public JFrame getFrame() {
        return this;
    }
}
