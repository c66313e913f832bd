/*
 * Shows a single button with the current item's text, and clicking it opens a popup menu of every
 * item so the user can pick one. Each item is turned into display text by the supplied
 * ObjectToRow. A pick from the menu, by mouse or by Space/Enter, stores the item, updates the
 * button text and notifies the ActionListeners registered on the panel. The constructor sets the
 * comparator and items, then reads font and row height from user Preferences, then builds the
 * button, and finally sizes the panel to fit the widest item text. Items in disabledItems are
 * still listed but cannot be chosen.
 */
package hr.taltalix.common.ui;

import hr.taltalix.common.utilities.UtilitiesGraphics;
import hr.taltalix.plaf.AbstractApplicationUIManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PopUpList<T> extends JPanel {

	private static final Log LOGGER = LogFactory.getLog(PopUpList.class.getName());

	/**
	 * Per-user node for this class's package; loadProperties reads the font name, font size and
	 * row height from it, falling back to Arial, 15 and 40 when a key is absent.
	 */
	private Preferences preferences = Preferences.userNodeForPackage(PopUpList.class);

	/**
	 * setItems stores the caller's list itself, sorted in place when a comparator is set, so later
	 * changes to that list show up the next time the popup is built.
	 */
	private List<T> items = new LinkedList<>();

	private JPanel itemSelectorPanel;

	private JButton itemSelectorButton;

	protected ObjectToRow<T> objectToRow;

	private T selectedItem;

	/**
	 * The selection held just before the last change; setItems clears it once it is no longer in
	 * the list.
	 */
	private T oldItem;

	private Comparator<T> comparator;

	/**
	 * Checked with contains, and so with equals; matching items still appear in the popup but as
	 * disabled rows.
	 */
	protected List<T> disabledItems = new LinkedList<>();

	private Icon icon;

	/**
	 * Row height in pixels from the preferences, used both for the panel's height and for each
	 * menu row.
	 */
	private int preferredHeight;

	/**
	 * The button and the menu rows show toString of the result, while setButtonText shows a null
	 * result as empty text.
	 */
	public interface ObjectToRow<T> {
		Object getValue(T o);
	}

	public PopUpList(List<T> listItems, ObjectToRow<T> objectToRow) {
		this(listItems, null, objectToRow, null);
	}

	public PopUpList(List<T> listItems, Icon icon, ObjectToRow<T> objectToRow) {
		this(listItems, icon, objectToRow, null);
	}

	/**
	 * The order matters: the comparator is set before setItems so the first list is sorted, and
	 * loadProperties sets the font before the button is built, because the width measurement below
	 * uses the button's font.
	 */
	public PopUpList(List<T> listItems, Icon icon, ObjectToRow<T> objectToRow, Comparator<T> comparator) {
		if (null == listItems || null == objectToRow) {
			throw new IllegalArgumentException();
		}
		this.icon = icon;
		this.comparator = comparator;
		this.objectToRow = objectToRow;
		setItems(listItems);
		if (items.isEmpty() && LOGGER.isDebugEnabled()) {
			LOGGER.debug("Prazna lista");
		}
		loadProperties();
		layoutComponents();

		int maxWidth = 0;
		for (T t : listItems) {
			String s = (String) objectToRow.getValue(t);
			Rectangle2D rect = UtilitiesGraphics.getStringBounds(itemSelectorButton, itemSelectorButton.getFont(), s);
			int width = (int) rect.getWidth();
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		Insets insets = itemSelectorButton.getInsets();
		Insets margin = itemSelectorButton.getMargin();
		// Example: widest text 120 px, insets 5 and 5, margin.left 14 and a 16 px icon give 160
		// px; both sizes take their height from the preferences row height.
		maxWidth += insets.left + insets.right + margin.left;
		if (null != icon) {
			maxWidth += icon.getIconWidth();
		}
		setMinimumSize(new Dimension(maxWidth, getPreferredHeight()));
		setPreferredSize(new Dimension(maxWidth, getPreferredHeight()));
	}

	public void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	private void layoutComponents() {
		setLayout(new BorderLayout());
		add(getItemSelectorPanel(), BorderLayout.CENTER);
	}

	private void loadProperties() {
		Preferences prop = preferences;
		final String popUpListFont = prop.get("populpist.font", "Arial");
		final int popUpListFontSize = prop.getInt("populpist.font.size", 15);
		preferredHeight = prop.getInt("populpist.height", 40);
		setFont(new Font(popUpListFont, Font.BOLD, popUpListFontSize));
	}

	public void doClick() {
		itemSelectorButton.doClick();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (null != itemSelectorButton) {
			itemSelectorButton.setFont(font);
		}
	}

	/**
	 * Built once and then cached. The button starts with the first item's text, but selectedItem
	 * stays null until a pick is made or selectItem or setSelectedItem is called.
	 */
	private JPanel getItemSelectorPanel() {

		if (itemSelectorPanel != null) {
			return itemSelectorPanel;
		}

		itemSelectorPanel = new JPanel();
		itemSelectorPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		itemSelectorPanel.setLayout(new BorderLayout());
		itemSelectorButton = new JButton();
		itemSelectorButton.setBackground(AbstractApplicationUIManager.COLOR_POS_MENU_ITEM);
		itemSelectorButton.setIcon(icon);
		itemSelectorButton.setFont(getFont());
		itemSelectorButton.setHorizontalTextPosition(SwingConstants.LEFT);

		T item = null;

		if (items.size() > 0) {
			item = items.get(0);
		}

		final String text = objectToRow.getValue(item).toString();
		itemSelectorButton.setText(text);
		itemSelectorButton.setFont(getFont());
		setStandardActionLisener();

		itemSelectorPanel.add(itemSelectorButton, null);

		return itemSelectorPanel;
	}

	/**
	 * Every listener on the button is removed first, so repeated calls don't stack popups and a
	 * listener set by addCustomActionListener is dropped.
	 */
	public void setStandardActionLisener() {
		//remove old
		for (ActionListener al : itemSelectorButton.getActionListeners()) {
			itemSelectorButton.removeActionListener( al );
		}
		//create new
		itemSelectorButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JButton bs = (JButton) e.getSource();
				JPopupMenu menu = getItemsPopupMenu();
				if (menu != null) {
					// The menu takes the button's width and keeps its own height, then is placed
					// at the button's bottom edge, raised by the border's bottom inset.
					menu.setPreferredSize(new Dimension(bs.getWidth(),
							(int) menu.getPreferredSize().getHeight()));

					Insets insets = new Insets(0, 0, 0, 0);
					Border border = bs.getBorder();
					if (border != null) {
						insets = border.getBorderInsets(bs);
					}

					menu.show(bs,
							bs.getX(),
							bs.getY() + bs.getHeight() - insets.bottom);

					menu.requestFocus();
				}
			}
		});
	}

	public T getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Returns null for fewer than two items, so a click opens nothing. A new menu is built on
	 * every click, so changes to items, disabledItems or the font apply at the next opening.
	 */
	private JPopupMenu getItemsPopupMenu() {

		if (items.size() < 2) {
			// Nema nikog drugog
			return null;
		}

		JPopupMenu menu = new JPopupMenu();

		menu.addKeyListener(new KeyAdapter() {

			@Override
			public void keyTyped(KeyEvent e) {
				JPopupMenu m = (JPopupMenu) e.getSource();
				// Space or Enter picks the armed row, the one currently highlighted, and closes
				// the menu; the first armed row found wins.
				if (e.getKeyChar() == KeyEvent.VK_SPACE || e.getKeyChar() == KeyEvent.VK_ENTER ) {
					// get selected item: nadji koji je JMenuItem opcija armani	
					MenuElement[] elems = m.getSubElements();
					for (MenuElement menuElement : elems) {
						if (menuElement instanceof JMenuItem) {
							JMenuItem jMenuItem = (JMenuItem) menuElement;
							if (jMenuItem.isArmed()) {
								setSelectedMenuItem(jMenuItem);
								// natjeraj izlaz
								m.setVisible(false);
								return;
							}
						}
					}
				}
			}
		});

		JMenuItem menuItem;
		for (T item : items) {
			menuItem = new JMenuItem(objectToRow.getValue(item).toString());
			// The item itself is stored on the row as a client property, and setSelectedMenuItem
			// reads it back, so no index mapping is needed.
			menuItem.putClientProperty("item", item);
			menuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					JMenuItem m = (JMenuItem) e.getSource();
					setSelectedMenuItem(m);
				}
			});
			menuItem.setFont(getFont());
			menuItem.setPreferredSize(new Dimension(-1, getPreferredHeight()));
			// This goes through the overridable itemIsEnabled, so a subclass can change which rows
			// are disabled.
			menuItem.setEnabled(itemIsEnabled(item));
			menu.add(menuItem);
		}

		return menu;
	}

	/**
	 * Shared by mouse and keyboard picks. The steps run in this order so that listeners already
	 * see the new button text and can read the previous item through getOldItem.
	 */
	private void setSelectedMenuItem(JMenuItem m) {
		oldItem = this.selectedItem;
		this.selectedItem = (T) m.getClientProperty("item");
		setButtonText();
		fireActionPerformed();
	}

	private int getPreferredHeight() {
		return preferredHeight;
	}

	protected boolean itemIsEnabled(Object item) {
		return !disabledItems.contains(item);
	}

	private void setButtonText() {
		Object value = objectToRow.getValue(selectedItem);
		itemSelectorButton.setText(null != value ? value.toString() : "");
	}

	/**
	 * These listeners live in the panel's own listenerList, apart from the button's listeners, and
	 * hear only selection changes.
	 */
	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	protected void fireActionPerformed() {
		Object[] listeners;
		Object listener;
		// The array alternates listener class and listener, and the instanceof test skips the
		// class entries. Each listener gets its own event, with this panel as source and a null
		// command.
		listeners = listenerList.getListenerList();
		for (Object listener1 : listeners) {
			listener = listener1;
			if (listener instanceof ActionListener) {
				final ActionListener actionListener = (ActionListener) listener;
				ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
				actionListener.actionPerformed(e);
			}
		}
	}

	/**
	 * Notifies listeners, whereas setSelectedItem below changes the selection and the text without
	 * firing.
	 */
	public void selectItem(T o) {
		setSelectedItem(o);
		fireActionPerformed();
	}

	public void setSelectedItem(T o) {
		this.oldItem = this.selectedItem;
		this.selectedItem = o;
		setButtonText();
	}

	public List getItems() {
		return items;
	}

	public Object getOldItem() {
		return oldItem;
	}

	/**
	 * During construction selectedItem is still null, so the reselect branch is skipped and the
	 * button, not yet built, is never touched.
	 */
	public void setItems(List<T> items) {
		if (null != comparator) {
			Collections.sort(items, comparator);
		}
		this.items = items;

		if (!items.contains(oldItem)) {
			oldItem = null;
		}
		// Moves the selection to the first item, or clears it in an empty list, and fires an event.
		// oldItem is cleared after the event fires.
		if (null != selectedItem && !items.contains(selectedItem)) {
			// ako je selected bio samo u tek obrisanoj grupi - selektiraj prvi
			selectItem(items.isEmpty() ? null : items.get(0));
			// Example: selection B, new list [A, C]: selectItem moves the selection to A and sets
			// oldItem to B; this clears it so oldItem never names an item outside the list.
			oldItem = null;
		}
	}

	public void setDisabledItems(List<T> disabledItems) {
		this.disabledItems = disabledItems;
	}

	public List<T> getDisabledItems() {
		return this.disabledItems;
	}

	/**
	 * The preferred width was fixed in the constructor, so a wider icon set here does not resize
	 * the panel.
	 */
	public void setIcon(ImageIcon imageIcon) {
		itemSelectorButton.setIcon(imageIcon);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Passed on so that the button, which takes the clicks, is disabled as well.
		itemSelectorButton.setEnabled(enabled);
	}

	/**
	 * Replaces the popup behaviour with the caller's listener until setStandardActionLisener is
	 * called again, and returns the button so the caller can work with it directly.
	 */
	public JButton addCustomActionListener(ActionListener actionListener) {
		//remove old
		for (ActionListener al : itemSelectorButton.getActionListeners()) {
			itemSelectorButton.removeActionListener( al );
		}
		//create new
		itemSelectorButton.addActionListener(actionListener);
		return itemSelectorButton;
	}
}
