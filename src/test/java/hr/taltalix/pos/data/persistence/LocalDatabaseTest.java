/*
 * Runs against a real PostgreSQL server. createDatabase makes a uniquely named database, points
 * the program's cached connection settings at it, lets PosUpdater build the schema and stores the
 * login row. It then loads pos-data-context.xml and saves two tills and a waiter that every test
 * shares. The tests fetch services from that context by bean name and check what they read back,
 * partly through separate JDBC connections that see only committed data. The tests share one
 * database and delete nothing they save, so rows from one test stay visible to the others.
 * dropDatabase closes the context, drops the database and clears the settings.
 */
package hr.taltalix.pos.data.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hr.taltalix.common.application.ApplicationInformations;
import hr.taltalix.common.data.DataStatus;
import hr.taltalix.common.data.PosData;
import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.utilities.PostgresHashEncrypterDecrypter;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.BrojacRacuna;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.TipDokumenta;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.updater.PosUpdater;
import hr.taltalix.updater.Updater;
import hr.taltalix.updater.UpdaterFactory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The local database as the program uses it: a new PostgreSQL database is made, the updater
 * builds its schema from sql/postgresql/*.sql, and pos-data-context.xml is loaded; bills, items,
 * payments, counters, till parameters and price lists then go through the wired services.
 * <p>
 * Needs -Dpos.test.db.url (a JDBC URL of any database of the server, e.g.
 * jdbc:postgresql://localhost:5432/postgres), -Dpos.test.db.user and -Dpos.test.db.password of a login
 * that may create databases; skipped without them. The database is dropped at the end.
 * </p>
 */
public class LocalDatabaseTest {

    /**
     * Read from system properties, and reused at the end to connect again for DROP DATABASE.
     */
    private static String adminUrl;
    private static String user;
    private static String password;
    /**
     * pos_test_ plus the start time in milliseconds, so runs against the same server do not
     * collide on the name.
     */
    private static String dbName;
    private static String dbUrl;
    /**
     * One entry per update step run by PosUpdater, checked in
     * updaterBuildsSchemaToApplicationVersion.
     */
    private static List<PosData> updateLog;
    private static ClassPathXmlApplicationContext context;

    /**
     * Created once for the whole class. Their ids tie the tests' bills, waiters, parameters and
     * price lists to a till.
     */
    private static Kasa kasa;
    private static Kasa drugaKasa;
    private static Konobar konobar;

