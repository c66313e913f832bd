package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.gui.customcomponents.AbstractOmanListModel;
import hr.taltalix.orderman.framework.gui.customcomponents.MultiSelectOmanListModel;

import java.util.TreeSet;

/**
 * List model with several selected rows. Selected indexes come back in ascending order; every
 * change of the selection tells the ListSelectionListeners and redraws the rows.
 */
public abstract class AbstractMultiSelectOmanListModel extends AbstractOmanListModel implements MultiSelectOmanListModel {

	private final TreeSet<Integer> selectedIndexes = new TreeSet<Integer>();

	public Integer[] getSelectedIndexes() {
		return selectedIndexes.toArray(new Integer[selectedIndexes.size()]);
	}

	public void addSelectedIndex(int index) {
		selectedIndexes.add(index);
		selectionChanged(index);
	}

	public void removeSelectedIndex(int index) {
		selectedIndexes.remove(index);
		selectionChanged(index);
	}

	public void clearSelectedIndexes() {
		selectedIndexes.clear();
		fireSelectionChanged();
		fireContentsChanged(this, 0, getSize() - 1);
	}

	@Override
	public boolean isSelectedIndex(int index) {
		return selectedIndexes.contains(index);
	}

	private void selectionChanged(int index) {
		fireSelectionChanged();
		fireContentsChanged(this, index, index);
	}
}
