/*
 * A base class for Swing tree nodes that load their children lazily and supply their own name,
 * icon, tooltip and context-menu actions. Subclasses implement loadChildren, getName and
 * iconResource. The first getChildCount call triggers loadChildren once, guarded by
 * hasLoadedChildren. New children are placed by a comparator so the list stays ordered.
 * getPopupMenu assembles a popup from getActions and getEditActions, and the icon getters resolve
 * iconResource names through the shared ImageCache.
 */
package hr.taltalix.common.ui.tree;

import hr.taltalix.common.ui.ImageCache;
import hr.taltalix.common.utilities.UtilitiesSwing;

import java.awt.Font;
import java.awt.Image;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public abstract class AbstractTreeNode extends DefaultMutableTreeNode
{
   protected static Logger logger = Logger.getLogger(AbstractTreeNode.class.getName());

   /**
    * Orders two objects only when both are Comparable; otherwise it reports them equal (0).
    */
   protected static final Comparator DEFAULT_COMPARATOR = new Comparator()
   {
      public int compare(Object o1, Object o2)
      {
         if ((o1 instanceof Comparable) && (o2 instanceof Comparable)) return ((Comparable)o1).compareTo((Comparable)o2);
         return 0;
      }
   };

   /**
    * Set once loadChildren has run; getChildCount checks it to avoid loading twice.
    */
   protected boolean hasLoadedChildren;

   protected String tooltip = null;

   protected Comparator childrenComparator = null;

   protected JTree tree;

   protected String filter;

   protected String tip = "";

   public AbstractTreeNode(Object object)
   {
      this(object, DEFAULT_COMPARATOR);
   }

   public AbstractTreeNode(Object object, Comparator c)
   {
      super(object);
      if (c != null)
      {
         childrenComparator = c;
      }
   }

   public boolean hasLoadedChildren()
   {
      return hasLoadedChildren;
   }

   public void setHasLoadedChildren(boolean b)
   {
      hasLoadedChildren = b;
   }

   public int getChildCount()
   {
      // Nodes that do not allow children never load, so they report whatever children were added
      // directly.
      if (!hasLoadedChildren && getAllowsChildren())
      {
         loadChildren();
         hasLoadedChildren = true;
      }
      return super.getChildCount();
   }

   public JTree getTree()
   {
      return tree;
   }

   public void setTree(JTree tree)
   {
      this.tree = tree;
   }

   /**
    * Runs loadChildren again whatever the flag says; whether old children stay depends on the
    * subclass's loadChildren.
    */
   public void reloadChildren()
   {
      hasLoadedChildren = false;
      loadChildren();
      hasLoadedChildren = true;
   }

   protected abstract void loadChildren();

   public Action[] getActions()
   {
      return new Action[0];
   }

   public Action[] getEditActions()
   {
      return new Action[0];
   }

   public JMenu getPostaviMenu()
   {
      return new JMenu();
   }

   /**
    * Keeps, in their original order, the actions whose class is cl or a subclass of it.
    */
   public Action[] getActions(Class cl)
   {
      List list = new LinkedList();
      Action[] actions = getActions();
      for (int i = 0; i < actions.length; i++)
      {
         Action action = actions[i];
         if (cl.isAssignableFrom(action.getClass())) list.add(actions[i]);
      }
      return (Action[]) list.toArray(new Action[0]);
   }

   /**
    * Returns null when getActions gives nothing. Null entries in the actions array become
    * separators. The edit-action submenu is added just before the second action, and only if it
    * got items; with a single action it is never shown.
    */
   public final JPopupMenu getPopupMenu(JTree tree)
   {
      JMenu postaviMenu = getPostaviMenu();
      Action[] actions = getActions();
      Action[] editActions = getEditActions();
      for (int j = 0; j < editActions.length; j++)
      {
         Action subAction = editActions[j];
         postaviMenu.add(subAction);
      }
      JPopupMenu pm = new JPopupMenu();
      pm.setFont(new Font("Areal", Font.PLAIN, 14));
      if (actions == null || actions.length == 0) return null;
      for (int i = 0; i < actions.length; i++)
      {
         if (i == 1 && postaviMenu.getItemCount() != 0) pm.add(postaviMenu);
         Action action = actions[i];
         if (null == action) pm.add(new JSeparator());
         else pm.add(action);
      }
      UtilitiesSwing.removeToolTipsFromMenuItems(pm);
      return pm;
   }

   public boolean canDelete()
   {
      return false;
   }

   public boolean canRefresh()
   {
      return false;
   }

   public Action getPreferredAction()
   {
      return null;
   }

   public Image getIcon()
   {
      String name = iconResource(false);
      return null == name ? null : ImageCache.getInstance().getImage(name);
   }

   public Image getOpenedIcon()
   {
      String name = iconResource(true);
      return null == name ? null : ImageCache.getInstance().getImage(name);
   }

   abstract public String getName();

   public String getTooltipText()
   {
      return tooltip;
   }

   protected abstract String iconResource(boolean opened);

   public String toString()
   {
      return ("[" + this.getClass() + ", " + getName() + "]");
   }

   public void insert(MutableTreeNode newChild)
   {
      // Inserts at the comparator-chosen position instead of appending.
      insert(newChild, getInsertPosition(newChild));
   }

   /**
    * Returns the first index whose existing child the new node sorts before or equals, so a new
    * node goes ahead of equal ones. For example, with children ordered B, D and a new node C, the
    * comparison against B is positive and against D negative, giving index 1. When either node is
    * not Comparable, the default comparator returns 0 and the node goes to index 0.
    */
   public int getInsertPosition(MutableTreeNode node)
   {
      if (children == null) return 0;
      int size = children.size();
      Comparator c = getChildrenComparator();
      int index;
      int res;
      for (index = 0; index < size; index++)
      {
         res = c.compare(node, children.get(index));
         if (res <= 0) return index;
      }
      return index;
   }

   protected Comparator getChildrenComparator()
   {
      return childrenComparator;
   }

   /**
    * Searches this node and its descendants in preorder and returns the first whose user object
    * equals o, or null when none matches. Every visited node is cast to AbstractTreeNode.
    */
   public AbstractTreeNode getByUserObject(Object o)
   {
      if (o == null) throw new IllegalArgumentException();
      Enumeration enumerator = preorderEnumeration();
      AbstractTreeNode node;
      while (enumerator.hasMoreElements())
      {
         node = (AbstractTreeNode) enumerator.nextElement();
         if (o.equals(node.getUserObject())) return node;
      }
      return null;
   }

   public void setFilter(String filter)
   {
      this.filter = filter;
   }

   public void setTip(String tip)
   {
      this.tip = tip;
   }
}
