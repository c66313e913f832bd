package hr.taltalix.pos.remote.requesthandlers.basic;

/**
 * Answer of a remote (POS-T) request: HTTP status, body and its content type.
 */
public interface RequestResponse {

	int getStatusCode();

	/**
	 * The body as text; binary answers give only a description for the log.
	 */
	String getBody();

	byte[] getBodyBytes();

	String getContentType();

	/**
	 * Authorization header to send back to the client, or null.
	 */
	String getBasicAuthHeader();
}
