/*
 * Adds a selected index, selection listeners and dispose to Swing's ListModel; OmanList checks
 * isSelectedIndex for each rendered row and calls dispose from its own disposal.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

import javax.swing.ListModel;
import javax.swing.event.ListSelectionListener;

/** Data model for list. */
public interface OmanListModel extends ListModel{
	public int getSelectedIndex();
	public boolean isSelectedIndex(int index);
	public void setSelectedIndex(int index);
	
	
	public void addListSelectionListener(ListSelectionListener l);
	public void removeListSelectionListener(ListSelectionListener l);
	
	public void dispose();
}
