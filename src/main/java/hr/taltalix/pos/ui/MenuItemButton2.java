package hr.taltalix.pos.ui;

import hr.taltalix.pos.data.MenuArtikal;
import hr.taltalix.pos.data.MenuFunkcija;
import hr.taltalix.pos.data.MenuItem;
import hr.taltalix.pos.model.IzradaRacunaPanelModel;

import javax.swing.JButton;
import javax.swing.SwingConstants;

import java.util.Locale;

/**
 * Button of one menu item on the bill-entry screen. Pressing a function item runs the function when
 * it is enabled for the waiter and bill;
 * pressing an article item enters the article's code as if typed on the numeric keypad followed by
 * the article-code key, which adds the article to the bill. An empty position gives a disabled
 * button.
 */
public class MenuItemButton2 extends JButton {

	private static final long serialVersionUID = 1L;

	/**
	 * The keypad key that adds the article whose code was typed.
	 */
	private static final char ARTIKAL_SIFRA_KEY = '+';

	private final MenuItem menuItem;
	private IzradaRacunaPanelModel izradaRacunaPanelModel;

	private MenuItemButton2(MenuItem menuItem, IzradaRacunaPanelModel model, String jezik) {
		this.menuItem = menuItem;
		this.izradaRacunaPanelModel = model;
		setFocusable(false);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		if (null == menuItem) {
			setEnabled(false);
			return;
		}
		String naziv = menuItem.getNazivLocalized(jezik);
		// html lets a long name wrap onto several lines
		setText(null == naziv ? "" : "<html><center>" + naziv + "</center></html>");
		setToolTipText(naziv);
		setIcon(menuItem.getIcon());
		setBackground(menuItem.getBackground());
		setForeground(menuItem.getForeground());
		addActionListener(e -> pressed());
	}

	public static MenuItemButton2 getButton(MenuItem menuItem, IzradaRacunaPanelModel model, String jezik) {
		return new MenuItemButton2(menuItem, model, jezik);
	}

	/**
	 * Button showing the item's name in the language of the application's locale.
	 */
	public static MenuItemButton2 getButton(MenuItem menuItem, IzradaRacunaPanelModel model) {
		return new MenuItemButton2(menuItem, model, Locale.getDefault().getLanguage());
	}

	public MenuItem getMenuItem() {
		return menuItem;
	}

	public void setIzradaRacunaPanelModel(IzradaRacunaPanelModel izradaRacunaPanelModel) {
		this.izradaRacunaPanelModel = izradaRacunaPanelModel;
	}

	private void pressed() {
		if (null == izradaRacunaPanelModel) {
			return;
		}
		if (menuItem instanceof MenuFunkcija) {
			izradaRacunaPanelModel.executeMenuFunkcija((MenuFunkcija) menuItem);
		} else if (menuItem instanceof MenuArtikal) {
			String sifra = ((MenuArtikal) menuItem).getArtikalSifra();
			izradaRacunaPanelModel.resetKeyboarInput();
			for (char c : sifra.toCharArray()) {
				izradaRacunaPanelModel.keyTyped(c);
			}
			izradaRacunaPanelModel.keyTyped(ARTIKAL_SIFRA_KEY);
		}
	}
}
