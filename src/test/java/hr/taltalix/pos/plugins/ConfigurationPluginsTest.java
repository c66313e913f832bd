/*
 * Drives two configuration plug-ins the way the wizard does and checks what ends up in Java
 * Preferences. keep records a key's current value before a test changes it, and restore after each
 * test puts every recorded key back or removes it, so the user's real preference nodes are left as
 * they were found. processor() gives a plug-in a small Spring context with its processor bean
 * registered as a prototype, then asks the plug-in for a processor. A second processor from the
 * same plug-in stands for a later wizard run that must read what the first one saved.
 */
package hr.taltalix.pos.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.ErrorReportingConfigurationProcessor;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.plugins.model.PosEnvironmentConfigurationProcessor;
import hr.taltalix.pos.plugins.model.impl.PosEnvironmentConfigurationProcessorImpl;
import hr.taltalix.pos.plugins.ui.PluginConfigurationPanel;
import hr.taltalix.common.utilities.UtilitiesConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

/**
 * Error reporting settings and POS environment settings, as the configuration wizard
 * runs a plug-in: processor from the plug-in's bean, panel reads it, stores into it, finish saves.
 */
public class ConfigurationPluginsTest {

	/**
	 * These are the three preference nodes the processors under test write to and that the
	 * assertions read.
	 */
	private static final Preferences ERROR_PREFS = ErrorReportingConfigurationProcessor.PREFERENCES;
	private static final Preferences FUNKCIJA_PREFS = Preferences.userNodeForPackage(Funkcija.class);
	private static final Preferences APP_PREFS = UtilitiesConfiguration.getClassPreferences(KagApplication.class);

	/**
	 * Each entry holds a node, a key and the key's old value, with null meaning the key was
	 * absent.
	 */
	private final List<Object[]> saved = new ArrayList<Object[]>();

	private void keep(Preferences node, String... keys) {
		for (String key : keys) {
			// get with a null default returns null for an absent key, which restore later turns
			// into a remove.
			saved.add(new Object[] { node, key, node.get(key, null) });
		}
	}

	@After
	public void restore() {
		for (Object[] s : saved) {
			Preferences node = (Preferences) s[0];
			// Removing rather than putting null, since Preferences.put rejects a null value.
			if (null == s[2]) {
				node.remove((String) s[1]);
			} else {
				node.put((String) s[1], (String) s[2]);
			}
		}
	}

	/**
	 * A till with only its code set is enough here. environmentIsNotSavedWithoutATill shows that
	 * finish fails when the till is missing.
	 */
	private static Kasa kasa() {
		Kasa kasa = new Kasa();
		kasa.setSifra("K1");
		return kasa;
	}

	private static PluginConfigurationProcessor processor(ConfigurablePlugin plugin, String bean, Class<?> type) {
		StaticApplicationContext context = new StaticApplicationContext();
		// registerPrototype makes every getBean call for this name build a new instance of the
		// given type.
		context.registerPrototype(bean, type);
		((org.springframework.context.ApplicationContextAware) plugin).setApplicationContext(context);
		return plugin.createProcessor();
	}

	/** Job: the error-mail settings entered once are there for the next wizard run. */
	@Test
	public void errorReportingSettingsAreSavedAndReadBack() {
		// keep runs before any write, so restore sees the values that were there before this test.
		keep(ERROR_PREFS, "enabled", "smtpServer", "from", "to", "path");
		ErrorReportingConfigurationPlugin plugin = new ErrorReportingConfigurationPlugin();
		ErrorReportingConfigurationProcessor p = (ErrorReportingConfigurationProcessor) processor(plugin,
				"errorReportingConfigurationProcessor", ErrorReportingConfigurationProcessor.class);
		p.setKasa(kasa());
		p.setEnabled(true);
		p.setSmtpServer("smtp.example.org");
		p.setFrom("kasa@example.org");
		p.setTo("servis@example.org");
		p.setPath(new File("/var/log/pos"));
		p.finish();

		// A second processor from the same plug-in, so the asserts below check what p.finish saved
		// and not p's own fields.
		ErrorReportingConfigurationProcessor next = (ErrorReportingConfigurationProcessor) plugin.createProcessor();
		next.setKasa(kasa());
		PluginConfigurationPanel panel = (PluginConfigurationPanel) plugin.getConfigurationPanel();
		panel.setProcessor(next);
		// readData fills the panel from the processor and storeData copies it back. Any field the
		// panel drops or changes on the way fails the asserts that follow.
		panel.readData();
		panel.storeData();
		next.finish();
		assertTrue(next.isEnabled());
		assertEquals("smtp.example.org", next.getSmtpServer());
		assertEquals("kasa@example.org", next.getFrom());
		assertEquals("servis@example.org", next.getTo());
		// Compared as absolute paths so the check does not depend on how File spells the path on
		// each platform.
		assertEquals(new File("/var/log/pos").getAbsolutePath(), next.getPath().getAbsolutePath());
		assertEquals(new File("/var/log/pos").getAbsolutePath(), ERROR_PREFS.get("path", null));
	}

