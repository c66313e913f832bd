/*
 * Starts the till application: reads the command line, shows the splash screen and checks that the
 * database can be reached, otherwise letting ConfigVerifier fix the configuration. It then brings
 * the database up to the application's version, builds the Spring context from the main and plugin
 * configurations and runs the kagApplication bean with the chosen till code. A failed
 * verification, or a failure in the update or the context build, ends the process with status 1.
 */
package hr.taltalix.pos;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.application.ApplicationInformations;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.ui.SplashScreen;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesFile;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.updater.PosUpdater;
import hr.taltalix.updater.Updater;
import hr.taltalix.updater.UpdaterFactory;

import java.awt.Dimension;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Pokretanje POS aplikacije: azuriranje baze, Spring kontekst, KagApplication.
 * <pre>
 * PosMain [sifraKase] [-konfiguracija] [-portable] [-ekran SIRINAxVISINA] [-odrzavanje]
 * </pre>
 */
public final class PosMain {

    private static final Log LOG = LogFactory.getLog(PosMain.class);

    /** Parametri kase, baze i verzije su u tablici parametara. */
    public static final String PARAMETER_TABLE = "M_POS_PARAMETAR";

    /** Glavne konfiguracije su na classpathu, dodatci (plugini) u ./plugins. */
    public static final String MAIN_CONTEXT = "classpath*:*-context.xml";
    /**
     * A relative path, so it is resolved against the working directory.
     */
    public static final String PLUGIN_ROOT = "./plugins";

    /** Broj pokrenutih instanci aplikacije. */
    public static int brojPokretanja = 0;

    /** Nacin odrzavanja: dozvoljava otvaranje izvjestaja desnim dvoklikom. */
    public static boolean odrzavanje = false;

    private PosMain() {
    }

    public static void main(String[] args) throws Exception {
        String sifraKase = null;
        boolean forceConfig = false;
        boolean uiPortable = false;
        Dimension screenSize = null;
        // Any argument that is not a known flag is taken as the till code, so the last such
        // argument wins.
        for (int i = 0; i < args.length; i++) {
            if ("-konfiguracija".equals(args[i])) {
                forceConfig = true;
            } else if ("-portable".equals(args[i])) {
                uiPortable = true;
            } else if ("-odrzavanje".equals(args[i])) {
                odrzavanje = true;
            } else if ("-ekran".equals(args[i]) && i + 1 < args.length) {
                // For example "1024x768" splits into "1024" and "768", giving Dimension(1024,
                // 768); the value must be two integers joined by x.
                String[] wh = args[++i].split("x");
                screenSize = new Dimension(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
            } else {
                sifraKase = args[i];
            }
        }

        // A till code on the command line takes precedence over the saved preference; with
        // neither, null is passed on to run.
        if (null == sifraKase) {
            // the till chosen in the configuration wizard (PosKonfiguracijaProcessor.finish)
            sifraKase = KagApplication.PREFERENCES.get(KagApplication.KEY_SIFRA_KASE, null);
        }
        SplashScreen splashScreen = new SplashScreen("images/splash.png");
        splashScreen.splash();

        if (!checkConnection()) {
            ConfigVerifier configVerifier = new ConfigVerifier();
            // The splash is hidden while the verifier runs and shown again once verification
            // succeeds.
            splashScreen.setVisible(false);
            if (!configVerifier.vladiate()) {
                System.exit(1);
            }
            splashScreen.splash();
        }
        ClassPathXmlApplicationContext context;
        try {
            // The update runs before the context is built, so beans are only created on an updated
            // database; a failure in either is logged and its root cause's message shown before
            // exiting.
            updateDatabase();
            context = new ClassPathXmlApplicationContext(getConfigurationFiles());
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            splashScreen.setVisible(false);
            TouchscreenOptionDialog.showMessageDialog(ExceptionUtils.unnestToRoot(e).getMessage());
            System.exit(1);
            // Ending the method here means context is assigned on every path that reaches the code
            // below.
            return;
        }
        KagApplication application = (KagApplication) context.getBean("kagApplication");
        application.setSplashScreen(splashScreen);
        application.setScreenSize(screenSize);
        application.setUiPortable(uiPortable);
        // Counted just before run, so code reached from run sees this start included.
        brojPokretanja++;
        application.run(sifraKase, forceConfig);
    }

    /**
     * Glavne konfiguracije prve, dodatci poslije, tako da bean dodatka zamjenjuje istoimeni glavni.
     */
    static String[] getConfigurationFiles() {
        // The main pattern stays first and plugin files follow as file: locations, e.g.
        // ./plugins/a/b-context.xml becomes file:./plugins/a/b-context.xml.
        List<String> configurationFiles = new ArrayList<String>();
        configurationFiles.add(MAIN_CONTEXT);
        // Without the directory only the main configuration is loaded; the pattern takes file
        // names ending in -beans.xml or -context.xml.
        if (new File(PLUGIN_ROOT).isDirectory()) {
            for (File file : UtilitiesFile.getFilesRecursive(PLUGIN_ROOT, "^.*-(beans|context)\\.xml$")) {
                configurationFiles.add("file:" + file.getPath());
            }
        }
        return configurationFiles.toArray(new String[configurationFiles.size()]);
    }

    private static Connection connect() throws Exception {
        return DbUtil.connection(UtilitiesConfiguration.getDriver(), UtilitiesConfiguration.getDatabaseUrl(),
            UtilitiesConfiguration.getDatabaseUsername(), UtilitiesConfiguration.getDatabasePassword());
    }

    /**
     * Opens a connection only to test it; finally closes it, and connection stays null when
     * connect failed.
     */
    private static boolean checkConnection() {
        Connection connection = null;
        try {
            connection = connect();
            return true;
        } catch (Exception e) {
            LOG.warn("Nema veze s bazom: " + e.getMessage());
            return false;
        } finally {
            DbUtil.closeSafely(connection, null, null);
        }
    }

    /**
     * Dovodi bazu na verziju aplikacije (app.dbaseversion) skriptama updatera.
     */
    static void updateDatabase() throws Exception {
        // Opened outside the try, so a failed connect propagates with nothing to close.
        Connection connection = connect();
        try {
            Updater updater = UpdaterFactory.build(UtilitiesConfiguration.getDriver());
            PosUpdater posUpdater = new PosUpdater();
            // the script executor reports every statement to the receiver
            posUpdater.setMessageReceiver(message -> LOG.info(message));
            posUpdater.updateVersion(updater, connection, ApplicationInformations.getCurrentDBaseVersion(),
                UtilitiesConfiguration.getDatabase(), PARAMETER_TABLE);
            // the new version row is written on this connection
            updater.commitChanges(connection);
            // An explicit commit is needed only when auto-commit is off; otherwise the changes are
            // already committed.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        } finally {
            DbUtil.closeSafely(connection, null, null);
        }
    }
}
