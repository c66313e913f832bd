/*
 * Mutable holder for the Protel settings: the directory of the Protel files, the file encoding and
 * two integer timeouts. It does no validation. A new instance has null strings and zero timeouts
 * until a service fills it.
 */
package hr.taltalix.pos.protel.data;

public class ProtelConfiguration {
	private String directory;
	private int retryTimeout;
	private String fileEncoding;
	private int fileAccessTimeout;

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public int getRetryTimeout() {
		return retryTimeout;
	}

	public void setRetryTimeout(int retryTimeout) {
		this.retryTimeout = retryTimeout;
	}

	public String getFileEncoding() {
		return fileEncoding;
	}

	public void setFileEncoding(String fileEncoding) {
		this.fileEncoding = fileEncoding;
	}

	public int getFileAccessTimeout() {
		return fileAccessTimeout;
	}

	public void setFileAccessTimeout(int fileAccessTimeout) {
		this.fileAccessTimeout = fileAccessTimeout;
	}
}
