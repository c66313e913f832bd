/*
 * Plugs the wellness configuration into the POS plugin framework. Spring calls
 * setApplicationContext, which fetches the application bean and its main window. The plugin then
 * hands out configuration panels and a processor bean.
 */
package hr.taltalix.pos.configurator;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.plugins.ConfigurablePlugin;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.wellness_protrade.ui.WellnessConfigurationPanel;

import java.awt.Frame;

import javax.swing.JPanel;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class WellnessPlugin implements ConfigurablePlugin, ApplicationContextAware {

	private ApplicationContext applicationContext;
	private KagApplication application;
	protected Frame mainWindow;

	/**
	 * A new panel is built on every call. It needs application, so it only works after Spring has
	 * called setApplicationContext.
	 */
	public JPanel getConfigurationPanel() {
		return new WellnessConfigurationPanel(this.application);
	}

	public String getDescription() {
		return "Konfiguracija wellness plugina..";
	}

	public String getName() {
		return "Wellness";
	}

	public PluginConfigurationProcessor createProcessor() {
		// The processor is looked up by bean name on every call, and the cast fails if that bean
		// is not a PluginConfigurationProcessor.
		return (PluginConfigurationProcessor) this.applicationContext.getBean("wellnessConfigurationProcessor");
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
		application = (KagApplication) this.applicationContext.getBean("kagApplication");
		mainWindow = application.getMainWindow();
	}

}
