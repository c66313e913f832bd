package hr.taltalix.pos.data.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hr.taltalix.licences.LicenceType;
import hr.taltalix.paycardplugin.model.PaycardService;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * A till's licence rows (TIP LICENCA, KEY_ the licence's name, as the central system writes them) on
 * a new PostgreSQL database built by the updater, through the real context (pos-data-context.xml +
 * pos-app-context.xml, beans lazy): they load with the till's parameters at start and the check
 * refuses them (the licensing stand-in makes no key), so the enabled PMS links stay off. The PayCard
 * check runs in a transaction and so reaches the database.
 */
public class LicencaKaseTest {

    private static GenericXmlApplicationContext context;
    private static ParametriKaseService parametri;
    private static Kasa kasa;

    @BeforeClass
    public static void setUp() throws Exception {
        TestnaBaza.stvori("licenca");
        context = TestnaBaza.kontekst("pos-app-context.xml");
        parametri = (ParametriKaseService) context.getBean("parametriKaseService");
        kasa = new Kasa();
        kasa.setSifra("K1");
        kasa.setNaziv("Kasa K1");
        kasa.setAktivno(true);
        kasa.setGodina(Calendar.getInstance().get(Calendar.YEAR));
        kasa.setDatum(new java.util.Date());
        ((KasaService) context.getBean("kasaService")).save(kasa);
        for (String licenca : new String[] { "ORDERMAN", "OPERA", "PROTEL", "GARTNER" }) {
            try (Connection connection = TestnaBaza.veza();
                 PreparedStatement ps = connection.prepareStatement("INSERT INTO M_POS_PARAMETRI_KASE (ID, VERZIJA, ID_KASE, TIP, KEY_, VALUE_)"
                         + " VALUES (nextval('hibernate_sequence'), 0, ?, 'LICENCA', ?, ?)")) {
                ps.setLong(1, kasa.getId());
                ps.setString(2, licenca);
                ps.setString(3, "K1-" + licenca + "-0000");
                ps.execute();
            }
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestnaBaza.obrisi();
    }

    @Test
    public void licenceRowsLoadAtStartAndTheCheckRefusesThem() {
        Map<String, ParametarKase> cache = parametri.initParametarsCache(kasa);
        assertEquals("K1-ORDERMAN-0000", cache.get(ParametarKase.generateMapKey(ParametarKaseType.LICENCA, ParametarKaseKeyType.ORDERMAN)).getValue());
        for (LicenceType licenca : LicenceType.values()) {
            assertFalse(licenca.name(), parametri.isLicenceValid(kasa, licenca));
        }
    }

    @Test
    public void enabledPmsLinksStayOffWithoutTheirLicence() {
        for (ParametarKaseType pms : new ParametarKaseType[] { ParametarKaseType.OPERA, ParametarKaseType.PROTEL }) {
            parametri.save(new ParametarKase(kasa.getId(), pms, ParametarKaseKeyType.ENABLED, "1"));
            assertTrue(parametri.isParametarKaseEnabledByKasa(kasa, pms));
        }
        assertNull(parametri.findEnabledPMS(kasa));
        assertFalse(parametri.hasAnyPMSEnabled(kasa));
    }

    /** The parameters cached at the start of one till are not handed out for another till. */
    @Test
    public void cachedParametersBelongToTheirOwnTill() {
        Kasa k2 = new Kasa();
        k2.setSifra("K2");
        k2.setNaziv("Kasa K2");
        k2.setAktivno(true);
        k2.setGodina(Calendar.getInstance().get(Calendar.YEAR));
        k2.setDatum(new java.util.Date());
        ((KasaService) context.getBean("kasaService")).save(k2);
        parametri.save(new ParametarKase(kasa.getId(), ParametarKaseType.RAZNO, ParametarKaseKeyType.BR_DANA_ODSTUPANJA, "3"));
        parametri.initParametarsCache(kasa);
        assertEquals("", parametri.findByKasaTypeAndKey(k2, ParametarKaseType.RAZNO, ParametarKaseKeyType.BR_DANA_ODSTUPANJA).getTextValue());
        parametri.initParametarsCache(k2);
        assertEquals("", parametri.findByTypeAndKey(ParametarKaseType.RAZNO, ParametarKaseKeyType.BR_DANA_ODSTUPANJA).getTextValue());
        parametri.initParametarsCache(kasa);
    }

    @Test
    public void paycardCheckRunsInATransaction() {
        try {
            ((PaycardService) context.getBean("paycardService")).findPayCard(kasa, "4000123", null, BigDecimal.TEN);
            fail("the central system's card procedure is not in the till's database");
        } catch (RuntimeException e) {
            // the call got its connection from the transaction's session and reached the database
            Throwable cause = e;
            while (null != cause.getCause()) {
                cause = cause.getCause();
            }
            assertTrue(String.valueOf(cause), cause instanceof SQLException);
        }
    }
}
