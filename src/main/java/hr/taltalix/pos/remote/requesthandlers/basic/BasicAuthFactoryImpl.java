/*
 * Builds and parses the credential part of a Basic Authorization header. Parsing tolerates
 * surrounding spaces and a prefix in any letter case. It returns null for anything it cannot split
 * into a name and a password.
 */
package hr.taltalix.pos.remote.requesthandlers.basic;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

/**
 * Basic Authorization u UTF-8: "korisnik:lozinka" kodirano Base64. Lozinka smije sadrzavati
 * dvotocku, korisnik ne.
 */
public class BasicAuthFactoryImpl implements BasicAuthFactory {

	private static final String BASIC_PREFIX = AbstractApacheHttpHandler.BASIC_HEADER_NAME + " ";

	@Override
	public String createAuthHeader(String username, String password) {
		return Base64.encodeBase64String((username + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String[] decodeAuthHeader(String authHeader) {
		if (null == authHeader) {
			return null;
		}
		String value = authHeader.trim();
		if (value.regionMatches(true, 0, BASIC_PREFIX, 0, BASIC_PREFIX.length())) {
			value = value.substring(BASIC_PREFIX.length()).trim();
		}
		// This also returns null when only the prefix was sent.
		if (value.isEmpty() || !Base64.isBase64(value)) {
			return null;
		}
		String decoded = new String(Base64.decodeBase64(value), StandardCharsets.UTF_8);
		int index = decoded.indexOf(':');
		if (index < 0) {
			return null;
		}
		// The value is split at the first colon: decoded "a:b:c" gives user "a" and password
		// "b:c".
		return new String[] { decoded.substring(0, index), decoded.substring(index + 1) };
	}
}
