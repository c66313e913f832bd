package hr.taltalix.pos;

import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.model.IzradaRacunaPanelModel;
import hr.taltalix.pos.ui.JToggleSloj2;

import java.util.Collection;

import javax.swing.JPanel;

/**
 * The bill-entry screen of the touch screen: the menu layers and article groups it lays out, the
 * model (a waiter's bills) it shows, and its panel.
 */
public interface IzradaRacunaPanelTouchScreenable {

	/**
	 * The tab buttons of the menu layers.
	 */
	Iterable<? extends JToggleSloj2> getSlojeviButtons();

	/**
	 * Shows the article group's layer in place of the current layer.
	 */
	void layoutGrupaArtikala(MenuSloj grupaArtiklaSloj);

	/**
	 * The tab button of the article group's layer of this name; null when there is none.
	 */
	JToggleSloj2 getGrupaArtikalaSlojButtonByNaziv(String naziv);

	MenuSloj getStalniMenuSloj();

	MenuSloj getMaliMenuSloj();

	Collection<? extends MenuSloj> getMenuGrupeArtikalaSlojevi();

	/**
	 * Shows the model (null releases the current one).
	 */
	void setModel(IzradaRacunaPanelModel model);

	/**
	 * Reloads the menu after the till's data changed.
	 */
	void refresh();

	JPanel getMainPanel();

	void dispose();
}