    @BeforeClass
    public static void createDatabase() throws Exception {
        adminUrl = System.getProperty("pos.test.db.url");
        user = System.getProperty("pos.test.db.user");
        password = System.getProperty("pos.test.db.password");
        // A failed assumption in @BeforeClass skips every test of the class instead of failing
        // them.
        Assume.assumeTrue("pos.test.db.url/user/password not set", null != adminUrl && null != user && null != password);

        dbName = "pos_test_" + System.currentTimeMillis();
        dbUrl = adminUrl.substring(0, adminUrl.lastIndexOf('/') + 1) + dbName;
        try (Connection admin = DriverManager.getConnection(adminUrl, user, password);
             Statement st = admin.createStatement()) {
            // Runs on a connection in its default autocommit mode, because PostgreSQL does not
            // allow CREATE DATABASE inside a transaction block.
            st.execute("CREATE DATABASE " + dbName);
        }

        // The connection the program would take from the connection dialog's preferences.
        UtilitiesConfiguration.setApplication("pos-test");
        // These cached settings are set before the context is loaded at the end of this method,
        // and dropDatabase clears them again.
        UtilitiesConfiguration.setCachedDatabase(Database.POSTGRES);
        UtilitiesConfiguration.setCachedDatabaseUrl(dbUrl);
        UtilitiesConfiguration.saveUsernameAndPassword(user, password, false);

        try (Connection connection = DriverManager.getConnection(dbUrl, user, password)) {
            // The updater's steps run in one transaction, which is committed only after
            // updateVersion returns.
            connection.setAutoCommit(false);
            Updater updater = UpdaterFactory.build(Updater.POSTGRESQL);
            PosUpdater posUpdater = new PosUpdater();
            posUpdater.setMessageReceiver(message -> { });
            // Brings the empty database up to the application's current version. The schema test
            // expects the stored 'version' parameter to equal this same number.
            updateLog = posUpdater.updateVersion(updater, connection, ApplicationInformations.getCurrentDBaseVersion(),
                    Database.POSTGRES, "M_POS_PARAMETAR");
            connection.commit();
            // What the installer stores for p1() (0.sql): the password PostgreSqlUpdater logs in with.
            try (java.sql.PreparedStatement ps = connection.prepareStatement("INSERT INTO M_POS_PRIJAVA (KORISNIK, LOZINKA) VALUES ('pos', ?)")) {
                ps.setString(1, password);
                ps.execute();
            }
            // A second commit is needed because autocommit is off. Without it, PostgreSQL discards
            // the insert when the connection closes.
            connection.commit();
        }

        // Loaded only now, once the schema exists and the connection settings point at the new
        // database.
        context = new ClassPathXmlApplicationContext("pos-data-context.xml");

        kasa = novaKasa("K1");
        drugaKasa = novaKasa("K2");
        konobar = new Konobar();
        konobar.setKasaId(kasa.getId());
        konobar.setSifra("1");
        konobar.setIme("Ana");
        konobar.setLozinka("1111");
        konobar.setAktivno(true);
        ((hr.taltalix.pos.data.KonobarService) context.getBean("konobarService")).save(konobar);
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        // @AfterClass runs even when createDatabase failed or was skipped, so each step first
        // checks that its part was set up.
        if (null != context) {
            // Closing first releases the context's connections, since PostgreSQL refuses to drop a
            // database that still has sessions.
            context.close();
        }
        if (null != dbName) {
            try (Connection admin = DriverManager.getConnection(adminUrl, user, password);
                 Statement st = admin.createStatement()) {
                st.execute("DROP DATABASE IF EXISTS " + dbName);
            }
            // Removes the application's preferences node and then clears the cached settings, so
            // later code in the same JVM does not see this database.
            UtilitiesConfiguration.getApplicationPreferences().removeNode();
            UtilitiesConfiguration.setCachedDatabase(null);
            UtilitiesConfiguration.setCachedDatabaseUrl(null);
            UtilitiesConfiguration.setApplication(null);
        }
    }

    /**
     * Saves a new active till for the current year, dated today. The save assigns the id that
     * callers then use.
     */
    private static Kasa novaKasa(String sifra) {
        Kasa k = new Kasa();
        k.setSifra(sifra);
        k.setNaziv("Kasa " + sifra);
        k.setAktivno(true);
        k.setGodina(godina());
        k.setDatum(danas());
        ((KasaService) context.getBean("kasaService")).save(k);
        return k;
    }

    private static int godina() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Today at midnight local time. Tills and bills get this as their date, and day queries are
     * asked with it.
     */
    private static Date danas() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static Object bean(String name) {
        return context.getBean(name);
    }

    // ------------------------------------------------------------------ schema

    @Test
    public void updaterBuildsSchemaToApplicationVersion() throws Exception {
        // Every update step must report success; on failure the step's message is shown.
        for (PosData data : updateLog) {
            assertEquals(data.getPoruka(), DataStatus.SUCESS, data.getStatus());
        }
        assertFalse(updateLog.isEmpty());
        ParametarService parametarService = (ParametarService) bean("parametarService");
        assertEquals(String.valueOf(ApplicationInformations.getCurrentDBaseVersion()), parametarService.getString("version"));
        try (Connection connection = DriverManager.getConnection(dbUrl, user, password);
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select p1()")) {
            assertTrue(rs.next());
            assertEquals(password, PostgresHashEncrypterDecrypter.decrypt(rs.getString(1)));
        }
    }

    @Test
    public void vrijemeBazeZaProvjeruSata() throws Exception {
        hr.taltalix.common.data.DateTimeDataService dateTimeDataService =
                (hr.taltalix.common.data.DateTimeDataService) bean("dateTimeDataService");
        // The database clock must be within 60 seconds of this machine's clock.
        assertTrue(Math.abs(dateTimeDataService.getDate().getTime() - System.currentTimeMillis()) < 60000L);
        // compared to the second, so either answer is right here; the query itself must run
        dateTimeDataService.isEqualToLocal();
    }

    // ------------------------------------------------------------------ bill round trip

