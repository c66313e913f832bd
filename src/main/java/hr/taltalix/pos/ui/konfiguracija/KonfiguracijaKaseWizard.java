/*
 * Builds a touchscreen wizard whose steps are the till selection followed by one configuration
 * panel per ConfigurablePlugin bean, and turns its finish or cancel into this object's own events.
 * The constructor links the panels back to front and pairs each with a fresh processor, kept in
 * pluginProcessors in step order. On finish every plugin processor is finished, then
 * posKonfiguracijaProcessor; registered listeners are told the wizard finished only when none of
 * them throws. On cancel each processor that is not yet finished or cancelled is cancelled, and
 * listeners are told of the cancel.
 */
package hr.taltalix.pos.ui.konfiguracija;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.TouchscreenWizard;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.model.PosKonfiguracijaProcessor;
import hr.taltalix.pos.plugins.ConfigurablePlugin;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.wizard.WizardAdapter;
import hr.taltalix.wizard.WizardEvent;
import hr.taltalix.wizard.WizardStepPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Carobnjak konfiguracije kase. Koraci su konfiguracijski paneli svih ConfigurablePlugin beanova
 * iz konteksta aplikacije, svaki sa svojim procesorom; objekt postavki koji koraci citaju je
 * PosKonfiguracijaProcessor. Na zavrsetku se zavrsavaju procesori pluginova pa procesor
 * konfiguracije kase; na prekidu se svi prekidaju.
 */
public class KonfiguracijaKaseWizard {

	private static final Log LOG = LogFactory.getLog(KonfiguracijaKaseWizard.class);
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("KonfiguracijaKaseWizard");

	private final PosKonfiguracijaProcessor posKonfiguracijaProcessor;
	/**
	 * Same order as the steps; finish and cancel walk it in that order.
	 */
	private final List<Processor> pluginProcessors = new ArrayList<Processor>();
	private final EventListenerList listenerList = new EventListenerList();
	private final TouchscreenWizard wizard;

	public KonfiguracijaKaseWizard(boolean novaKasa, KagApplication application, PosKonfiguracijaProcessor posKonfiguracijaProcessor) {
		this.posKonfiguracijaProcessor = posKonfiguracijaProcessor;
		List<ConfigurablePlugin> plugins = new ArrayList<ConfigurablePlugin>(
				application.getApplicationContext().getBeansOfType(ConfigurablePlugin.class).values());
		// Koraci se slazu od zadnjeg prema prvom jer svaki panel dobiva sljedeci korak.
		WizardStepPanel next = null;
		// Walking from the last plugin back lets each panel receive the already built panel that
		// follows it; the step order is the order of the bean map's values.
		for (int i = plugins.size() - 1; i >= 0; i--) {
			PluginConfigurationProcessor processor = plugins.get(i).createProcessor();
			WizardStepPanel panel = plugins.get(i).getConfigurationPanel(processor, next);
			panel.setProcessor(processor);
			// Inserting at the front undoes the reversed walk, so index 0 belongs to the first
			// plugin step.
			pluginProcessors.add(0, processor);
			next = panel;
		}
		// Prvi korak je odabir kase, jer postavke dodataka vrijede za odabranu kasu.
		next = new OdabirKasePanel(next);
		// novaKasa only picks the title key; the steps are the same either way.
		wizard = new TouchscreenWizard(BUNDLE.getString(novaKasa ? "title.novaKasa" : "title.konfiguracijaKase"), next,
				posKonfiguracijaProcessor);
		wizard.addWizardListener(new WizardAdapter() {

			@Override
			public void wizardFinished(WizardEvent wizardEvent) {
				// Plugin processors finish before the till configuration processor; the first
				// ProcessorException stops the loop, leaving earlier processors finished and later
				// ones untouched.
				try {
					for (Processor processor : pluginProcessors) {
						processor.finish();
					}
					KonfiguracijaKaseWizard.this.posKonfiguracijaProcessor.finish();
				} catch (ProcessorException e) {
					LOG.error(e.getMessage(), e);
					TouchscreenOptionDialog.showErrorDialog(wizard, e);
					// Returning skips fire(true), so external listeners hear nothing about a
					// failed finish.
					return;
				}
				fire(true);
			}

			@Override
			public void wizardCanceled(WizardEvent wizardEvent) {
				// cancel() catches each failure, so one processor failing to cancel does not stop
				// the others.
				for (Processor processor : pluginProcessors) {
					cancel(processor);
				}
				cancel(KonfiguracijaKaseWizard.this.posKonfiguracijaProcessor);
				fire(false);
			}
		});
	}

	public TouchscreenWizard getWizard() {
		return wizard;
	}

	public void addWizardListener(WizardAdapter listener) {
		listenerList.add(WizardAdapter.class, listener);
	}

	private void cancel(Processor processor) {
		try {
			// Processors already finished or cancelled are skipped, for example plugin processors
			// that finished before a later one failed.
			if (!processor.isFinished() && !processor.isCancelled()) {
				processor.cancel();
			}
		} catch (ProcessorException e) {
			LOG.warn(e.getMessage(), e);
		}
	}

	private void fire(boolean finished) {
		// The event source is this wrapper, not the TouchscreenWizard.
		WizardEvent event = new WizardEvent(this);
		for (WizardAdapter listener : listenerList.getListeners(WizardAdapter.class)) {
			if (finished) {
				listener.wizardFinished(event);
			} else {
				listener.wizardCanceled(event);
			}
		}
	}
}
