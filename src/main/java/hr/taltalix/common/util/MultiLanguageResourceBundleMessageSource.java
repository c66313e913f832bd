/*
 * MessageSource that reads properties files on every lookup, from the file system or the
 * classpath. For each configured basename it opens the most specific file found for the locale,
 * loads all of them into one Properties so later basenames override earlier ones for the same key,
 * and formats the value with MessageFormat only when arguments are given.
 */
package hr.taltalix.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.Log4JLogger;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;

public class MultiLanguageResourceBundleMessageSource implements MessageSource
{
	protected final static Log logger = new Log4JLogger(MultiLanguageResourceBundleMessageSource.class
			.toString());
	private String[] basenames = new String[]{};
	private boolean fromFile = false;

	public String getMessage(String key, Object[] values, String defaultValue, Locale locale)
	{
		// Never throws for a missing key; the given default comes back instead.
		String message = formatMessage(readMessage(locale, key), values, locale);
		return (null == message) ? defaultValue : message;
	}

	public String getMessage(String key, Object[] values, Locale locale) throws NoSuchMessageException
	{
		String message = formatMessage(readMessage(locale, key), values, locale);
		// Unlike the overload above, a missing key gives "!!!key!!!" rather than an exception.
		return (null == message) ? "!!!" + key + "!!!" : message;
	}

	private String formatMessage(String message, Object[] values, Locale locale)
	{
		// Without arguments the text is returned untouched, so single quotes and braces in it are
		// not treated as MessageFormat syntax.
		if (message == null || values == null || values.length == 0)
		{
			return message;
		}
		return new MessageFormat(message, locale).format(values);
	}

	private String readMessage(Locale locale, String key)
	{
		// Nothing is cached: every lookup opens and parses the files again.
		Properties props = new Properties();
		for (int i = 0; i < basenames.length; i++)
		{
			String basename = basenames[i];

			// Country comes before language here, so locale hr_HR tries
			// "messages_HR_hr.properties", then "messages_hr.properties", then
			// "messages.properties" for basename "messages"; only the first one found is loaded.
			InputStream in = getInputStream(basename + "_" + locale.getCountry() + "_" + locale.getLanguage() + ".properties");
			if (in == null)
			{
				in = getInputStream(basename + "_" + locale.getLanguage() + ".properties");
			}
			if (in == null)
			{
				in = getInputStream(basename + ".properties");
			}

			if (in != null)
			{
				try
				{
					// A read failure is only logged, and keys already loaded from earlier
					// basenames stay usable.
					props.load(in);
				}
				catch (IOException e)
				{
					logger.warn("Can't find properties!", e);
				}
				finally
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
						logger.warn("Can't close properties stream!", e);
					}
				}
			}
		}

		return props.getProperty(key);
	}

	/**
	 * Vraca InputSteam iz fila ili jar-a
	 */
	private InputStream getInputStream(String fileName)
	{
		if (fromFile)
		{

			// In file mode the name is a path resolved against the working directory, and a
			// missing file gives null so the next fallback is tried.
			if (new File(fileName).exists())
			{
				try
				{
					return new FileInputStream(fileName);
				}
				catch (FileNotFoundException e)
				{
					logger.warn("Can't find file '" + fileName + "'!", e);
				}
			}
		}
		else
		{
			// A name not starting with "/" resolves relative to this class's package on the
			// classpath; null means not found.
			return MultiLanguageResourceBundleMessageSource.class.getResourceAsStream(fileName);
		}

		return null;

	}

	public String getMessage(MessageSourceResolvable messageSourceResolvable, Locale locale) throws NoSuchMessageException
	{
		// Lookups by MessageSourceResolvable always throw.
		throw new NoSuchMessageException("Not implemented!");
	}

	public void setBasename(String basename)
	{
		// Replaces any earlier basenames with this single one.
		setBasenames(new String[]{basename});
	}

	public void setBasenames(String[] basenames)
	{
		this.basenames = basenames;
	}

	public void setFromFile(boolean fromFile)
	{
		this.fromFile = fromFile;
	}
}
