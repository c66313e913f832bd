package hr.taltalix.pos.plugins;

import hr.taltalix.pos.protel.ui.ProtelConnectionPanel;

import javax.swing.JPanel;

/**
 * Abstract base for the Protel connection plugin; it builds a new configuration panel on every
 * call.
 */
public abstract class ProtelPlugin implements ConfigurablePlugin {
	
	private String tip;

	@Override
	public JPanel getConfigurationPanel() {
		return new ProtelConnectionPanel();
	}

	@Override
	public String getDescription() {
		return "Postavke veze prema Protel sustavu.";
	}

	@Override
	public String getName() {
		return "Veza na Protel";
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

}
