package hr.taltalix.pos.ui;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.context.PosContext;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;

import java.awt.Container;
import java.security.Principal;

import javax.swing.JPanel;

/**
 * A logged-on waiter's tab: the bill-entry screen working with the waiter's bills.
 */
public abstract class KonobarPanel extends JPanel implements PosContext {

	private static final long serialVersionUID = 1L;

	protected final Konobar konobar;
	protected final KasaController kasaController;
	private final KagApplication application;
	private final Racun racun;

	protected KonobarPanel(Konobar konobar, KasaController kasaController, KagApplication application, Racun racun) {
		this.konobar = konobar;
		this.kasaController = kasaController;
		this.application = application;
		this.racun = racun;
	}

	/**
	 * The waiter's tab with the bill-entry screen, opened on the waiter's current bill.
	 */
	public static PosContext create(IzradaRacunaPanelTouchScreenNew mainPanel, RacuniController racuniController,
			KasaController kasaController, KagApplication application) {
		DefaultKonobarPanel panel = new DefaultKonobarPanel(mainPanel, racuniController, kasaController, application,
				racuniController.getRacun());
		panel.layoutPanel();
		return panel;
	}

	/**
	 * Lays the bill-entry screen out in the panel.
	 */
	protected abstract void layoutPanel();

	public KagApplication getApplication() {
		return application;
	}

	public Konobar getKonobar() {
		return konobar;
	}

	/**
	 * The bill the tab was opened with.
	 */
	public Racun getRacun() {
		return racun;
	}

	@Override
	public String getShortName() {
		return konobar.getName();
	}

	@Override
	public String getName() {
		return konobar.getName();
	}

	@Override
	public boolean isOwner(Principal principal) {
		return konobar.equals(principal);
	}

	/**
	 * Removes the tab.
	 */
	@Override
	public void close() {
		Container parent = getParent();
		if (null != parent) {
			parent.remove(this);
		}
	}
}
