package hr.taltalix.common.ui;

import hr.taltalix.common.utilities.UtilitiesGraphics;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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

/**
 * <p/>
 * Prikazuje listu u obliku Context Menu-a. Po defaultu se listaju JMenuItem-i.
 * </p>
 */
@SuppressWarnings({"AnonymousInnerClass"})
public class PopUpList<T> extends JPanel {

  private static final Log LOGGER = LogFactory.getLog(PopUpList.class.getName());

  //<editor-fold defaultstate="collapsed" desc=" Variable Initialization ">
  //<editor-fold defaultstate="collapsed" desc=" Preferences Control ">
  private Preferences preferences = Preferences.userNodeForPackage(PopUpList.class);

  //</editor-fold>
  /**
   * Lista prikazanih stavki.
   */
  private List<T> items = new LinkedList<T>();

  /**
   * Default borderpanel.
   */
  private JPanel itemSelectorPanel;

  /**
   * Button s PopUP menijem.
   */
  private JButton itemSelectorButton;

  /**
   * Objekt koji vraća vrijednost za prikaz koja se vraća iz objekta S.
   */
  protected ObjectToRow<T> objectToRow = null;

  /**
   * Trenutno selektirani objekt.
   */
  private T selectedItem;

  /**
   * Prija-pozadnji odabrani objekt.
   */
  private T oldItem;

  /**
   * Komparator kojim se sortiraju stavke.
   */
  private Comparator<T> comparator;

  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc=" Subklase i interface ">

  /**
   * <p/>
   * Interface klase koja vraca vrijednost koja se vraća iz objekta S a koja se prikazuje
   * umjesto objekta.
   * </p>
   */
  public interface ObjectToRow<T> {

    /**
     * Iz objekta postavljenog na parametar metode vraća vrijednost koja se prikazuje.
     *
     * @param t
     * @return Object čiji se tekst prikazuje umjesto objekta.
     */
    Object getValue(T t);

  }

  protected List<T> disabledItems = new LinkedList<T>();

  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc=" Constructors, layout ">
  private Icon icon;

  public PopUpList(List<T> aList, ObjectToRow<T> objectToString) {
    this(aList, null, objectToString, null);
  }

  public PopUpList(List<T> aList, Icon aIcon,
          ObjectToRow<T> objectToString) {
    this(aList, aIcon, objectToString, null);
  }

  // Both aList and objectToString must be non-null or IllegalArgumentException is thrown. With a
  // comparator, aList is sorted in place and kept by reference, not copied. setItems must run
  // before layoutComponents because the button text is read from the first item.
  public PopUpList(List<T> aList, Icon aIcon,
          ObjectToRow<T> objectToString, Comparator<T> comparator) {
    if (null == aList || null == objectToString) {
      throw new IllegalArgumentException();
    }
    icon = aIcon;
    this.comparator = comparator;
    objectToRow = objectToString;
    // Ako je predan komparator, lista se sortira s njim.
    setItems(aList);
    if (items.isEmpty()) {
      if (LOGGER.isDebugEnabled())
        LOGGER.debug("Prazna lista");
    }
    // The loaded font is set before the button exists, so setFont skips the button here and
    // getItemSelectorPanel later takes it from getFont().
    loadProperties();
    layoutComponents();

    // Izračunati širinu komponenta ovisno o najdužem ispisu.
    int width = 0;
    // The width is the widest display text plus insets, left margin and icon. For example, texts
    // of 80 and 120 px, insets 5+5 and margin 14 give 144. getValue must return a String here or
    // the cast throws ClassCastException.
    for (T t : aList) {
      String s = (String) objectToString.getValue(t);
      int textWidth = (int) UtilitiesGraphics.getStringBounds(itemSelectorButton, itemSelectorButton.getFont(), s).getWidth();
      if (textWidth > width) {
        width = textWidth;
      }
    }
    // Ostaviti prostor za rubove na komponenti.
    Insets buttonInsets = itemSelectorButton.getInsets();
    Insets margin = itemSelectorButton.getMargin();
    width += buttonInsets.left + buttonInsets.right + margin.left;
    if (null != aIcon) {
      width += aIcon.getIconWidth();
    }
    setMinimumSize(new Dimension(width, getPreferredHeight()));
    setPreferredSize(new Dimension(width, getPreferredHeight()));
  }

