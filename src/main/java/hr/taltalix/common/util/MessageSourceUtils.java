/*
 * Static lookups against a Spring MessageSource with default-locale and default-value overloads,
 * plus helpers that append ".label" or ".title" to an id. All public lookups end in the private
 * getMessage, which retries with shorter keys before giving up, and clean and getMenmonic handle
 * '&' marking a mnemonic letter.
 */
package hr.taltalix.common.util;

import java.text.MessageFormat;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;

public final class MessageSourceUtils
{
	private static final Log LOGGER = LogFactory.getLog(MessageSourceUtils.class);
	private static final String AMPERSAND = "&";

	private MessageSourceUtils()
	{
	}

	public static String getMessage(MessageSource messageSource, String key)
	{
		return getMessage(messageSource, key, Locale.getDefault());
	}

	public static String getMessage(MessageSource messageSource, String key, Locale locale)
	{
		// The default for a missing key is "!!!key!!!".
		return getMessage(messageSource, key, "!!!" + key + "!!!", locale);
	}

	public static String getMessage(MessageSource messageSource, String key, String defaultValue)
	{
		return getMessage(messageSource, key, defaultValue, Locale.getDefault());
	}

	public static String getMessage(MessageSource messageSource, String key, String defaultValue, Locale locale)
	{
		// The key is passed twice so that the original can be logged while the second copy is
		// shortened on retries.
		return getMessage(messageSource, key, key, defaultValue, locale);
	}

	private static String getMessage(MessageSource messageSource, String originalKey, String key, String defaultValue, Locale locale)
	{
		try
		{
			// A null default is passed, so a missing key can come back as null and is then treated
			// as not found; with no source, defaultValue is used, and a null defaultValue also
			// lands in the catch.
			String message = (null != messageSource) ? messageSource.getMessage(key, null, null, locale) : defaultValue;
			if (null == message)
				throw new NoSuchMessageException("No message: " + key, locale);
			return message;
		}
		catch (NoSuchMessageException e)
		{
			// Retries drop the leading segment while the key has at least two dots:
			// "form.customer.name.label" tries "customer.name.label", then "name.label", then
			// stops and returns the default.
			if (key.contains(".") && key.indexOf(".") != key.lastIndexOf("."))
			{
				return getMessage(messageSource, originalKey, key.substring(key.indexOf('.') + 1), defaultValue, locale);
			}

			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug(MessageFormat.format("Labeled property message code ''{0}'' does not exist in message bundle; continuing...", originalKey),
										 e);
			}
			return defaultValue;
		}
	}

	public static String getLabel(MessageSource messageSource, String id)
	{
		return getMessage(messageSource, id + ".label");
	}

	public static String getLabel(MessageSource messageSource, String id, Locale locale)
	{
		return getMessage(messageSource, id + ".label", locale);
	}

	public static String getCleanLabel(MessageSource messageSource, String id, String defaultValue)
	{
		// Every '&' is removed from the label or its default.
		return clean(getLabel(messageSource, id, defaultValue));
	}

	public static String getLiterallyLabel(MessageSource messageSource, String id, Locale locale)
	{
		return getMessage(messageSource, id, locale);
	}

	public static String getLabel(MessageSource messageSource, String id, String defaultValue)
	{
		return getMessage(messageSource, id + ".label", defaultValue);
	}

	public static String getLabel(MessageSource messageSource, String id, String defaultValue, Locale locale)
	{
		return getMessage(messageSource, id + ".label", defaultValue, locale);
	}

	public static String getTitle(MessageSource messageSource, String id)
	{
		return getMessage(messageSource, id + ".title");
	}

	public static String getTitle(MessageSource messageSource, String id, Locale locale)
	{
		return getMessage(messageSource, id + ".title", locale);
	}

	public static String getTitle(MessageSource messageSource, String id, String defaultValue)
	{
		return getMessage(messageSource, id + ".title", defaultValue);
	}

	public static String clean(String message)
	{
		// Removes every ampersand, so "&Save" becomes "Save"; null passes through.
		return (null == message) ? null : message.replace(AMPERSAND, "");
	}

	public static int getMenmonic(String message)
	{
		int index;
		// Only the first '&' counts; it must not be the last character, and the result is the char
		// code of the letter after it, so "&Save" gives 83 ('S') and "Save&" gives -1.
		if (message.contains(AMPERSAND) && (index = message.indexOf(AMPERSAND)) < message.length() - 1)
		{
			return message.charAt(index + 1);
		}
		return -1;
	}
}
