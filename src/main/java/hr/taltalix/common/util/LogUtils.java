/*
 * Wraps log4j logging so callers pass message parts as varargs. log returns early when the level
 * is off, so the parts are never joined then; a trailing Throwable is taken out as the logged
 * exception, and the level methods only pick the Level.
 */
package hr.taltalix.common.util;

import hr.taltalix.common.utilities.StringUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Helper klasa za logiranje, zbug "Object... messages" koristenja.
 */
public final class LogUtils
{
	private LogUtils()
	{
	}

	public static void log(Logger logger, Level level, Object... messages)
	{
		if (!logger.isEnabledFor(level))
			return;

		Throwable e = null;
		// The throwable slot is overwritten with "" in the passed array itself, so a caller
		// reusing that array sees the change.
		if ((messages.length > 0) && (messages[messages.length - 1] instanceof Throwable))
		{
			e = (Throwable) messages[messages.length - 1];
			messages[messages.length - 1] = "";
		}
		// When the exception was the only part, its own message becomes the text, so error(logger,
		// e) logs e.getMessage() with the stack trace.
		if (null != e && messages.length == 1)
		{
			messages[0] = e.getMessage();
		}
		logger.log(level, StringUtilities.concat(messages), e);
	}

	public static void debug(Logger logger, Object... messages)
	{
		log(logger, Level.DEBUG, messages);
	}

	public static void info(Logger logger, Object... messages)
	{
		log(logger, Level.INFO, messages);
	}

	public static void warn(Logger logger, Object... messages)
	{
		log(logger, Level.WARN, messages);
	}

	public static void error(Logger logger, Object... messages)
	{
		log(logger, Level.ERROR, messages);
	}

	public static void fatal(Logger logger, Object... messages)
	{
		log(logger, Level.FATAL, messages);
	}

}
