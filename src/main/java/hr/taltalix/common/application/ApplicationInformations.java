/*
 * Exposes application metadata from a Properties table that is loaded once, at class
 * initialisation, from the classpath resource application.properties. Each getter reads one key
 * and returns a default when that key is absent. When run as a program, main increments the build
 * number in a properties file given by path and writes the file back.
 */
package hr.taltalix.common.application;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Sadrži generičke informacije o aplikaciji, koje se (za sada) čuvaju u
 * konfiguracijskoj datoteci "application.properties".
 */
public final class ApplicationInformations
{
  private static Properties props = new Properties();

  static
  {
    // A missing resource yields a null stream, which leaves props empty, so every getter returns
    // its default.
    loadProperties(ClassLoader
            .getSystemClassLoader()
            .getResourceAsStream("application.properties"));
  }

  private static void loadProperties(InputStream is)
  {
    try
    {
      if (null != is)
      {
        // Load failures are swallowed, and the stream is closed in every case, including the
        // FileInputStream passed in by incBuild.
        props.load(is);
      }
    }
    catch (IOException e)
    {
      // neučitane postavke se ignoriraju
    }
    finally
    {
      if (null != is)
      {
        try
        {
          is.close();
        }
        catch (IOException e)
        {
        }
      }
    }
  }

  private ApplicationInformations()
  {
  }

  public static String getPosTApi()
  {
    return props.getProperty("app.postApi", "");
  }

	public static String getPosTApi(boolean isOpera) {
		String posApiVersion = props.getProperty("app.postApi", "");
		// Falls back to app.postApi when app.postApiOpera is absent, and to an empty string when
		// both are absent.
		if (isOpera)
			return props.getProperty("app.postApiOpera", posApiVersion);
		return posApiVersion;
	}

  public static String getName()
  {
    return props.getProperty("app.name", "");
  }

  public static String getLongName()
  {
    return props.getProperty("app.name.long", "");
  }

  public static String getBuildlessVersion()
  {
    return props.getProperty("app.version", "");
  }

  public static String getDbaseVersion()
  {
    return props.getProperty("app.dbaseversion", "");
  }

  /**
   * Ako aplikacija nema definiranu verziju, vraća se prazan string.
   *
   * @return verzija, uz build broj ako se on prikazuje
   */
  public static String getVersion()
  {
    String verzija = getBuildlessVersion();
    if ("".equals(verzija))
    {
      return verzija;
    }

    if (isBuildShowing())
    {
      // For example, app.version 2.1 and app.build 57, with app.build.show unset, give "2.1 #57".
      return verzija + " #" + getBuild();
    }
    else
    {
      return verzija;
    }
  }

  public static String getBuild()
  {
    return props.getProperty("app.build", "");
  }

  public static boolean isBuildShowing()
  {
    // Any value other than true, ignoring case, turns the build suffix off.
    return Boolean.valueOf(props.getProperty("app.build.show", "true"));
  }

  public static String getTitle()
  {
    // With no version defined, this yields the long name followed by " - ".
    return getLongName() + " - " + getVersion();
  }

  /**
   * Inkrementira build broj.
   *
   * @param args prvi argument je putanja do application.properties
   */
  public static void main(String[] args) throws IOException
  {
    // provjeravamo parametre
    if (args.length < 1)
    {
      throw new IllegalArgumentException("application.properties missing");
    }

    incBuild(args[0]);
  }

  private static void incBuild(String file) throws IOException
  {
    // učitamo postojeće properties iz datoteke
    loadProperties(new FileInputStream(file));

    // Reads app.build after the file's values have been merged over the classpath values already
    // in props.
    String build = getBuild();
    int i = 0;
    try
    {
      i = Integer.parseInt(build);
    }
    catch (NumberFormatException e)
    {
      // neispravan build broj, kreće se od nule
    }

    // A missing or non-numeric build restarts at 1, and "41" becomes "42".
    props.put("app.build", String.valueOf(i + 1));
    // Opening the stream truncates the file, and store then writes every key in props, including
    // any loaded from the classpath resource.
    FileOutputStream os = new FileOutputStream(file);
    try
    {
      props.store(os, "Application properties!");
    }
    finally
    {
      os.close();
    }
  }

  public static int getCurrentDBaseVersion()
  {
    try
    {
      // A non-numeric version maps to 0, the same as an absent key.
      return Integer.parseInt(props.getProperty("app.dbaseversion", "0"));
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  public static String getPraPosGasVersion()
  {
    return props.getProperty("app.praPosGasVersion", "1.0");
  }

  public static String getPraPosPkaVersion()
  {
    return props.getProperty("app.praPosPkaVersion", "1.0");
  }

  public static String getPraPosPkaKarVersion()
  {
    return props.getProperty("app.praPosPkaKarVersion", "1.0");
  }
  
  public static String getPraTpkaKarticeVersion() {
    return props.getProperty("app.praTpkaKarticeVersion", "1.0");
  }
  
  public static String getPraPkaIudVersion()
  {
    return props.getProperty("app.praPkaIudVersion", "1.0");
  }

  public static String getPraPosIpVersion()
  {
    return props.getProperty("app.praPosIpVersion", "1.0");
  }

  public static String getPraPosWellnessVersion()
  {
    return props.getProperty("app.praPosWellnessVersion", "1.0");
  }

  public static String getMultitenantApiVersion()
  {
    return props.getProperty("app.multitenant", "1.0");
  }
}
