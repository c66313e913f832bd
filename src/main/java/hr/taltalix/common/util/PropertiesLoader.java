/*
 * Loads a Properties object from a classpath resource name, a File or a URL. The first two convert
 * to a URL and reuse the URL overload, which opens, reads and closes the stream.
 */
package hr.taltalix.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public final class PropertiesLoader
{
	private PropertiesLoader()
	{
	}

	public static Properties load(String resource)
	{
		// The name is resolved by this class's class loader, so it is relative to the classpath
		// root with no leading "/".
		return load(PropertiesLoader.class.getClassLoader().getResource(resource));
	}

	public static Properties load(File file) throws MalformedURLException
	{
		return load(file.toURI().toURL());
	}

	public static Properties load(URL resource)
	{
		Properties properties = new Properties();
		try (InputStream in = resource.openStream())
		{
			properties.load(in);
		}
		catch (IOException e)
		{
			// Read failures surface as IllegalArgumentException, keeping the IOException as cause.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return properties;
	}

}
