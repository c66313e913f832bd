package hr.taltalix.pos;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.utilities.UtilitiesConfiguration;

import java.util.Properties;
import java.util.prefs.Preferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The connection ConfigVerifier's dialog commits is what it and the program read back, in a
 * private preferences root under an application node of its own.
 */
public class ConfigVerifierSettingsJobTest {

	private Preferences node;

	@Before
	public void setUp() {
		assumeTrue("preferences already loaded from the real root", PrivatePrefsRoot.ACTIVE);
		UtilitiesConfiguration.setApplication("j20test" + System.nanoTime());
		UtilitiesConfiguration.setCachedDatabaseUrl(null);
		UtilitiesConfiguration.setCachedDatabase(null);
		node = UtilitiesConfiguration.getApplicationPreferences();
	}

	@After
	public void tearDown() throws Exception {
		if (node != null) {
			node.removeNode();
			node.flush();
			UtilitiesConfiguration.setApplication(null);
		}
	}

	@Test
	public void committedConnectionIsReadBackByTheDialogAndTheProgram() throws Exception {
		// ConfigVerifier's commit
		UtilitiesConfiguration.saveDatabaseConnectionProperties(Database.POSTGRES,
				"jdbc:postgresql://db1:5432/gastro", UtilitiesConfiguration.isUseServiceName());
		UtilitiesConfiguration.saveUsernameAndPassword("konobar", "tajna", true);
		// what ConfigVerifier.vladiate reads
		Properties p = DbUtil.getProperties();
		assertEquals(Database.POSTGRES, Database.getByDriver(p.getProperty("hibernate.connection.driver_class")));
		assertEquals("jdbc:postgresql://db1:5432/gastro", p.getProperty("hibernate.connection.url"));
		assertEquals("konobar", p.getProperty("hibernate.connection.username"));
		assertEquals("tajna", p.getProperty("hibernate.connection.password"));
		assertNotEquals("tajna", node.get("hibernate.connection.password", null));
		assertEquals(Database.POSTGRES, UtilitiesConfiguration.getDatabase());
	}

	@Test
	public void serviceNameUrlAndUnsavedPasswordStayApart() throws Exception {
		UtilitiesConfiguration.saveDatabaseConnectionProperties(Database.ORACLE, "jdbc:oracle:thin:@//db2:1521/POS", true);
		UtilitiesConfiguration.saveUsernameAndPassword("pos", "samoSada", false);
		assertEquals("jdbc:oracle:thin:@//db2:1521/POS", UtilitiesConfiguration.getDatabaseUrl());
		assertNull(node.get("hibernate.connection.url", null));
		assertNull(node.get("hibernate.connection.password", null));
		Properties p = DbUtil.getProperties();
		assertEquals("true", p.getProperty("hibernate.connection.useServiceName"));
		assertEquals("samoSada", p.getProperty("hibernate.connection.password")); // this session only
	}
}
