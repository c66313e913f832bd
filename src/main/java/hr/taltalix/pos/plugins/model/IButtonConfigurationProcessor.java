/*
 * Processor contract for iButton reader settings: a default flag, a cr string, a delay and a tag.
 * Each is read and written through calls that may throw ProcessorException.
 */
package hr.taltalix.pos.plugins.model;

import hr.taltalix.common.processor.ProcessorException;

public interface IButtonConfigurationProcessor extends PluginConfigurationProcessor {
    boolean isDefault() throws ProcessorException;

    void setDefault(boolean defaultConfiguration) throws ProcessorException;

    String getCr() throws ProcessorException;

    void setCr(String cr) throws ProcessorException;

    int getDelay() throws ProcessorException;

    void setDelay(int delay) throws ProcessorException;

    String getTag() throws ProcessorException;

    void setTag(String tag) throws ProcessorException;
}
