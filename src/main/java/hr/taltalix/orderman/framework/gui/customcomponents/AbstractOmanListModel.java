/*
 * Adds a single selected index to a Swing list model and tells selection listeners, stored in the
 * base class listener list beside data listeners, each time it is set.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

import javax.swing.AbstractListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractOmanListModel extends AbstractListModel implements OmanListModel {
    /**
     * -1 means no selection, so isSelectedIndex(-1) is false.
     */
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isSelectedIndex(int selectedIndex) {
        return this.selectedIndex != -1 && this.selectedIndex == selectedIndex;
    }

    /**
     * There is no range check and no comparison with the old index: each call fires, and the event
     * spans only the new index.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        fireSelectionChanged();
    }

    protected void fireSelectionChanged() {
        ListSelectionListener[] lsls = listenerList.getListeners(ListSelectionListener.class);
        for (ListSelectionListener lsl : lsls) {
            lsl.valueChanged(new ListSelectionEvent(this, getSelectedIndex(), getSelectedIndex(), false));
        }
    }

    public void addListSelectionListener(ListSelectionListener lsl) {
        listenerList.add(ListSelectionListener.class, lsl);
    }

    public void removeListSelectionListener(ListSelectionListener lsl) {
        listenerList.remove(ListSelectionListener.class, lsl);
    }

    public void dispose() {
    }

}