    @Test
    public void racunSaStavkamaINaplatomRoundTrip() throws Exception {
        RacunService racunService = (RacunService) bean("racunService");
        StavkaService stavkaService = (StavkaService) bean("stavkaService");
        NaplataRacunaService naplataRacunaService = (NaplataRacunaService) bean("naplataRacunaService");

        Racun racun = new Racun();
        racun.setKasaId(kasa.getId());
        racun.setKonobarId(konobar.getId());
        racun.setGodina(godina());
        racun.setDatum(danas());
        racun.setDatumVrijeme(new Date());
        racun.setRedniBrojNarudzbe(((KasaService) bean("kasaService")).sljedeciBrojNarudzbe(kasa.getId()));
        racun.setStol(7);
        racun.setNapomena("bez leda");
        racun.setTipDokumenta(TipDokumenta.RN);
        racun.setTotal(new BigDecimal("7.50"));
        racunService.save(racun);
        // The save assigns a positive id and starts the version at 0.
        assertTrue(racun.getId() > 0);
        assertEquals(Integer.valueOf(0), racun.getVerzija());

        stavkaService.save(stavka(racun, 1, "Kava", "2.50", "1"));
        // Items of 2.50 × 1 and 2.50 × 2 give 2.50 + 5.00 = 7.50, the same as the bill total.
        stavkaService.save(stavka(racun, 2, "Sok", "2.50", "2"));

        Racun procitan = racunService.findById(racun.getId());
        assertNotNull(procitan);
        assertEquals("bez leda", procitan.getNapomena());
        assertEquals(Integer.valueOf(7), procitan.getStol());
        assertEquals(TipDokumenta.RN, procitan.getTipDokumenta());
        assertEquals(0, new BigDecimal("7.50").compareTo(procitan.getTotal()));
        assertTrue(procitan.isOtvoren());

        List<Stavka> stavke = stavkaService.findAll(procitan);
        assertEquals(2, stavke.size());
        assertEquals("Kava", stavke.get(0).getNaziv());
        assertEquals(0, new BigDecimal("2").compareTo(stavke.get(1).getKolicina()));
        // The result is 7.50 whether findIznos reads the stored total or sums the items.
        assertEquals(0, new BigDecimal("7.50").compareTo(racunService.findIznos(procitan)));

        // open while it has no bill number, on the till's list and on the waiter's table
        assertTrue(contains(racunService.findOtvoreni(kasa, konobar), racun));
        assertTrue(racunService.findContainsRacuniZaNaplatu(kasa, konobar));
        // Table 7 is held by konobar's open bill, so a different waiter may not take it.
        assertFalse(racunService.canSetStol(kasa, danas(), otherKonobar(), new hr.taltalix.pos.data.BasicStol(7)));

        // paying: a bill number, a payment with a detail; then it is closed
        BrojacRacuna brojac = ((KasaService) bean("kasaService")).sljedeciBrojRacuna(kasa.getId(), TipDokumenta.RN, true);
        procitan.setRedniBrojRacuna(brojac.getNextValue());
        procitan.setRbrData(brojac.getNextFiskValue());
        racunService.save(procitan);

        NaplataRacuna naplata = new NaplataRacuna();
        naplata.setRacunId(racun.getId());
        naplata.setRedniBroj(1);
        naplata.setTotal(new BigDecimal("7.50"));
        naplata.setSredstvoPlacanjaNaziv("Gotovina");
        naplata.addDetalj(new DetaljNaplate("OIB", "12345678901", naplata));
        naplataRacunaService.save(naplata);

        Racun zatvoren = racunService.findById(racun.getId());
        assertFalse(zatvoren.isOtvoren());
        // Only the second racunService.save raised the version; saving the payment left it at 1.
        assertEquals(Integer.valueOf(1), zatvoren.getVerzija());
        // rbrData is set from an int and read back as its decimal string.
        assertEquals(String.valueOf(brojac.getNextFiskValue()), zatvoren.getRbrData());
        assertTrue(contains(racunService.findZatvoreni(kasa, danas()), racun));
        assertFalse(contains(racunService.findOtvoreni(kasa), racun));
        // This is the only numbered bill of kasa, so its fiscal number is the highest.
        assertEquals(Integer.valueOf(brojac.getNextFiskValue()), racunService.findMaxFiskBrojRacuna(kasa));

        List<NaplataRacuna> naplate = naplataRacunaService.findByRacun(zatvoren);
        assertEquals(1, naplate.size());
        assertEquals(1, naplate.get(0).getDetalji().size());
        assertEquals("12345678901", naplate.get(0).getDetalji().iterator().next().getVrijednost());
        // The bill is found by the value of one of its payment details.
        assertEquals(racun.getId(), racunService.findNajnovijiValjaniZaDetaljNaplate(kasa, "12345678901").getId());

        // processors write through the plain hibernateTemplate, outside any transaction: committed too
        org.springframework.orm.hibernate3.HibernateTemplate hibernateTemplate =
                (org.springframework.orm.hibernate3.HibernateTemplate) bean("hibernateTemplate");
        // Saved directly through the template, with no transaction opened by the test.
        hibernateTemplate.save(new DetaljNaplate("BROJ_KARTICE", "4111", naplate.get(0)));
        assertEquals(2, ((hr.taltalix.pos.data.DetaljNaplateService) bean("detaljNaplateService"))
                .findByNaplataRacuna(naplate.get(0)).size());
        // A fresh JDBC connection sees only committed rows, so a count of 2 shows that the
        // template's save was committed.
        try (Connection connection = DriverManager.getConnection(dbUrl, user, password);
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select count(*) from T_POS_DETALJI_NAPLATE where ID_NAPLATE_RACUNA = "
                     + naplate.get(0).getId())) {
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        }
    }

    /**
     * Matches by id, so the result does not rest on Racun's equals or on the services returning
     * the same instance.
     */
    private static boolean contains(Collection<Racun> racuni, Racun racun) {
        for (Racun r : racuni) {
            if (r.getId().equals(racun.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A waiter that is never saved, with only its id -99 set, standing for someone other than
     * konobar.
     */
    private static Konobar otherKonobar() {
        Konobar k = new Konobar();
        k.setId(-99L);
        return k;
    }

    private static Stavka stavka(Racun racun, int redniBroj, String naziv, String cijena, String kolicina) {
        Stavka s = new Stavka();
        s.setRacunId(racun.getId());
        s.setRedniBroj(redniBroj);
        s.setNaziv(naziv);
        s.setKolicina(new BigDecimal(kolicina));
        s.setJedinicnaCijena(new BigDecimal(cijena));
        // The amount is price times quantity, e.g. 2.50 × 2 = 5.00.
        s.setIznos(new BigDecimal(cijena).multiply(new BigDecimal(kolicina)));
        return s;
    }

    // ------------------------------------------------------------------ counters

    @Test
    public void brojaciRacunaINarudzbiRastuPoKasi() throws Exception {
        KasaService kasaService = (KasaService) bean("kasaService");
        RacunService racunService = (RacunService) bean("racunService");
        // A till of its own, so both of its counters start fresh and its first bill number is 1.
        Kasa k = novaKasa("K3");

        BrojacRacuna prvi = kasaService.sljedeciBrojRacuna(k.getId(), TipDokumenta.RN, true);
        BrojacRacuna drugi = kasaService.sljedeciBrojRacuna(k.getId(), TipDokumenta.RN, true);
        assertEquals(1, prvi.getNextValue());
        assertEquals(prvi.getNextValue() + 1, drugi.getNextValue());
        // Each call also advances the fiscal number by one.
        assertEquals(prvi.getNextFiskValue() + 1, drugi.getNextFiskValue());

        Integer n1 = kasaService.sljedeciBrojNarudzbe(k.getId());
        Integer n2 = kasaService.sljedeciBrojNarudzbe(k.getId());
        assertEquals(n1 + 1, n2.intValue());

        // another till counts on its own
        assertEquals(1, kasaService.sljedeciBrojRacuna(novaKasa("K4").getId(), TipDokumenta.RN, true).getNextValue());

        // the number the counter gives next is free until a bill takes it
        assertFalse(racunService.nextRacunExits(k, TipDokumenta.RN));
        Racun racun = new Racun();
        racun.setKasaId(k.getId());
        racun.setGodina(k.getGodina());
        racun.setDatum(danas());
        racun.setTipDokumenta(TipDokumenta.RN);
        // The counter last gave 2, so this bill takes 3, the number the counter would hand out
        // next. That is why nextRacunExits turns from false to true.
        racun.setRedniBrojRacuna(drugi.getNextValue() + 1);
        racun.setRbrData(drugi.getNextFiskValue() + 1);
        racunService.save(racun);
        assertTrue(racunService.nextRacunExits(k, TipDokumenta.RN));
        assertTrue(racunService.nextFiskRacunExits(k));
        // The till's highest RN number is now this bill's 3.
        assertEquals(Integer.valueOf(drugi.getNextValue() + 1), racunService.findMaxBrojRacuna(k, TipDokumenta.RN));
    }

    @Test
    public void prviRacunNakonIrnDokumentaNoveKaseDobivaBrojJedan() throws Exception {
        KasaService kasaService = (KasaService) bean("kasaService");
        Kasa k = novaKasa("K6");
        // An IRN number is taken first. It must not use up the RN bill number or the fiscal number
        // of the new till.
        kasaService.sljedeciBrojRacuna(k.getId(), TipDokumenta.IRN, false);
        BrojacRacuna racun = kasaService.sljedeciBrojRacuna(k.getId(), TipDokumenta.RN, true);
        assertEquals(1, racun.getNextValue());
        assertEquals(1, racun.getNextFiskValue());
    }

    @Test
    public void brojacRacunaNeDajeIstiBrojDvamaIstodobnimPozivima() throws Exception {
        final KasaService kasaService = (KasaService) bean("kasaService");
        final Kasa k = novaKasa("K5");
        // The first number is taken before the race, so the two racing calls get the next two
        // numbers.
        kasaService.sljedeciBrojRacuna(k.getId(), TipDokumenta.RN, true);

        // a second caller asks while the first caller's transaction is still open
        final BrojacRacuna[] drugi = new BrojacRacuna[1];
        // Started from inside the transaction below, so it asks while the first caller has not yet
        // committed.
        Thread drugiPoziv = new Thread(() -> drugi[0] = kasaService.sljedeciBrojRacuna(k.getId(), TipDokumenta.RN, true));
        BrojacRacuna prvi = new TransactionTemplate((PlatformTransactionManager) bean("transactionManager")).execute(status -> {
            BrojacRacuna b = kasaService.sljedeciBrojRacuna(k.getId(), TipDokumenta.RN, true);
            drugiPoziv.start();
            // Waits until the second call is blocked on a row lock held by this open transaction.
            // The transaction commits only when the callback returns, which then lets the second
            // call go on.
            cekajNaZakljucavanje();
            return b;
        });
        drugiPoziv.join(10000);
        // Passes only if the second call read the counter after the first caller's number was
        // committed.
        assertEquals(prvi.getNextValue() + 1, drugi[0].getNextValue());
        assertEquals(prvi.getNextFiskValue() + 1, drugi[0].getNextFiskValue());
    }

    /** Until another connection of the test database waits for a row lock (at most 10 s). */
    private static void cekajNaZakljucavanje() {
        // Polls over its own connection, because the waiting session is a different one.
        // pg_stat_activity lists the server's sessions and is filtered to the test database.
        try (Connection connection = DriverManager.getConnection(dbUrl, user, password);
             java.sql.PreparedStatement ps = connection.prepareStatement(
                     "select count(*) from pg_stat_activity where datname = ? and wait_event_type = 'Lock'")) {
            ps.setString(1, dbName);
            // Up to 100 checks 100 ms apart, 10 seconds in all. After that it returns without
            // having seen a lock.
            for (int i = 0; i < 100; i++) {
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next() && rs.getInt(1) > 0) {
                        return;
                    }
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped because this runs inside the TransactionTemplate
            // callback, which cannot throw them.
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ parameters

    @Test
    public void parametriKaseVrijedePoKasi() throws Exception {
        ParametriKaseService parametriKaseService = (ParametriKaseService) bean("parametriKaseService");
        parametriKaseService.save(new ParametarKase(kasa.getId(), ParametarKaseType.DALJINSKO, ParametarKaseKeyType.ENABLED, "1"));
        parametriKaseService.save(new ParametarKase(drugaKasa.getId(), ParametarKaseType.DALJINSKO, ParametarKaseKeyType.ENABLED, "0"));

        assertEquals("1", parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.DALJINSKO, ParametarKaseKeyType.ENABLED).getValue());
        assertEquals("0", parametriKaseService.findByKasaTypeAndKey(drugaKasa, ParametarKaseType.DALJINSKO, ParametarKaseKeyType.ENABLED).getValue());
        assertTrue(parametriKaseService.isParametarKaseEnabledByKasa(kasa, ParametarKaseType.DALJINSKO));
        assertFalse(parametriKaseService.isParametarKaseEnabledByKasa(drugaKasa, ParametarKaseType.DALJINSKO));
        // Only the one parameter saved above for the second till, as no other test in this class
        // saves parameters for drugaKasa.
        assertEquals(1, parametriKaseService.findAllByKasa(drugaKasa).size());
    }

    @Test
    public void parametriBazeKljucVrijednost() throws Exception {
        ParametarService parametarService = (ParametarService) bean("parametarService");
        assertNull(parametarService.getString("TEST_KLJUC"));
        parametarService.saveOrUpdate("TEST_KLJUC", "1");
        // The second saveOrUpdate overwrites the first, and getLong reads "2" as 2.
        parametarService.saveOrUpdate("TEST_KLJUC", "2");
        assertEquals(Long.valueOf(2), parametarService.getLong("TEST_KLJUC"));
        // The second argument is returned when the key does not exist.
        assertEquals("x", parametarService.getString("NEMA_GA", "x"));
        assertTrue(parametarService.findSequenceNextValue() > 0);
    }

    // ------------------------------------------------------------------ price lists

    @Test
    public void aktivniCjeniciKase() throws Exception {
        CjenikService cjenikService = (CjenikService) bean("cjenikService");
        cjenikService.save(cjenik(kasa, "C1", true));
        cjenikService.save(cjenik(kasa, "C2", false));
        cjenikService.save(cjenik(drugaKasa, "C3", true));

        // C3 is active but belongs to the other till, and C2 is inactive, which leaves C1.
        Collection<Cjenik> aktivni = cjenikService.findAktivniByKasa(kasa);
        assertEquals(1, aktivni.size());
        assertEquals("C1", aktivni.iterator().next().getSifra());
        assertEquals(1, cjenikService.findByKasa(kasa, false).size());
        // Without the flag both C1 and C2 are listed; with false only one of them.
        assertEquals(2, cjenikService.findByKasa(kasa).size());
        assertNotNull(cjenikService.findAktivanByKasaSifra(kasa, "C1"));
        // An inactive price list is not found by its code, even for its own till.
        assertNull(cjenikService.findAktivanByKasaSifra(kasa, "C2"));
    }

    /**
     * The timeout ends the test if the two threads get stuck.
     */
    @Test(timeout = 60000)
    public void provjeraVrstaNaplateCjenikaNeSkracujeIstodobneUpite() throws Exception {
        final CjenikVrstaNaplateService service = (CjenikVrstaNaplateService) bean("cjenikVrstaNaplateService");
        VrstaNaplateService vrstaNaplateService = (VrstaNaplateService) bean("vrstaNaplateService");
        final Cjenik c = cjenik(kasa, "C4", true);
        ((CjenikService) bean("cjenikService")).save(c);
        for (String sifra : new String[] {"G", "K"}) {
            // Two payment types, G and K, each linked to price list C4.
            VrstaNaplate vrstaNaplate = new VrstaNaplate(sifra, sifra, 1);
            vrstaNaplate.setKasaId(kasa.getId());
            vrstaNaplateService.save(vrstaNaplate);
            service.save(new CjenikVrstaNaplate(c, vrstaNaplate));
        }

        // another till's request checks the price list while this one lists its payment types
        final AtomicBoolean gotovo = new AtomicBoolean();
        Thread provjera = new Thread(() -> {
            while (!gotovo.get()) {
                service.hasCjenikVrsteNaplate(c.getId());
            }
        });
        provjera.start();
        try {
            // Each of the 300 listings must still return both payment types while the other thread
            // keeps checking the same price list.
            for (int i = 0; i < 300; i++) {
                assertEquals(2, service.findAktivneCjenikVrsteNaplateByCjenik(c.getId()).size());
            }
        } finally {
            // Stops the checker even when an assertion fails, so the thread does not outlive the
            // test.
            gotovo.set(true);
            provjera.join(10000);
        }
    }

    /**
     * Builds a price list for the till without saving it; callers save it.
     */
    private static Cjenik cjenik(Kasa k, String sifra, boolean aktivno) {
        Cjenik c = new Cjenik();
        c.setKasaId(k.getId());
        c.setSifra(sifra);
        c.setNaziv("Cjenik " + sifra);
        c.setAktivno(aktivno);
        return c;
    }
}
