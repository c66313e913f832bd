/*
 * Processor contract for POS environment settings: wrap lengths for two kinds of menu button, held
 * as nullable Integers, a check-disabled flag and a shutdown command. Every accessor may throw
 * ProcessorException.
 */
package hr.taltalix.pos.plugins.model;

import hr.taltalix.common.processor.ProcessorException;

public interface PosEnvironmentConfigurationProcessor extends PluginConfigurationProcessor {
    Integer getMenuArtikalWrapLength() throws ProcessorException;

    void setMenuArtikalWrapLength(Integer menuArtikalWrapLength) throws ProcessorException;

    Integer getMenuFunkcijaWrapLength() throws ProcessorException;

    void setMenuFunkcijaWrapLength(Integer menuFunkcijaWrapLength) throws ProcessorException;

    boolean isCheckDisabled() throws ProcessorException;

    void setCheckDisabled(boolean checkDisabled) throws ProcessorException;

    String getShutdownScript() throws ProcessorException;

    void setShutdownScript(String shutdownScript) throws ProcessorException;

}
