/*
 * Shows one waiter's receipt-building touch panel and connects it to that waiter's receipts
 * controller. Each time a model is attached, the panel refreshes once if the register controller
 * asks for it, then the controller switches modes and refreshes its context. close tears down the
 * GUI, logs the waiter off and clears references; restore attaches the model again and redoes the
 * layout.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.IzradaRacunaPanelModel;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

public class DefaultKonobarPanel extends KonobarPanel {

    private IzradaRacunaPanelTouchScreenNew mainPanel;
    private RacuniController racuniController;
    private IzradaRacunaPanelModel izradaRacunaPanelModel;

    /**
     * Holds one model per waiter, filled only with the constructor's waiter. Lookups use the
     * controller's current waiter.
     */
    private final Map<Konobar, IzradaRacunaPanelModel> modeli = new HashMap<>();

    public DefaultKonobarPanel(IzradaRacunaPanelTouchScreenNew mainPanel, RacuniController racuniController, KasaController kasaController, KagApplication app, Racun racun) {
        super(racuniController.getKonobar(), kasaController, app, racun);
        this.modeli.put(racuniController.getKonobar(), new IzradaRacunaPanelModel(getApplication(), racuniController));
        this.mainPanel = mainPanel;
        this.racuniController = racuniController;
        // This runs after racuniController is assigned, so setModel's mode switch and context
        // refresh already happen at construction.
        setModel(getIzradaRacunaPanelModel());
    }

    public RacuniController getRacuniController() {
        return racuniController;
    }

    @Override
    protected void layoutPanel() {
        setLayout(new BorderLayout());
        IzradaRacunaPanelTouchScreenNew panel = mainPanel;
        panel.layoutComponents();
        add(panel, BorderLayout.CENTER);
        panel.requestFocus();
    }

    private IzradaRacunaPanelModel getIzradaRacunaPanelModel() {
        return this.modeli.get(racuniController.getKonobar());
    }

    @Override
    public void close() {
        // Disposing first means setModel(null) still runs the controller mode calls, before the
        // references are cleared.
        disposeGUI();
        kasaController.getSecurityController().logoff(konobar);

        this.racuniController = null;
        this.izradaRacunaPanelModel = null;
        super.close();
    }

    @Override
    public void disposeGUI() {
        remove(mainPanel);
        setModel(null);
    }

    @Override
    public void restore() {
        setModel(getIzradaRacunaPanelModel());
        layoutPanel();
    }

    private void setModel(IzradaRacunaPanelModel model) {
        mainPanel.setModel(model);
        // The refresh flag is reset here, so only the first model attachment after the flag is set
        // triggers a refresh.
        if (kasaController.isRefreshContext()) {
            mainPanel.refresh();
            kasaController.setRefreshContext(false);
        }
        if (null != racuniController) {
            // Own-receipts mode is set first and open-receipts mode second, then the context is
            // refreshed.
            racuniController.setVlastitiRacuniMode();
            racuniController.setOtvoreniRacuniMode();
            racuniController.refreshContext(true);
        }

    }

}
