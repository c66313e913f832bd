/*
 * Loads Hibernate settings from a filesystem properties file and hands them to the parent bean
 * before Spring builds the session factory.
 */
package hr.taltalix.common.orm.hibernate3;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public class SystemPropertySessionFactoryBean extends org.springframework.orm.hibernate3.LocalSessionFactoryBean {

  public SystemPropertySessionFactoryBean() {
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    loadConfigLocation();
    super.afterPropertiesSet();
  }

  private void loadConfigLocation() throws Exception {
    // A path can be given with -Dhibernate.properties; otherwise "hibernate.properties" is read
    // relative to the working directory.
    String hibernatePropertiesFile = System.getProperty("hibernate.properties", "hibernate.properties");

    Properties properties = new Properties();
    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream(hibernatePropertiesFile);
      properties.load(inputStream);

      setHibernateProperties(properties);
    } catch (IOException e) {
      // A missing or unreadable file stops initialization with an unchecked exception.
      throw new RuntimeException(e);
    } finally {
      IOUtils.closeQuietly(inputStream);
    }
  }

}
