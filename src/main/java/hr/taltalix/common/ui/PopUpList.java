/*
 * A Swing panel holding one button that shows the chosen item's text and, when clicked, opens a
 * popup menu of all items sized to the button's width. The constructor sorts the items, loads font
 * and height from user preferences, builds the button and fixes the panel width to the widest item
 * label. Picking a menu entry by mouse, space or Enter, or calling selectItem, updates
 * selectedItem and oldItem, rewrites the button text through ObjectToRow and notifies the panel's
 * own ActionListeners; setSelectedItem does the same without notifying. Disabled items stay in the
 * menu but greyed out.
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
import java.util.Objects;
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

/**
 * UI komponenta koja se moze koristiti kao gumb sa nekoliko opcija.
 *
 * @param <T> tip elementa lite koji moze biti izabran
 */
public class PopUpList<T> extends JPanel {
    private static final Log LOGGER = LogFactory.getLog(PopUpList.class.getName());
    /**
     * User preferences node for this package; loadProperties reads font name, size and height from
     * it.
     */
    private Preferences preferences = Preferences.userNodeForPackage(PopUpList.class);
    private List<T> items = new LinkedList<T>();
    private JPanel itemSelectorPanel;
    private JButton itemSelectorButton;
    protected ObjectToRow<T> objectToRow;
    private T selectedItem;
    /**
     * The selection in place before the most recent change, exposed through getOldItem so
     * listeners can compare.
     */
    private T oldItem;
    private Comparator<T> comparator;
    protected List<T> disabledItems = new LinkedList<T>();
    private Icon icon;
    private int preferredHeight;
    private String nullSignTitle;

    public PopUpList(List<T> listItems, ObjectToRow<T> objectToRow) {
        this(listItems, null, objectToRow, null);
    }


    public PopUpList(List<T> listItems, Icon icon, ObjectToRow<T> objectToRow) {
        this(listItems, icon, objectToRow, null);
    }

