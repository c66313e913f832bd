/*
 * List model contract that tracks several selected indexes, which callers can read, add, remove
 * and clear.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

public interface MultiSelectOmanListModel extends OmanListModel {

    Integer[] getSelectedIndexes();

    void addSelectedIndex(int index);

    void removeSelectedIndex(int index);

    void clearSelectedIndexes();

}
