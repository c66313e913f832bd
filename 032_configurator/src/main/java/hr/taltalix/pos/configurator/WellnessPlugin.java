/*
 * Exposes wellness settings as a configurable plugin whose panel and processor both depend on the
 * Spring context it receives, so setApplicationContext must run before getConfigurationPanel or
 * createProcessor.
 */
package hr.taltalix.pos.configurator;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.plugins.ConfigurablePlugin;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.wellness_protrade.ui.WellnessConfigurationPanel;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class WellnessPlugin implements ConfigurablePlugin,
	ApplicationContextAware
{
	/**
	 * Name and description text come from this bundle, loaded once when the class is initialised.
	 */
	private static final ResourceBundle BUNDLE =
			ResourceBundle.getBundle("bundles/Plugin");

  private ApplicationContext applicationContext;

	private KagApplication application;

	protected Frame mainWindow;

  public JPanel getConfigurationPanel() {
    // Each call builds a new panel around the application looked up in setApplicationContext.
    return new WellnessConfigurationPanel(application);
  }

  public String getDescription() {
		return BUNDLE.getString("description.wellness");
  }

  public String getName() {
		return BUNDLE.getString("title.wellness");
  }

  public PluginConfigurationProcessor createProcessor() {
    // The bean's Spring scope decides whether repeated calls return the same processor.
    return (PluginConfigurationProcessor) applicationContext
        .getBean("wellnessConfigurationProcessor");
  }

  public void setApplicationContext(ApplicationContext applicationContext)
      throws BeansException {
    this.applicationContext = applicationContext;
		// A missing or mistyped bean fails here, at context injection.
		final KagApplication app =
				(KagApplication)applicationContext.getBean("kagApplication");
		application = app;
		mainWindow = app.getMainWindow();
  }
}
