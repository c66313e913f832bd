/*
 * Builds a Hibernate SessionFactory from a properties resource on the system classpath, overriding
 * the connection URL, username and password with the constructor's arguments. All properties are
 * copied into a Configuration, one mapping resource is added and the factory is built.
 * getCurrentSession opens a Session on first use and returns that same instance on every later
 * call.
 */
package hr.taltalix.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.classic.Session;

public class HibernateSupport {

  private SessionFactory sessionFactory;

  private Session session;

  public HibernateSupport(String propertiesUrl, String hbmXmlUrl, String connectionString, String username, String password) throws IOException {
    Configuration configuration = new Configuration();
    Properties properties = getProperties(propertiesUrl);
    // parseBoolean gives false for a missing key or any value other than "true" (ignoring case),
    // so the plain URL key is overwritten by default.
    boolean useServiceName = Boolean.parseBoolean(properties.getProperty("hibernate.connection.useServiceName"));
    if (useServiceName) {
      properties.remove("hibernate.connection.service.url");
      properties.put("hibernate.connection.service.url", connectionString);
    } else {
      properties.remove("hibernate.connection.url");
      properties.put("hibernate.connection.url", connectionString);
    }
    properties.put("hibernate.connection.username", username);
    properties.put("hibernate.connection.password", password);

  	// Every key, including the overridden ones, is cast to String and copied into the
  	// configuration before the mapping resource is added.
  	Enumeration keys = properties.keys();
  	while (keys.hasMoreElements()) {
  	  String key = (String) keys.nextElement();
  	  configuration.setProperty(key, properties.getProperty(key));
  	}
  	configuration.addResource(hbmXmlUrl);
  	sessionFactory = configuration.buildSessionFactory();

  }

  private Properties getProperties(String propertiesUrl) throws IOException {
    Properties properties = new Properties();
    // A missing resource gives null here, and Properties.load then throws NullPointerException;
    // the finally block skips close in that case.
    InputStream in = ClassLoader.getSystemResourceAsStream(propertiesUrl);
    try {
      properties.load(in);
    } finally {
      if (in != null) {
        in.close();
      }
    }
    return properties;
  }

  /**
   * The cached session is neither checked nor replaced, so later calls get it in whatever state it
   * is in.
   */
  public Session getCurrentSession() {
    if (null != session) {
      return session;
    }
    session = sessionFactory.openSession();
    return session;
  }
}
