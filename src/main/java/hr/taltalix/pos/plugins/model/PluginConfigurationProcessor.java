package hr.taltalix.pos.plugins.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;

/**
 * Processor that stores a plugin's settings for a kasa; the configuration wizard hands it the kasa
 * and finishes it.
 */
public interface PluginConfigurationProcessor extends Processor {

    void setKasa(Kasa kasa) throws ProcessorException;

    Kasa getKasa() throws ProcessorException;
}
