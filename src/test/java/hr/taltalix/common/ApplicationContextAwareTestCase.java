package hr.taltalix.common;

import junit.framework.TestCase;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Test case koji implementira ApplicationContextAware interface, te time joj je
 * moguce autowiranje instanci pomocu Spring framework-a.
 */
public class ApplicationContextAwareTestCase extends TestCase implements ApplicationContextAware {
	private ApplicationContext applicationContext;
	
	/**
	 * Konstruktor.
	 * @param name test name.
	 */
	public ApplicationContextAwareTestCase(String name) {
		super(name);
	}
	
	/**
	 * Setter za ApplicationContext.
	 * @param applicationContext ApplicationContext.
	 * @throws BeansException
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Called by ApplicationContextTestSetup.setUp before the tests run. Only tests placed
		// directly in the wrapped TestSuite receive the context.
		this.applicationContext = applicationContext;
	}

	/**
	 * Getter za ApplicationContext.
	 * @return ApplicationContext.
	 */
	public ApplicationContext getApplicationContext() {
		// Stays null when the test runs without that setup.
		return applicationContext;
	}
}
