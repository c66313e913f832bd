/*
 * Exposes application metadata from a properties resource on the system class path. The static
 * initializer loads it once into a shared Properties object, and each getter reads from it with a
 * fallback default. Some getters combine others: getTitle joins getLongName and getVersion, and
 * getVersion appends the build number unless it is hidden. Run as a program, the class instead
 * loads a given properties file, increments its build counter and writes the file back.
 */
package hr.taltalix.common.application;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class ApplicationInformations {
	
	private static Properties props = new Properties();
	
	static {
		// A missing resource yields a null stream, which loadProperties skips, so every getter
		// then returns its default.
		loadProperties(ClassLoader.getSystemClassLoader().getResourceAsStream("application.properties"));
	}

	private static void loadProperties(InputStream is) {
		try {
    		if(null!=is)
    			props.load(is);
		} catch (IOException e) {
			// properties that cannot be read are left out
		} catch(Throwable err) {
			// Only IOException is swallowed; any other throwable propagates, and the finally block
			// still closes the stream.
			throw err;
		} finally {
			if(null!=is)
			try {
				is.close();
			} catch (IOException e) {
				// just close it
			}
		}
	}
	
	private ApplicationInformations() { }
		
	public static String getPosTApi(boolean isOpera) {
		// When isOpera is true, the Opera key wins if present; otherwise the plain value is used,
		// which itself defaults to empty.
		String posApiVersion = props.getProperty("app.postApi", "");
		if (isOpera)
			return props.getProperty("app.postApiOpera", posApiVersion);
		return posApiVersion;
	}

	public static String getName() {
		return props.getProperty("app.name", "");
	}
	
	public static String getLongName() {
		return props.getProperty("app.name.long", "");
	}

	public static String getBuildlessVersion() {
		return props.getProperty("app.version", "");		
	}

	public static String getDbaseVersion() {
		return props.getProperty("app.dbaseversion", "");		
	}

	public static String getVersion() {
		String verzija = getBuildlessVersion();
		
		// An empty version is returned as is, so no lone " #build" suffix is produced.
		if("".equals(verzija))
			return verzija;
		
		// For example, version "2.3" with build "41" gives "2.3 #41".
		if(isBuildShowing())
			return verzija+" #"+getBuild();
		
		return verzija;
	}
	
	public static String getBuild() {
		return props.getProperty("app.build", "");
	}
	
	public static boolean isBuildShowing() {
		// Defaults to true when the key is absent; any value other than "true", ignoring case,
		// hides the build.
		return Boolean.valueOf(props.getProperty("app.build.show", "true"));
	}
	
	public static String getTitle() {
		return getLongName()+" - "+getVersion();
	}
	
	public static void main( String[] args ) throws IOException {
		if(args.length<1)
			throw new IllegalArgumentException("application.properties missing");
		
		incBuild(args[0]);
	}
	
	private static void incBuild(String file) throws IOException {
		// Loads into the same shared props already filled from the class path resource, so file
		// values override them and the later store writes the merged set.
		loadProperties(new FileInputStream(file));
		
		String build = getBuild();
		int i=0;
		try {
			// A missing or non-numeric build leaves i at 0, so the next build is 1; "41" becomes
			// "42".
			i=Integer.parseInt(build);
		} catch(NumberFormatException e) { 
			// i is zero
		}
		i++;
		
		props.put("app.build", String.valueOf(i));
		// Overwrites the file with every property; Properties.store does not keep the original
		// comments or key order.
		try (FileOutputStream os = new FileOutputStream(file)) {
			props.store(os, "Application properties!");
		}
	}

	public static int getCurrentDBaseVersion() {
		try {
			// Unlike getDbaseVersion, this parses the value and returns 0 when it is absent or not
			// an integer.
			return Integer.parseInt(props.getProperty("app.dbaseversion", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getPraPosGasVersion() {
		// These version getters default to "1.0" rather than the empty string used by the getters
		// above.
		return props.getProperty("app.praPosGasVersion", "1.0");
	}

	public static String getPraPosPkaVersion() {
		return props.getProperty("app.praPosPkaVersion", "1.0");
	}
	
	public static String getPraPosPkaKarVersion() {
		return props.getProperty("app.praPosPkaKarVersion", "1.0");
	}
	
	public static String getPraTpkaKarticeVersion() {
		return props.getProperty("app.praTpkaKarticeVersion", "1.0");
	}
	
	public static String getPraPkaIudVersion() {
		return props.getProperty("app.praPkaIudVersion", "1.0");
	}

	public static String getPraPosIpVersion() {
		return props.getProperty("app.praPosIpVersion", "1.0");
	}

	public static String getPraPosWellnessVersion() {
		return props.getProperty("app.praPosWellnessVersion", "1.0");
	}
	
	public static String getMultitenantApiVersion() {
		return props.getProperty("app.multitenant", "1.0");
	}
	
}
