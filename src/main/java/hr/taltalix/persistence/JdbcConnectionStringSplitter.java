/*
 * Splits a JDBC connection string into server, port and SID by matching a regular expression and
 * taking capture groups 1, 2 and 3. The one-argument methods use the default Oracle thin pattern,
 * while the two-argument forms accept any pattern with at least three groups. Each public method
 * rejects null arguments first, then a private helper compiles the pattern, finds the first match
 * and cuts out the requested group.
 */
package hr.taltalix.persistence;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcConnectionStringSplitter {

	private final String defaultUrlRegexp = "\\Ajdbc:oracle:thin:@(.+):(.+):(.+)";
	
	/**
	 * The map is keyed by "server", "port" and "sid".
	 */
	public HashMap splitCS(final String CONNECTION_STRING) {
		return splitCS(CONNECTION_STRING, defaultUrlRegexp);
	}
	
	public HashMap splitCS(final String CONNECTION_STRING, final String PATTERN) {
		checkParameters(CONNECTION_STRING, PATTERN);
		final HashMap RESULT = new HashMap();
		// Each getter compiles and matches anew, so this runs the pattern three times; values are
		// strings, never null.
		RESULT.put("server", getServer(CONNECTION_STRING, PATTERN));
		RESULT.put("port", getPort(CONNECTION_STRING, PATTERN));
		RESULT.put("sid", getSID(CONNECTION_STRING, PATTERN));
		return RESULT;
	}
	
	public String getServer(final String CONNECTION_STRING) {
		return getServer(CONNECTION_STRING, defaultUrlRegexp);
	}
	
	public String getServer(final String CONNECTION_STRING, final String PATTERN) {
		checkParameters(CONNECTION_STRING, PATTERN);
		return getValueForMatcherGroup(CONNECTION_STRING, PATTERN, 1);
	}
	
	public String getPort(final String CONNECTION_STRING) {
		return getPort(CONNECTION_STRING, defaultUrlRegexp);
	}
	
	public String getPort(final String CONNECTION_STRING, final String PATTERN) {
		checkParameters(CONNECTION_STRING, PATTERN);
		return getValueForMatcherGroup(CONNECTION_STRING, PATTERN, 2);
	}
	
	public String getSID(final String CONNECTION_STRING) {
		return getSID(CONNECTION_STRING, defaultUrlRegexp);
	}
	
	public String getSID(final String CONNECTION_STRING, final String PATTERN) {
		checkParameters(CONNECTION_STRING, PATTERN);
		return getValueForMatcherGroup(CONNECTION_STRING, PATTERN, 3);
	}
	
	private String getValueForMatcherGroup(final String CONNECTION_STRING, final String PATTERN, final int GROUP) {
		final Matcher SERVER_MATCHER = Pattern.compile(PATTERN).matcher(CONNECTION_STRING);
		// find() searches for the first match, so a custom pattern without a start anchor may
		// match anywhere in the string.
		if (SERVER_MATCHER.find()) {
			// A pattern with too few groups throws only when it matches; a pattern that does not
			// match returns "" instead.
			if (SERVER_MATCHER.groupCount() < GROUP || GROUP < 0) {
				throw new IllegalArgumentException("Matcher has to contain group!");
			}
			final int start = SERVER_MATCHER.start(GROUP);
			final int end = SERVER_MATCHER.end(GROUP);
			// A group that took no part in the match starts at -1; such a group, an empty group or
			// no match at all yields "".
			if (start > -1 && end > start) {
				return CONNECTION_STRING.substring(start, end);
			}
		}
		return "";
	}
	
	/**
	 * Null arguments raise IllegalArgumentException before any pattern is compiled.
	 */
	private void checkParameters(final String CONNECTION_STRING, final String PATTERN) {
		if (null == CONNECTION_STRING) {
			throw new IllegalArgumentException("Connection String must not be null!");
		}
		if (null == PATTERN) {
			throw new IllegalArgumentException("REGEX must not be null!");
		}
	}
}
