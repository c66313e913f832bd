/*
 * Keeps items in an ArrayList and fires an interval event after each change, so list views can
 * refresh.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

import java.util.ArrayList;
import java.util.Collection;

public class DefaultOmanListModel extends AbstractOmanListModel {
    private ArrayList<Object> model = new ArrayList<Object>();

    public void add(Object item) {
        this.model.add(item);
        int lastIndex = model.size() - 1;
        fireIntervalAdded(this, lastIndex, lastIndex);
    }

    /**
     * The interval runs from the old size to the new last index, so adding three items to a list
     * of two fires 2 to 4.
     */
    public void addAll(Collection<?> list) {
        int firstIndex = model.size();
        this.model.addAll(list);
        fireIntervalAdded(this, firstIndex, model.size() - 1);
    }

    /**
     * An empty list is ignored; any other bad position throws from ArrayList before an event
     * fires.
     */
    public void remove(int pos) {
        if (model.isEmpty()) {
            return;
        }
        model.remove(pos);
        fireIntervalRemoved(this, pos, pos);
    }

    public void remove(Object item) {
        int pos = model.indexOf(item);
        if (pos >= 0) {
            remove(pos);
        }
    }

    public int getSize() {
        return this.model.size();
    }

    public Object getElementAt(int index) {
        return this.model.get(index);
    }

}