	/** An unset path goes through the panel as unset and removes the stored one. */
	@Test
	public void unsetPathStaysUnsetAndClearsTheStoredOne() {
		keep(ERROR_PREFS, "enabled", "smtpServer", "from", "to", "path");
		// Starts from no stored path, so the processor reads an unset path into the panel.
		ERROR_PREFS.remove("path");
		ErrorReportingConfigurationProcessor p = new ErrorReportingConfigurationProcessor();
		p.setKasa(kasa());
		PluginConfigurationPanel panel = (PluginConfigurationPanel) new ErrorReportingConfigurationPlugin().getConfigurationPanel();
		panel.setProcessor(p);
		panel.readData();
		panel.storeData();
		assertNull(p.getPath());
		// "/old" is put in after the panel round trip and before finish, so the null check after
		// finish passes only if finish removes the stored key.
		ERROR_PREFS.put("path", "/old");
		p.finish();
		assertNull(ERROR_PREFS.get("path", null));
	}

	/** Job: the check switch and the shutdown script set in the wizard are saved where the till reads them. */
	@Test
	public void environmentSettingsAreSaved() {
		keep(FUNKCIJA_PREFS, "check.disabled");
		keep(APP_PREFS, "shutdown.script");
		// Both keys are cleared, so the assertions below see the processor's defaults rather than
		// values left from an earlier run.
		FUNKCIJA_PREFS.remove("check.disabled");
		APP_PREFS.remove("shutdown.script");
		PosEnvironmentPlugin plugin = new PosEnvironmentPlugin();
		PosEnvironmentConfigurationProcessor p = (PosEnvironmentConfigurationProcessor) processor(plugin,
				"posEnvironmentConfigurationProcessor", PosEnvironmentConfigurationProcessorImpl.class);
		p.setKasa(kasa());
		assertFalse(p.isCheckDisabled());
		// The expected default depends on the OS name, and a missing os.name property counts as
		// Windows.
		String standard = System.getProperty("os.name", "WINDOWS").toUpperCase().contains("WINDOWS") ? "shutdown -s -t 0" : "/sbin/shutdown -h now";
		assertEquals(standard, p.getShutdownScript());
		// The default is expected in APP_PREFS already, before finish has been called.
		assertEquals(standard, APP_PREFS.get("shutdown.script", null));

		PluginConfigurationPanel panel = (PluginConfigurationPanel) plugin.getConfigurationPanel();
		panel.setProcessor(p);
		panel.readData();
		panel.storeData();
		// Set after storeData, so the panel round trip cannot overwrite these two values before
		// finish saves them.
		p.setCheckDisabled(true);
		p.setShutdownScript("/usr/local/bin/ugasi");
		p.finish();
		assertTrue(FUNKCIJA_PREFS.getBoolean("check.disabled", false));
		assertEquals("/usr/local/bin/ugasi", APP_PREFS.get("shutdown.script", null));

		// This processor gets only the till, so both values must come from what finish stored.
		PosEnvironmentConfigurationProcessor next = (PosEnvironmentConfigurationProcessor) plugin.createProcessor();
		next.setKasa(kasa());
		assertTrue(next.isCheckDisabled());
		assertEquals("/usr/local/bin/ugasi", next.getShutdownScript());
	}

	@Test
	public void environmentIsNotSavedWithoutATill() {
		keep(FUNKCIJA_PREFS, "check.disabled");
		// Stored as false, so a save that went through despite the missing till would flip it to
		// true.
		FUNKCIJA_PREFS.putBoolean("check.disabled", false);
		PosEnvironmentConfigurationProcessorImpl p = new PosEnvironmentConfigurationProcessorImpl();
		p.setCheckDisabled(true);
		try {
			// No setKasa was called, so finish is expected to throw ProcessorException.
			p.finish();
			fail("no till");
		} catch (ProcessorException e) {
			// The default of true also makes the check fail if the key had been removed instead of
			// left at false.
			assertFalse(FUNKCIJA_PREFS.getBoolean("check.disabled", true));
		}
	}
}
