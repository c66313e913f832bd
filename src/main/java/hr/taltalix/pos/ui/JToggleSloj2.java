/*
 * Builds a menu-layer tab whose label, tooltip and colours come from the layer, and lazily builds
 * that layer's grid of item buttons. getSlojPanel creates the panel on its first call, asking the
 * menu provider for the item at each cell row by row, and returns the same panel afterwards.
 * getButtons builds the panel first so the button set is filled. The optional mouse listener goes
 * on the tab and on every item button.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.pos.data.MenuItem;
import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.model.IzradaRacunaPanelModel;
import hr.taltalix.pos.model.MenuProvider;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Tab button of one menu layer on the bill-entry screen, with the layer's panel of item buttons
 * (built once, laid out as the layer's grid). Selecting the tab shows the panel.
 */
public class JToggleSloj2 extends JToggleButton {

	private static final long serialVersionUID = 1L;

	private final MenuProvider menuProvider;
	private final MenuSloj menuSloj;
	private final MouseListener tooltipMouseListener;
	private final String jezik;
	/**
	 * Insertion order matches the panel: row by row, left to right.
	 */
	private final Set<MenuItemButton2> buttons = new LinkedHashSet<MenuItemButton2>();
	/**
	 * Null until getSlojPanel first runs; afterwards it caches the built panel.
	 */
	private JPanel slojPanel;

	public JToggleSloj2(MenuProvider menuProvider, MenuSloj menuSloj, MouseListener tooltipMouseListener) {
		this(menuProvider, menuSloj, tooltipMouseListener, null);
	}

	public JToggleSloj2(MenuProvider menuProvider, MenuSloj menuSloj, MouseListener tooltipMouseListener, String jezik) {
		super(menuSloj.getNazivLocalized(jezik));
		this.menuProvider = menuProvider;
		this.menuSloj = menuSloj;
		this.tooltipMouseListener = tooltipMouseListener;
		this.jezik = jezik;
		setToolTipText(menuSloj.getNazivLocalized(jezik));
		setBackground(menuSloj.getBackground());
		setForeground(menuSloj.getForeground());
		setFocusable(false);
		if (null != tooltipMouseListener) {
			addMouseListener(tooltipMouseListener);
		}
	}

	public MenuSloj getMenuSloj() {
		return menuSloj;
	}

	/**
	 * The layer's grid of item buttons.
	 */
	public JPanel getSlojPanel() {
		if (null != slojPanel) {
			return slojPanel;
		}
		int sirina = menuSloj.getSirina();
		int visina = menuSloj.getVisina();
		// GridLayout takes rows then columns, so visina gives rows and sirina columns; e.g. sirina
		// 4, visina 3 gives 12 cells, filled y=0 x=0..3 first, with 1-pixel gaps.
		slojPanel = new JPanel(new GridLayout(visina, sirina, 1, 1));
		for (int y = 0; y < visina; y++) {
			for (int x = 0; x < sirina; x++) {
				MenuItem menuItem = menuProvider.getMenuItemByPosition(menuSloj, x, y);
				// menuItem may be null for a cell (checked below); a button is still added, so the
				// grid keeps its shape.
				MenuItemButton2 button = MenuItemButton2.getButton(menuItem, (IzradaRacunaPanelModel) null, jezik);
				// The float overload sets the size; bold is derived afterwards, so the size is
				// kept.
				Font font = button.getFont().deriveFont(menuSloj.getVelicinaFonta());
				if (null != menuItem && menuItem.isFontBold()) {
					font = font.deriveFont(Font.BOLD);
				}
				button.setFont(font);
				button.setMinimumSize(new Dimension(30, 40));
				if (null != tooltipMouseListener) {
					button.addMouseListener(tooltipMouseListener);
				}
				slojPanel.add(button);
				buttons.add(button);
			}
		}
		return slojPanel;
	}

	/**
	 * The item buttons of the layer's panel.
	 */
	public Set<MenuItemButton2> getButtons() {
		// Called only for its side effect, since buttons is filled while the panel is built.
		getSlojPanel();
		return buttons;
	}
}
