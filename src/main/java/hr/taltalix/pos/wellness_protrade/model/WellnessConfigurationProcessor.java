/*
 * Plugin configuration contract exposing a host, a port and three boolean flags (enabled,
 * internaKasa, naplataBarcode) as getter/setter pairs.
 */
package hr.taltalix.pos.wellness_protrade.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;

public interface WellnessConfigurationProcessor extends PluginConfigurationProcessor {

	String getHost() throws ProcessorException;
	void setHost(String host) throws ProcessorException;
	Integer getPort() throws ProcessorException;
	void setPort(Integer port) throws ProcessorException;
	boolean isEnabled() throws ProcessorException;
	void setEnabled(boolean enabled) throws ProcessorException;
	boolean isInternaKasa() throws ProcessorException;
	void setInternaKasa(boolean internaKasa) throws ProcessorException;
	/**
	 * Unlike the other accessors, the naplataBarcode pair declares no ProcessorException, so
	 * implementations cannot throw it as a checked exception here.
	 */
	void setNaplataBarcode(boolean naplataBarcode);
	boolean isNaplataBarcode();
}
