/*
 * Plugs a wellness configuration step into the wizard through Spring. The container calls
 * setApplicationContext first. That call keeps the context and fetches the "kagApplication" bean
 * and its main window. createProcessor and getConfigurationPanel rely on those fields, so calling
 * either one earlier fails with a NullPointerException.
 */
package hr.taltalix.pos.configurator;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.plugins.ConfigurablePlugin;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.wellness_protrade.model.WellnessConfigurationProcessor;
import hr.taltalix.pos.wellness_protrade.ui.WellnessConfigurationPanel;
import hr.taltalix.wizard.WizardStepPanel;

import java.awt.Frame;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class WellnessPlugin implements ConfigurablePlugin, ApplicationContextAware {

	private ApplicationContext applicationContext;
	private KagApplication application;


	protected Frame mainWindow;

	/**
	 * The processor passed in must be a WellnessConfigurationProcessor, such as the one
	 * createProcessor returns; any other implementation fails the cast with a ClassCastException.
	 */
	public WizardStepPanel getConfigurationPanel(PluginConfigurationProcessor wcp, WizardStepPanel wsp) {
		return new WellnessConfigurationPanel(application,(WellnessConfigurationProcessor) wcp, wsp);
	}

	public PluginConfigurationProcessor createProcessor() {
		return (PluginConfigurationProcessor) applicationContext.getBean("wellnessConfigurationProcessor");
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
		application = (KagApplication) applicationContext.getBean("kagApplication");
		mainWindow = application.getMainWindow();
	}

	public Integer getRedniBroj() {
		return 4;
	}


}
