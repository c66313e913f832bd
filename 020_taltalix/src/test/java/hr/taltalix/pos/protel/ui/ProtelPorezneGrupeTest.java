package hr.taltalix.pos.protel.ui;

import static org.junit.Assert.assertEquals;

import hr.taltalix.common.application.ApplicationInformations;
import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaGrupaService;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.ProtelPorez;
import hr.taltalix.pos.protel.data.persistence.ProtelPorezDataService;
import hr.taltalix.updater.PosUpdater;
import hr.taltalix.updater.Updater;
import hr.taltalix.updater.UpdaterFactory;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The posmanager's part for the Protel plug-in's tax-group mapping (J38): posmanager is not in the
 * tree, so this test is its host. It loads the data context and the plug-in's context
 * (plugins/protel/protel-context.xml) on a new database built by the updater, takes the panel the
 * plug-in's action shows (the protelPorezneGrupePanel bean, with the real processor and data
 * service), enters a Protel code for the till's tax rate in the table, presses OK and reads the
 * mapping back. The action itself opens the panel in a dialog, which a headless test cannot show.
 */
public class ProtelPorezneGrupeTest {

    private static String adminUrl, user, password, dbName;
    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void setUp() throws Exception {
        adminUrl = System.getProperty("pos.test.db.url");
        user = System.getProperty("pos.test.db.user");
        password = System.getProperty("pos.test.db.password");
        Assume.assumeTrue("pos.test.db.url/user/password not set", null != adminUrl && null != user && null != password);
        dbName = "pos_protel_" + System.currentTimeMillis();
        String dbUrl = adminUrl.substring(0, adminUrl.lastIndexOf('/') + 1) + dbName;
        try (Connection admin = DriverManager.getConnection(adminUrl, user, password); Statement st = admin.createStatement()) {
            st.execute("CREATE DATABASE " + dbName);
        }
        UtilitiesConfiguration.setApplication("pos-protel-test");
        UtilitiesConfiguration.setCachedDatabase(Database.POSTGRES);
        UtilitiesConfiguration.setCachedDatabaseUrl(dbUrl);
        UtilitiesConfiguration.saveUsernameAndPassword(user, password, false);
        try (Connection connection = DriverManager.getConnection(dbUrl, user, password)) {
            connection.setAutoCommit(false);
            PosUpdater posUpdater = new PosUpdater();
            posUpdater.setMessageReceiver(message -> { });
            posUpdater.updateVersion(UpdaterFactory.build(Updater.POSTGRESQL), connection, ApplicationInformations.getCurrentDBaseVersion(), Database.POSTGRES, "M_POS_PARAMETAR");
            connection.commit();
        }
        context = new ClassPathXmlApplicationContext(new String[] { "pos-data-context.xml", "classpath:plugins/protel/protel-context.xml" }, false);
        context.addBeanFactoryPostProcessor(factory -> {
            for (String name : factory.getBeanDefinitionNames()) {
                factory.getBeanDefinition(name).setLazyInit(true);
            }
        });
        context.refresh();

        Kasa kasa = new Kasa();
        kasa.setSifra("K1");
        kasa.setNaziv("Kasa K1");
        kasa.setAktivno(true);
        kasa.setGodina(Calendar.getInstance().get(Calendar.YEAR));
        kasa.setDatum(new java.util.Date());
        ((KasaService) context.getBean("kasaService")).save(kasa);
        PoreznaIsporuka pdv = new PoreznaIsporuka();
        pdv.setKasaId(kasa.getId());
        pdv.setSifra("PDV25");
        pdv.setNaziv("PDV 25%");
        pdv.setStopa(new BigDecimal("0.25"));
        pdv.setOznaka("PDV");
        pdv.setAktivno(true);
        ((PoreznaIsporukaService) context.getBean("poreznaIsporukaService")).save(pdv);
        PoreznaGrupa grupa = new PoreznaGrupa();
        grupa.setKasaId(kasa.getId());
        grupa.setSifra("PDV25");
        grupa.setNaziv("PDV 25%");
        grupa.setPdv(new BigDecimal("0.25"));
        grupa.setPpot(BigDecimal.ZERO);
        grupa.setPocetnaPoreznaIsporukaId(pdv.getId());
        grupa.setZavrsnaPoreznaIsporukaId(pdv.getId());
        grupa.setZavrsnaPoreznaIsporuka(pdv);
        grupa.setAktivno(true);
        ((PoreznaGrupaService) context.getBean("poreznaGrupaService")).save(grupa);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        if (null != context) {
            context.close();
        }
        if (null != dbName) {
            try (Connection admin = DriverManager.getConnection(adminUrl, user, password); Statement st = admin.createStatement()) {
                st.execute("DROP DATABASE IF EXISTS " + dbName);
            }
            UtilitiesConfiguration.getApplicationPreferences().removeNode();
            UtilitiesConfiguration.setCachedDatabase(null);
            UtilitiesConfiguration.setCachedDatabaseUrl(null);
            UtilitiesConfiguration.setApplication(null);
        }
    }

    private static Component find(Container container, Class<?> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return component;
            }
            if (component instanceof Container && null != find((Container) component, type)) {
                return find((Container) component, type);
            }
        }
        return null;
    }

    @Test
    public void taxGroupMappingIsSavedAndReadBack() {
        ProtelPorezneGrupePanel panel = (ProtelPorezneGrupePanel) context.getBean("protelPorezneGrupePanel");
        JTable table = (JTable) find(panel, JTable.class);
        assertEquals("25%", table.getValueAt(0, 0));
        table.setValueAt("7", 0, 2);
        // OK, the first button of the row the dialog puts under the panel
        ((JButton) find(panel.getButtonsPanel(), JButton.class)).doClick();

        List<ProtelPorez> saved = ((ProtelPorezDataService) context.getBean("protelPorezDataService")).findAll();
        assertEquals(1, saved.size());
        assertEquals(Integer.valueOf(7), saved.get(0).getSifra());
    }
}
