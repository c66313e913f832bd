/*
 * Declares the Protel plugin settings as getter and setter pairs: rec type, directory, retry
 * timeout, file encoding and file access timeout. It adds them to the general plugin configuration
 * processor contract.
 */
package hr.taltalix.pos.protel.config;

import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.plugins.model.RecType;

public interface ProtelConfigurationProcessor extends
		PluginConfigurationProcessor {
	RecType getRecType();

	void setRecType(RecType recType);

	void setDirectory(String directory);

	String getDirectory();

	int getRetryTimeout();

	void setRetryTimeout(int retryTimeout);

	String getFileEncoding();

	void setFileEncoding(String fileEncoding);

	int getFileAccessTimeout();

	void setFileAccessTimeout(int fileAccessTimeout);
}
