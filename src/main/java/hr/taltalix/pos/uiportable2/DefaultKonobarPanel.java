/*
 * Hosts the portable bill-entry panel for one waiter and binds it to an IzradaRacunaPanelModel
 * built from that waiter's RacuniController. layoutPanel places the panel, disposeGUI detaches it
 * and clears its model, restore reattaches both, and close tears down the GUI and logs the waiter
 * off.
 */
package hr.taltalix.pos.uiportable2;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.IzradaRacunaPanelModel;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;

import java.awt.BorderLayout;

/**
 * The waiter's tab of the portable POS: the portable bill-entry screen with the model of the
 * waiter's bills. Closing the tab logs the waiter off.
 */
public class DefaultKonobarPanel extends KonobarPanel {

	private static final long serialVersionUID = 1L;

	private final IzradaRacunaPanelTouchScreenNew mainPanel;
	private RacuniController racuniController;
	private final IzradaRacunaPanelModel izradaRacunaPanelModel;

	public DefaultKonobarPanel(IzradaRacunaPanelTouchScreenNew mainPanel, RacuniController racuniController, KasaController kasaController,
			KagApplication app, Racun racun) {
		super(racuniController.getKonobar(), kasaController, app, racun);
		this.mainPanel = mainPanel;
		this.racuniController = racuniController;
		// Kept in a field so restore can hand the same instance back after disposeGUI has set a
		// null model.
		this.izradaRacunaPanelModel = new IzradaRacunaPanelModel(app, racuniController);
		setModel(izradaRacunaPanelModel);
	}

	public RacuniController getRacuniController() {
		return racuniController;
	}

	@Override
	protected void layoutPanel() {
		setLayout(new BorderLayout());
		mainPanel.layoutComponents();
		add(mainPanel, BorderLayout.CENTER);
		mainPanel.requestFocus();
	}

	@Override
	public void close() {
		disposeGUI();
		kasaController.getSecurityController().logoff(konobar);
		// Cleared after logoff, so any later setModel skips the mode switch and context refresh.
		racuniController = null;
		super.close();
	}

	@Override
	public void disposeGUI() {
		remove(mainPanel);
		setModel(null);
	}

	@Override
	public void restore() {
		setModel(izradaRacunaPanelModel);
		layoutPanel();
	}

	private void setModel(IzradaRacunaPanelModel model) {
		mainPanel.setModel(model);
		// The refresh flag on the kasa controller is used up here: the panel refreshes once and
		// the flag is reset.
		if (kasaController.isRefreshContext()) {
			mainPanel.refresh();
			kasaController.setRefreshContext(false);
		}
		// A null model, as passed by disposeGUI, leaves the controller's modes untouched.
		if (null != racuniController && null != model) {
			racuniController.setVlastitiRacuniMode();
			racuniController.setOtvoreniRacuniMode();
			racuniController.refreshContext(true);
		}
	}
}
