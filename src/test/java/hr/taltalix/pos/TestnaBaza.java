package hr.taltalix.pos;

import hr.taltalix.common.application.ApplicationInformations;
import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.model.PodaciFileImportProcessor;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera;
import hr.taltalix.updater.PosUpdater;
import hr.taltalix.updater.Updater;
import hr.taltalix.updater.UpdaterFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.prefs.Preferences;

import org.junit.Assume;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * The new PostgreSQL database a job test runs on, as the installer makes it: created on the server of
 * -Dpos.test.db.url (a JDBC URL of any database of the server) with the login -Dpos.test.db.user /
 * -Dpos.test.db.password, which may create databases; the test is skipped without them. The updater
 * builds the schema, the password of login pos is stored for p1(), and the connection is set in
 * UtilitiesConfiguration. Then the program's context (pos-data-context.xml and the given files) with
 * every bean made on first use: singletons that build windows are not made, so no display is needed.
 * One test class at a time: obrisi() closes the context and drops the database.
 */
public final class TestnaBaza {

    private static String adminUrl, user, password, dbName, dbUrl;
    private static GenericXmlApplicationContext context;
    private static File port;
    private static String printer;

    private TestnaBaza() {
    }

    /** Creates and builds database pos_[naziv]_[time] and sets it as the program's connection. */
    public static void stvori(String naziv) throws Exception {
        adminUrl = System.getProperty("pos.test.db.url");
        user = System.getProperty("pos.test.db.user");
        password = System.getProperty("pos.test.db.password");
        Assume.assumeTrue("pos.test.db.url/user/password not set", null != adminUrl && null != user && null != password);
        dbName = "pos_" + naziv + "_" + System.currentTimeMillis();
        dbUrl = adminUrl.substring(0, adminUrl.lastIndexOf('/') + 1) + dbName;
        try (Connection admin = DriverManager.getConnection(adminUrl, user, password); Statement st = admin.createStatement()) {
            st.execute("CREATE DATABASE " + dbName);
        }
        UtilitiesConfiguration.setApplication("pos-" + naziv + "-test");
        UtilitiesConfiguration.setCachedDatabase(Database.POSTGRES);
        UtilitiesConfiguration.setCachedDatabaseUrl(dbUrl);
        UtilitiesConfiguration.saveUsernameAndPassword(user, password, false);
        try (Connection connection = veza()) {
            connection.setAutoCommit(false);
            PosUpdater posUpdater = new PosUpdater();
            posUpdater.setMessageReceiver(message -> { });
            posUpdater.updateVersion(UpdaterFactory.build(Updater.POSTGRESQL), connection, ApplicationInformations.getCurrentDBaseVersion(), Database.POSTGRES, "M_POS_PARAMETAR");
            try (PreparedStatement ps = connection.prepareStatement("INSERT INTO M_POS_PRIJAVA (KORISNIK, LOZINKA) VALUES ('pos', ?)")) {
                ps.setString(1, password);
                ps.execute();
            }
            connection.commit();
        }
    }

    /** A new connection to the test database. */
    public static Connection veza() throws SQLException {
        return DriverManager.getConnection(dbUrl, user, password);
    }

    /** The context loaded, beans lazy from refresh() on, not yet refreshed: for beans the test puts in or takes out. */
    public static GenericXmlApplicationContext ucitaj(String... konteksti) {
        context = new GenericXmlApplicationContext();
        context.load("classpath:pos-data-context.xml");
        context.load(konteksti);
        context.addBeanFactoryPostProcessor(factory -> {
            for (String name : factory.getBeanDefinitionNames()) {
                factory.getBeanDefinition(name).setLazyInit(true);
            }
        });
        return context;
    }

    /** The context of pos-data-context.xml and the given files (e.g. pos-app-context.xml, plug-in contexts). */
    public static GenericXmlApplicationContext kontekst(String... konteksti) {
        ucitaj(konteksti).refresh();
        return context;
    }

    /** The example till of the README. */
    public static File primjer() {
        File file = new File("primjer/kasa-K1.xml");
        return file.isFile() ? file : new File(System.getProperty("user.dir"), "../primjer/kasa-K1.xml");
    }

    /** Till K1 imported from the example file, as the import dialog of a till without data does it. */
    public static Kasa uveziPrimjer() {
        PodaciFileImportProcessor uvoz = (PodaciFileImportProcessor) context.getBean("podaciFileImportProcessor");
        uvoz.setSifra("K1");
        uvoz.setFile(primjer());
        uvoz.finish();
        return ((KasaService) context.getBean("kasaService")).findBySifra("K1");
    }

    /**
     * The receipt printer "80" as the wizard's step Pisači writes it: printer list racun80 with a text
     * printer straight to a port, here a new file under target/.
     */
    public static File printerRacuna(String naziv) throws Exception {
        port = File.createTempFile(naziv + "-", ".txt", new File("target"));
        printer = naziv;
        Preferences printeri = UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class);
        printeri.put("racun80", naziv);
        Preferences postavke = printeri.node(naziv);
        postavke.putBoolean("textMode", true);
        postavke.putBoolean("portMode", true);
        postavke.put("printerPort", port.getAbsolutePath());
        return port;
    }

    /** What the receipt printer wrote to its port since the last read. */
    public static String procitajPort() throws Exception {
        // the spooler writes the job in pieces: read once the file has stopped growing
        long duljina = -1;
        for (int i = 0; i < 50 && (0 == port.length() || duljina != port.length()); i++) {
            duljina = port.length();
            Thread.sleep(300);
        }
        String tekst = new String(Files.readAllBytes(port.toPath()), StandardCharsets.ISO_8859_1);
        Files.write(port.toPath(), new byte[0]);
        return tekst;
    }

    /** Closes the context, drops the database and forgets the connection; false if no database was made. */
    public static boolean obrisi() throws Exception {
        if (null != context) {
            context.close();
            context = null;
        }
        if (null == dbName) {
            return false;
        }
        try (Connection admin = DriverManager.getConnection(adminUrl, user, password); Statement st = admin.createStatement()) {
            try {
                st.execute("DROP DATABASE IF EXISTS " + dbName + " WITH (FORCE)");
            } catch (SQLException e) {
                // an autovacuum worker of the superuser cannot be forced off; a plain drop stops it
                st.execute("DROP DATABASE IF EXISTS " + dbName);
            }
        }
        dbName = null;
        if (null != printer) {
            Preferences printeri = UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class);
            printeri.remove("racun80");
            printeri.node(printer).removeNode();
            port.delete();
            printer = null;
        }
        UtilitiesConfiguration.getApplicationPreferences().removeNode();
        UtilitiesConfiguration.setCachedDatabase(null);
        UtilitiesConfiguration.setCachedDatabaseUrl(null);
        UtilitiesConfiguration.setApplication(null);
        return true;
    }
}
