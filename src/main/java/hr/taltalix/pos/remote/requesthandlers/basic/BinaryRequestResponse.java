/*
 * Carries a status code and raw bytes for a binary reply; getBody gives only a size summary for
 * console output, and there is no auth header.
 */
package hr.taltalix.pos.remote.requesthandlers.basic;

public class BinaryRequestResponse implements RequestResponse {
	
	private final byte[] bodyBytes;
	private final int statusCode;
	/**
	 * Stays application/octet-stream unless setContentType is called.
	 */
	private String contentType = "application/octet-stream";
	
	public BinaryRequestResponse(int statusCode, byte[] bodyBytes) {
		this.statusCode = statusCode;
		this.bodyBytes = bodyBytes;
	}
	
	@Override
	public String getBasicAuthHeader() {
		return null;
	}

	@Override
	public String getBody() {
		return "[Binary Data: " + bodyBytes.length + " bytes]";
	}

	@Override
	public byte[] getBodyBytes() {
		return bodyBytes;
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String getContentType() {
		return contentType;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

}