    /**
     * Both listItems and objectToRow must be non-null, otherwise an IllegalArgumentException
     * without a message is thrown.
     */
    public PopUpList(List<T> listItems, Icon icon, ObjectToRow<T> objectToRow, Comparator<T> comparator) {
        if (null != listItems && null != objectToRow) {
            this.icon = icon;
            this.comparator = comparator;
            this.objectToRow = objectToRow;
            // setItems runs before the button exists; selectedItem is still null here, so it never
            // reaches selectItem and its button update.
            this.setItems(listItems);

            if (items.isEmpty() && LOGGER.isDebugEnabled()) {
                LOGGER.debug("Prazna lista");
            }

            // Must run before layoutComponents: the button copies the panel font, and menu heights
            // use preferredHeight.
            loadProperties();
            layoutComponents();

            //find max width
            int maxWidth = 0;
            for (T t : listItems) {
                // The cast requires getValue to return a String for every item, otherwise the
                // constructor fails with a ClassCastException.
                String s = (String) objectToRow.getValue(t);
                Rectangle2D rect = UtilitiesGraphics.getStringBounds(itemSelectorButton, itemSelectorButton.getFont(), s);
                int width = (int) rect.getWidth();
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
            //popuni maksimalnu sirinu sa ostalim elementima koji zauzimaju prostor
            Insets insets = itemSelectorButton.getInsets();
            Insets margin = itemSelectorButton.getMargin();
            // Example: widest label 100, border insets 5 and 5, left margin 14 and a 16-pixel icon
            // give a fixed width of 140.
            maxWidth += insets.left + insets.right + margin.left;

            if (null != icon) {
                maxWidth += icon.getIconWidth();
            }

            this.setMinimumSize(new Dimension(maxWidth, getPreferredHeight()));
            this.setPreferredSize(new Dimension(maxWidth, getPreferredHeight()));
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Only affects later setItems calls; the current list is not re-sorted.
     */
    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(getItemSelectorPanel(), BorderLayout.CENTER);
    }

    private void loadProperties() {
        Preferences prop = preferences;
        // Defaults when nothing is stored: Arial, size 15, height 40.
        String popUpListFont = prop.get("populpist.font", "Arial");
        int popUpListFontSize = prop.getInt("populpist.font.size", 15);
        preferredHeight = prop.getInt("populpist.height", 40);

        // Goes through the overridden setFont; the button is still null at this point, so only the
        // panel font changes.
        this.setFont(new Font(popUpListFont, Font.BOLD, popUpListFontSize));
    }

    /**
     * Otvara popup meni.
     */
    public void doClick() {
        itemSelectorButton.doClick();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // The guard covers calls made before getItemSelectorPanel creates the button, including
        // the one from loadProperties.
        if (null != itemSelectorButton) {
            itemSelectorButton.setFont(font);
        }
    }

    /**
     * Builds the panel and button only on the first call and returns the cached panel afterwards.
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
        itemSelectorButton.setFont(this.getFont());
        itemSelectorButton.setHorizontalTextPosition(SwingConstants.LEFT);
        // The initial text is the first item's, although selectedItem stays null until something
        // is selected; with an empty list getValue receives null and must return a non-null value.
        T item = null;

        if (items.size() > 0) {
            item = items.get(0);
        }
        String text = this.objectToRow.getValue(item).toString();
        itemSelectorButton.setText(text);
        itemSelectorButton.setFont(getFont());
        setStandardActionLisener();
        itemSelectorPanel.add(itemSelectorButton);
        return itemSelectorPanel;
    }

    /**
     * Removes every listener on the button first, so this and addCustomActionListener each replace
     * whatever the other installed.
     */
    public void setStandardActionLisener() {
        for (ActionListener al : itemSelectorButton.getActionListeners()) {
            itemSelectorButton.removeActionListener(al);
        }
        itemSelectorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JButton bs = (JButton) e.getSource();
                JPopupMenu menu = getItemsPopupMenu();
                if (menu != null) {
                    // The menu is rebuilt on every click and forced to the button's width, keeping
                    // its own preferred height.
                    menu.setPreferredSize(new Dimension(bs.getWidth(), (int) menu.getPreferredSize().getHeight()));
                    Insets insets = new Insets(0, 0, 0, 0);
                    Border border = bs.getBorder();
                    if (border != null) {
                        insets = border.getBorderInsets(bs);
                    }
                    // The menu opens at the button's bottom edge, raised by the border's bottom
                    // inset so it overlaps the border.
                    menu.show(bs, bs.getX(), bs.getY() + bs.getHeight() - insets.bottom);
                    menu.requestFocus();
                }
            }
        });
    }

    public T getSelectedItem() {
        return selectedItem;
    }

    /**
     * Returns null with fewer than two items, so clicking the button then shows nothing.
     */
    private JPopupMenu getItemsPopupMenu() {
        if (items.size() < 2) {
            return null;
        }
        JPopupMenu menu = new JPopupMenu();
        menu.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                JPopupMenu m = (JPopupMenu) e.getSource();
                // Space or Enter picks whichever item is currently armed by keyboard navigation
                // and closes the menu.
                if (e.getKeyChar() == ' ' || e.getKeyChar() == '\n') {
                    for (MenuElement menuElement : m.getSubElements()) {
                        if (menuElement instanceof JMenuItem) {
                            JMenuItem jMenuItem = (JMenuItem) menuElement;
                            if (jMenuItem.isArmed()) {
                                setSelectedMenuItem(jMenuItem);
                                m.setVisible(false);
                                return;
                            }
                        }
                    }
                }
            }
        });

        for (T item : items) {
            JMenuItem menuItem = new JMenuItem(objectToRow.getValue(item).toString());
            // The item itself is stored on the menu entry under the key "item", which
            // setSelectedMenuItem reads back.
            menuItem.putClientProperty("item", item);
            menuItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    JMenuItem m = (JMenuItem) e.getSource();
                    setSelectedMenuItem(m);
                }
            });
            menuItem.setFont(getFont());
            menuItem.setPreferredSize(new Dimension(-1, getPreferredHeight()));

            // Reads disabledItems at build time, so changes to it show up the next time the menu
            // opens.
            menuItem.setEnabled(itemIsEnabled(item));

            menu.add(menuItem);
        }
        return menu;
    }

    private void setSelectedMenuItem(JMenuItem m) {
        this.oldItem = selectedItem;
        // Unchecked cast; it holds because only getItemsPopupMenu puts values under "item".
        this.selectedItem = (T) m.getClientProperty("item");
        setButtonText();
        fireActionPerformed();
    }

    /**
     * The height loaded from "populpist.height" (default 40); every height in this component
     * comes from here.
     */
    private int getPreferredHeight() {
        return preferredHeight;
    }

    protected boolean itemIsEnabled(Object item) {
        // Uses equals through contains; subclasses can override this to decide enabling
        // differently.
        return !disabledItems.contains(item);
    }

    private void setButtonText() {
        Object value = objectToRow.getValue(this.selectedItem);
        // A null value or one equal to a single space (NULL_SIGN) shows nullSignTitle instead;
        // getValue is also called with null when nothing is selected.
        itemSelectorButton.setText(!Objects.isNull(value) && !value.toString().equalsIgnoreCase(" ") ? value.toString() : nullSignTitle);
    }

    public void addActionListener(ActionListener l) {
        // Uses the panel's own listener list, separate from the listeners on the inner button.
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    protected void fireActionPerformed() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // The array alternates listener classes and listeners; the instanceof test skips the class
        // entries, and listeners are called in registration order with a fresh event whose source
        // is this panel.
        for (Object listener : listeners) {
            if (listener instanceof ActionListener) {
                ActionListener actionListener = (ActionListener) listener;
                ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
                actionListener.actionPerformed(e);
            }
        }
    }

    public void selectItem(T selected) {
        setSelectedItem(selected);
        fireActionPerformed();
    }

    /**
     * Does not check that the item belongs to the list and does not notify listeners.
     */
    public void setSelectedItem(T selected) {
        this.oldItem = selectedItem;
        this.selectedItem = selected;

        setButtonText();

    }

    public List getItems() {
        // Returns the live list that setItems stored, not a copy.
        return items;
    }

    public Object getOldItem() {
        return oldItem;
    }

    public void setItems(List<T> items) {
        if (null != comparator) {
            // Sorts the caller's list in place and keeps a reference to it.
            Collections.sort(items, comparator);
        }
        this.items = items;
        // Setting new items does not refresh the button text unless the selection is dropped
        // below.
        if (!items.contains(oldItem)) {
            this.oldItem = null;
        }
        // A dropped selection is replaced by the first item, firing listeners while oldItem still
        // holds the dropped one; an empty list clears it.
        if (null != selectedItem && !items.contains(selectedItem)) {
            // Example: items A, B, C with B selected, then setItems with A and C: listeners fire
            // with A selected and oldItem B, and oldItem is cleared afterwards.
            this.selectItem(items.isEmpty() ? null : items.get(0));
            this.oldItem = null;
        }
    }

    public void setDisabledItems(List<T> disabledItems) {
        // Kept by reference, so later changes to the caller's list also change which menu entries
        // are enabled.
        this.disabledItems = disabledItems;
    }

    public List<T> getDisabledItems() {
        return disabledItems;
    }

    public void setIcon(ImageIcon imageIcon) {
        // Changes only the button; the width fixed in the constructor still reflects the original
        // icon.
        this.itemSelectorButton.setIcon(imageIcon);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.itemSelectorButton.setEnabled(enabled);
    }

    /**
     * Replaces the popup-opening listener; setStandardActionLisener restores it. The button is
     * returned for further changes.
     */
    public JButton addCustomActionListener(ActionListener actionListener) {
        for (ActionListener al : itemSelectorButton.getActionListeners()) {
            itemSelectorButton.removeActionListener(al);
        }
        itemSelectorButton.addActionListener(actionListener);
        return itemSelectorButton;
    }
    


    /**
     * Interface za pretvaranje generickog objekta u string
     *
     * @param <T> Generic object
     */
    public interface ObjectToRow<T> {
        /**
         * Dohvat stringa nekog objekta
         *
         * @param object generic objekt
         * @return string
         */
        Object getValue(T object);
    }

    /**
     * Takes effect the next time the button text is rewritten, not immediately.
     */
    public void setNullSignTitle(String nullSignTitle){
        this.nullSignTitle = nullSignTitle;
    }

    /**
     * The blank value that setButtonText replaces with nullSignTitle.
     */
    public static final String NULL_SIGN = " ";
    
}
