/*
 * Holds a Protel configuration while it is edited and writes it back when the processor runs.
 * After Spring injects the data service, afterPropertiesSet captures the current rec type and
 * loads the stored settings, so it must run before any getter or setter touches
 * protelConfiguration. Each setter calls checkProcessorState before changing the in-memory copy.
 * Nothing is saved until doProcessorStuff, which needs a cash register, applies the chosen rec
 * type and then stores every setting at once.
 */
package hr.taltalix.pos.protel.config;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.plugins.model.RecType;
import hr.taltalix.pos.protel.data.ProtelConfiguration;
import hr.taltalix.pos.protel.data.persistence.ProtelConfigurationDataService;

import org.springframework.beans.factory.InitializingBean;

public class ProtelConfigurationProcessorImpl extends AbstractProcessor
		implements ProtelConfigurationProcessor, InitializingBean {

	private ProtelConfigurationDataService protelConfigurationDataService;
	private Kasa kasa;
	private RecType recType;
	private ProtelConfiguration protelConfiguration;

	@Override
	public void afterPropertiesSet() throws Exception {
		recType = MISHSupport.getCurrentRecType();
		protelConfiguration = protelConfigurationDataService.find();
		// Falls back to an empty configuration so the getters have an object to read if find
		// returns null. The preferences-backed implementation shown always returns a new object.
		if (null == protelConfiguration) {
			protelConfiguration = new ProtelConfiguration();
		}
	}

	@Override
	public void setKasa(Kasa kasa) throws ProcessorException {
		checkProcessorState();
		this.kasa = kasa;
	}

	@Override
	public Kasa getKasa() throws ProcessorException {
		return this.kasa;
	}

	/**
	 * Throws a ProcessorException before changing anything when no cash register has been set.
	 * Otherwise it sets the rec type through MISHSupport first and then saves the configuration.
	 */
	@Override
	public void doProcessorStuff() throws ProcessorException {
		if (null == kasa) {
			throw new ProcessorException("Kasa == null");
		}
		MISHSupport.setRecType(recType);

		protelConfigurationDataService.save(protelConfiguration);
	}

	@Override
	public RecType getRecType() {
		return recType;
	}

	@Override
	public void setRecType(RecType recType) {
		checkProcessorState();
		this.recType = recType;
	}

	/**
	 * Settings live only in protelConfiguration, and the getters read that copy, so they show
	 * edits that have not been saved yet.
	 */
	@Override
	public void setDirectory(String directory) {
		checkProcessorState();
		protelConfiguration.setDirectory(directory);
	}

	@Override
	public String getDirectory() {
		return protelConfiguration.getDirectory();
	}

	@Override
	public int getRetryTimeout() {
		return protelConfiguration.getRetryTimeout();
	}

	@Override
	public void setRetryTimeout(int retryTimeout) {
		checkProcessorState();
		protelConfiguration.setRetryTimeout(retryTimeout);
	}

	@Override
	public void setFileAccessTimeout(int fileAccessTimeout) {
		checkProcessorState();
		protelConfiguration.setFileAccessTimeout(fileAccessTimeout);
	}

	@Override
	public int getFileAccessTimeout() {
		return protelConfiguration.getFileAccessTimeout();
	}

	@Override
	public void setFileEncoding(String fileEncoding) {
		checkProcessorState();
		protelConfiguration.setFileEncoding(fileEncoding);
	}

	@Override
	public String getFileEncoding() {
		return protelConfiguration.getFileEncoding();
	}

	public void setProtelConfigurationDataService(
			ProtelConfigurationDataService protelConfigurationDataService) {
		this.protelConfigurationDataService = protelConfigurationDataService;
	}
}
