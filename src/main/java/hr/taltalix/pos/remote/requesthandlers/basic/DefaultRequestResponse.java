/*
 * Holds a status code, a JSON text body and an Authorization value to send back, which is set only
 * by the three-argument constructor. The body is encoded as UTF-8 on every getBodyBytes call.
 */
package hr.taltalix.pos.remote.requesthandlers.basic;

import java.nio.charset.StandardCharsets;

/**
 * JSON text answer with a status code.
 */
public class DefaultRequestResponse implements RequestResponse {

	private final int statusCode;
	private final String body;
	private String basicAuthHeader;

	public DefaultRequestResponse(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public DefaultRequestResponse(int statusCode, String body, String basicAuthHeader) {
		this(statusCode, body);
		this.basicAuthHeader = basicAuthHeader;
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String getBody() {
		return body;
	}

	@Override
	public byte[] getBodyBytes() {
		// A null body yields an empty array rather than null.
		return null == body ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String getContentType() {
		return "application/json";
	}

	@Override
	public String getBasicAuthHeader() {
		return basicAuthHeader;
	}
}
