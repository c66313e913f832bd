package hr.taltalix.pos.model;

import hr.taltalix.pos.data.MenuItem;
import hr.taltalix.pos.data.MenuSloj;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The till's menu as the bill-entry screen lays it out: the layers shown as tabs, the layers of the
 * article groups (opened from a group button), the permanent (big and small) menu and the item at
 * each position of a layer. Read from the till's KasaController.
 */
public class MenuProvider {

	private final KasaController kasaController;

	public MenuProvider(KasaController kasaController) {
		if (null == kasaController) {
			throw new IllegalArgumentException("kasaController == null");
		}
		this.kasaController = kasaController;
	}

	/**
	 * Every layer except the article-group layers.
	 */
	public Collection<MenuSloj> getMenuSlojevi() {
		List<MenuSloj> slojevi = new ArrayList<MenuSloj>();
		for (MenuSloj menuSloj : kasaController.getMenuSlojevi()) {
			if (!menuSloj.isGrupa()) {
				slojevi.add(menuSloj);
			}
		}
		return slojevi;
	}

	/**
	 * The article-group layers.
	 */
	public Collection<MenuSloj> getMenuGrupeArtikalaSlojevi() {
		List<MenuSloj> slojevi = new ArrayList<MenuSloj>();
		for (MenuSloj menuSloj : kasaController.getMenuSlojevi()) {
			if (menuSloj.isGrupa()) {
				slojevi.add(menuSloj);
			}
		}
		return slojevi;
	}

	public MenuSloj getStalniMenuSloj() {
		return kasaController.getStalniMenuSloj();
	}

	public MenuSloj getMaliStalniMenuSloj() {
		return kasaController.getMaliStalniMenuSloj();
	}

	/**
	 * Null for an empty position.
	 */
	public MenuItem getMenuItemByPosition(MenuSloj menuSloj, int x, int y) {
		return kasaController.getMenuItemByPosition(menuSloj, x, y);
	}
}