  // The new comparator only applies to later setItems calls; the current items are not re-sorted.
  public void setComparator(Comparator comparator) {
    this.comparator = comparator;
  }

  private void layoutComponents() {
    setLayout(new BorderLayout());
    add(getItemSelectorPanel(), BorderLayout.CENTER);
  }

  /**
   * Učitavanje podešenja.
   */
  private void loadProperties() {
    Preferences p = preferences;
    String fontName = p.get("populpist.font", "Lucida Sans Typewriter Regular");
    int fontSize = p.getInt("populpist.font.size", 12);
    preferredHeight = p.getInt("populpist.height", 50);
    Font font = new Font(fontName, Font.PLAIN, fontSize);
    setFont(font);
  }

  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc=" Items Popup Menu ">

  public void doClick() {
    itemSelectorButton.doClick();
  }

  public void setFont(Font f) {
    super.setFont(f);
    if (null != itemSelectorButton) {
      itemSelectorButton.setFont(f);
    }
  }

  private JPanel getItemSelectorPanel() {
    if (itemSelectorPanel != null) return itemSelectorPanel;
    // The first button to activate menu.
    itemSelectorPanel = new JPanel();
    itemSelectorPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));

    itemSelectorPanel.setLayout(new BorderLayout());
    // It button will perform the selection.
    itemSelectorButton = new JButton();
    itemSelectorButton.setIcon(icon);
    itemSelectorButton.setFont(getFont());
    itemSelectorButton.setHorizontalTextPosition(SwingConstants.LEFT);
    // The button shows the first item, yet getSelectedItem stays null until a choice is made. With
    // an empty list getValue receives null, and its result is toString()-ed, so it must not be
    // null.
    Object viewObject = null;
    if (items.size() > 0) {
      viewObject = items.get(0);
    }
    String view = objectToRow.getValue((T) viewObject).toString();
    itemSelectorButton.setText(view);
    itemSelectorButton.setFont(getFont());
    setStandardActionLisener();
    itemSelectorPanel.add(itemSelectorButton);
    return itemSelectorPanel;
  }

  /**
   * <code>setStandardActionLisener</code> method.
   */
  public void setStandardActionLisener() {
    // Remove old.
    for (ActionListener al : itemSelectorButton.getActionListeners()) {
      itemSelectorButton.removeActionListener(al);
    }
    itemSelectorButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JButton invoker = (JButton) e.getSource();
        // The menu is rebuilt on each click, so it always reflects the current items and
        // disabledItems. It is null for fewer than two items, and then the click does nothing.
        JPopupMenu menu = getItemsPopupMenu();
        if (null != menu) {
          // "Inherit" width.
          menu.setPreferredSize(new Dimension(invoker.getWidth(), (int) menu.getPreferredSize().getHeight()));
          Insets menuInsets = new Insets(0, 0, 0, 0);
          Border menuBorder = invoker.getBorder();
          if (null != menuBorder) {
            menuInsets = menuBorder.getBorderInsets(invoker);
          }
          menu.show(invoker, invoker.getX(), invoker.getY() + invoker.getHeight() - menuInsets.bottom);
          menu.requestFocus();
        }
      }
    });
  }

  public T getSelectedItem() {
    return selectedItem;
  }

  /**
   * Gradi izbornik sa svim stavkama.
   *
   * @return JPopupMenu, ili null ako ima manje od dvije stavke.
   */
  private JPopupMenu getItemsPopupMenu() {

    // 2 ili više stavki.
    if (items.size() < 2) return null;

    JPopupMenu itemsPopupMenu = new JPopupMenu();

    // Keyboard handling on PopupMenu
    itemsPopupMenu.addKeyListener(new KeyAdapter() {
      // Space or Enter picks the armed (highlighted) item and hides the menu, matching a mouse
      // click.
      public void keyTyped(KeyEvent e) {
        JPopupMenu source = (JPopupMenu) e.getSource();
        if (e.getKeyChar() == ' ' || e.getKeyChar() == '\n') {
          // Findout selected item.
          for (MenuElement el : source.getSubElements()) {
            if (el instanceof JMenuItem) {
              JMenuItem mi = (JMenuItem) el;
              if (mi.isArmed()) {
                setSelectedMenuItem(mi);
                source.setVisible(false);
                return;
              }
            }
          }
        }
      }
    });

    for (T t : items) {
      JMenuItem mi = new JMenuItem(objectToRow.getValue(t).toString());
      // setSelectedMenuItem reads back the object under this "item" key, so both sides must use
      // the same key.
      mi.putClientProperty("item", t);
      mi.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          JMenuItem mi = (JMenuItem) e.getSource();
          setSelectedMenuItem(mi);
        }
      });
      mi.setFont(getFont());
      mi.setPreferredSize(new Dimension(-1, getPreferredHeight()));
      // Disabled items are shown but cannot be chosen; membership uses equals through contains.
      mi.setEnabled(itemIsEnabled(t));

      itemsPopupMenu.add(mi);
    }
    return itemsPopupMenu;
  }

  //</editor-fold>

  private void setSelectedMenuItem(JMenuItem aMi) {
    // State is updated before listeners are notified, so they see the new selectedItem and can
    // read the previous one via getOldItem.
    oldItem = selectedItem;
    selectedItem = (T) aMi.getClientProperty("item");
    setButtonText();
    fireActionPerformed();
  }

  private int preferredHeight;

  // Visina iz podešenja populpist.height (zadano 50).
  private int getPreferredHeight() {
    return preferredHeight;
  }

  protected boolean itemIsEnabled(Object t) {
    return !disabledItems.contains(t);
  }

  private void setButtonText() {
    Object aObject = objectToRow.getValue(selectedItem);
    // A null display value shows as empty text.
    String txt = (null != aObject) ? aObject.toString() : "";
    itemSelectorButton.setText(txt);
  }
  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc=" Event handling ">

  public void addActionListener(ActionListener aListener) {
    listenerList.add(ActionListener.class, aListener);
  }

  public void removeActionListener(ActionListener aListener) {
    listenerList.remove(ActionListener.class, aListener);
  }

  /**
   * Event dispatching
   */
  protected void fireActionPerformed() {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners first to last, notifying
    // those that are interested in this event
    for (int i = 0; i < listeners.length; i++) {
      // listenerList stores alternating class and listener entries, so the instanceof test skips
      // the class entries. Each listener gets its own event with a null command.
      Object listener = listeners[i];
      // Listener interface is ActionListener
      if (listener instanceof ActionListener) {
        ((ActionListener) listener).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, null));
      }
    }
  }

  /**
   * Altering editable view (button) and posting ActionEvent.
   */

  public void selectItem(T aT) {
    // Unlike setSelectedItem, this also notifies listeners.
    setSelectedItem(aT);
    this.fireActionPerformed();
  }
  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc=" Accessory methods ">

  public void setSelectedItem(T aT) {
    oldItem = selectedItem;
    selectedItem = aT;
    setButtonText();
  }

  public List getItems() {
    return items;
  }

  public Object getOldItem() {
    return oldItem;
  }

  // The given list is sorted in place and then stored by reference.
  public void setItems(List<T> aList) {
    // Sortirati s dobivenim komparatorom.
    if (null != comparator) {
      Collections.sort(aList, comparator);
    }
    this.items = aList;
    // Ako se u listi nije više oldItem, resetirati.
    if (!items.contains(oldItem)) oldItem = null;
    // Ako se u listi nije više selectedItem, resetirati.
    if (null != selectedItem && !items.contains(selectedItem)) {
      // A selection no longer in the list moves to the first item and fires an event. oldItem is
      // then cleared, so it never points outside the list.
      this.selectItem(items.isEmpty() ? null : items.get(0));
      oldItem = null;
    }
  }

  public void setDisabledItems(List<T> disabledItemsList) {
    // Stored by reference and read at each menu build, so later changes take effect the next time
    // the menu opens.
    this.disabledItems = disabledItemsList;
  }

  public List<T> getDisabledItems() {
    return disabledItems;
  }

  public void setIcon(ImageIcon icon) {
    this.itemSelectorButton.setIcon(icon);
  }

  //</editor-fold>
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    itemSelectorButton.setEnabled(enabled);
  }

  /**
   * <code>addCustomActionListener</code> method.
   *
   * @param actionListener an <code>ActionListener</code> value
   * @return jButton an <code>jButton</code> value
   */
  public JButton addCustomActionListener(ActionListener actionListener) {
    // Remove old.
    for (ActionListener al : itemSelectorButton.getActionListeners()) {
      itemSelectorButton.removeActionListener(al);
    }
    itemSelectorButton.addActionListener(actionListener);
    return itemSelectorButton;
  }


}
