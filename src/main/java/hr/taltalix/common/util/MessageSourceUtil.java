/*
 * Holds one shared MessageSource behind a static instance and looks up messages with the default
 * locale unless one is given. The instance is whichever object was constructed last, or one made
 * lazily by getInstance, and lookups only reach a source after setMessageSource.
 */
package hr.taltalix.common.util;

import java.util.Locale;

import org.springframework.context.MessageSource;

/**
 * Utils za messageSource!
 */
public class MessageSourceUtil
{
	private MessageSource messageSource;

	private static MessageSourceUtil instance;

	public MessageSourceUtil()
	{
		// Each construction overwrites the static instance, so an object created elsewhere, for
		// example by a Spring container, becomes the one getInstance returns.
		instance = this;
	}

	public static synchronized MessageSourceUtil getInstance()
	{
		if (null != instance)
			return instance;

		// A lazily created instance has no message source, so its lookups give "!!!key!!!" until
		// setMessageSource is called on it.
		instance = new MessageSourceUtil();
		return instance;
	}

	public void setMessageSource(MessageSource messageSource)
	{
		this.messageSource = messageSource;
	}

	/**
	 * Vraca !!!key!!! ako nije ucitan properties iz context-a.
	 * Vraca !!!key!!! ako nema vrijednosti za tag u properties!
	 */
	public String getMessage(String key)
	{
		return getMessage(key, null, Locale.getDefault());
	}

	public String getMessage(String key, Object[] values)
	{
		return getMessage(key, values, Locale.getDefault());
	}

	public String getMessage(String key, Object value)
	{
		return getMessage(key, new Object[]{value}, Locale.getDefault());
	}

	public String getMessage(String key, Object[] values, Locale locale)
	{
		// A missing key therefore shows up as, for example, "!!!save!!!" instead of an empty or
		// null text.
		String defaultValue = "!!!" + key + "!!!";
		if (null == messageSource)
		{
			return defaultValue;
		}
		return messageSource.getMessage(key, values, defaultValue, locale);
	}

}
