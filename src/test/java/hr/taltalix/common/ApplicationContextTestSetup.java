/*
 * Wraps a JUnit test so that one Spring context is built before it runs and closed after it. The
 * context is loaded from the working directory's "-context.xml" files plus the plugin bean files.
 * It is then handed to each ApplicationContextAware test found directly in the suite. setUp must
 * run before those tests use the context, and tearDown releases it.
 */
package hr.taltalix.common;

import hr.taltalix.common.utilities.UtilitiesFile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Klasa koja implementira TestSetup, te omogucava autowiranje. Korištenje:
 * <pre>
 * <code>
 * Test suite() {
 * 	return new ApplicationContextTestSetup(new TestSuite(...));
 * }
 * </code>
 * </pre>
 */
public class ApplicationContextTestSetup extends TestSetup {
    /** Root. */
    public static final String PLUGIN_ROOT = "./plugins";

    /** Report root. */
    public static final String REPORT_ROOT = "./reports";

    /** ApplicationContext. */
    private ApplicationContext applicationContext;

    /**
     * Konstruktor.
     * @param test Test.
     */
    public ApplicationContextTestSetup(Test test) {
        super(test);
    }

    /* (non-Javadoc)
     * @see junit.extensions.TestSetup#setUp()
     */
    @SuppressWarnings("unchecked")
    protected void setUp() throws Exception {
        // A single context is created per wrapped run and shared by every injected test, so beans
        // keep their state between tests.
        applicationContext = createApplicationContext();
        Test test = getTest();
        // Only a TestSuite is walked, and only its direct children. A wrapped single test, or
        // tests inside a nested suite, never receive the context.
        if (test instanceof TestSuite) {
            TestSuite testSuite = (TestSuite) test;

            for (Enumeration enumTests = testSuite.tests(); enumTests.hasMoreElements();) {
                Object element = enumTests.nextElement();
                if (element instanceof ApplicationContextAware) {
                    ApplicationContextAware applicationContextAware = (ApplicationContextAware) element;
                    applicationContextAware.setApplicationContext(applicationContext);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see junit.extensions.TestSetup#tearDown()
     */
    protected void tearDown() throws Exception {
        // ClassPathXmlApplicationContext is configurable, so the context built in setUp is closed
        // here and its singleton beans are destroyed.
        if (applicationContext instanceof ConfigurableApplicationContext) {
            ((ConfigurableApplicationContext) applicationContext).close();
        }
    }

    /**
     * Vraca ApplicationContext.
     * @return ApplicationContext.
     */
    public static ApplicationContext createApplicationContext() {
        // Main configurations are listed before plugin files. With Spring's default overriding, a
        // plugin bean with the same name replaces the main one.
        List<String> configurationFiles = getConfigurationFiles();
        return new ClassPathXmlApplicationContext(
            configurationFiles.toArray(new String[configurationFiles.size()]));
    }

    /** 
     * Vraca listu putanja konfiguracijskih datoteka.
     * @return lista putanja konfiguracijskih datoteka.
     */
    private static List<String> getConfigurationFiles() {
        List<String> configurationFiles = new ArrayList<String>();
        for (File file : getMainConfigurations()) {
            configurationFiles.add(file.getPath());
        }
        // The pattern accepts names ending exactly in "-beans.xml" or "-context.xml". For example,
        // "a-beans.xml" matches but "a-beans.xml.bak" does not.
        for (File file : UtilitiesFile.getFilesRecursive(PLUGIN_ROOT, "^.*-(beans|context)\\.xml$")) {
            configurationFiles.add(file.getPath());
        }
        return configurationFiles;
    }

    /**
     * Vraca listu kontekst konfiguracija.
     * @return lista kontekst konfiguracija.
     */
    private static File[] getMainConfigurations() {
        // "." is the working directory. If it is not a directory, an IllegalStateException without
        // a message stops context creation.
        File fRoot = new File(".");
        if (!fRoot.isDirectory()) {
            throw new IllegalStateException();
        }

        return fRoot.listFiles(
            new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // This is a substring test, not a suffix test, so "app-context.xml.bak" is
                    // also accepted here, unlike the plugin pattern.
                    return (name.indexOf("-context.xml") > -1);
                }
            }
        );
    }
}
