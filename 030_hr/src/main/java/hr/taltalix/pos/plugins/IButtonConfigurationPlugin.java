package hr.taltalix.pos.plugins;

import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.plugins.ui.IButtonConfigurationPanel;

import javax.swing.JPanel;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Wizard plugin for the iButton step. Its name and description come from the shared BUNDLE
 * inherited through ConfigurablePlugin.
 */
public class IButtonConfigurationPlugin implements ConfigurablePlugin, ApplicationContextAware {
    private String tip;
    private ApplicationContext applicationContext;

    @Override
    public JPanel getConfigurationPanel() {
        return new IButtonConfigurationPanel();
    }

    @Override
    public String getDescription() {
        return BUNDLE.getString("description.iButton");
    }

    @Override
    public String getName() {
        return BUNDLE.getString("title.iButton");
    }

    @Override
    public PluginConfigurationProcessor createProcessor() {
        // This needs the context injected first. The bean name must match the Spring definition,
        // and the bean must implement PluginConfigurationProcessor.
        return (PluginConfigurationProcessor) applicationContext.getBean("iButtonConfigurationProcessor");
    }

    @Override
    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
