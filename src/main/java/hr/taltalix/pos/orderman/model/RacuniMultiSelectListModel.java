/*
 * Multi-select list model for bills, kept in a LinkedList. refresh replaces the contents, and
 * getAllSelectedNarudzbe maps the selected indexes back to bills.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.pos.data.Racun;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class RacuniMultiSelectListModel extends AbstractMultiSelectOmanListModel {

	private List<Racun> model = new LinkedList<Racun>();

	public void setRacuni(Collection<Racun> racuni) {
		refresh(racuni);
	}

	@Override
	public int getSize() {
		return model.size();
	}

	@Override
	public Racun getElementAt(int index) {
		return model.get(index);
	}

	public void refresh(Collection<Racun> narudzbe) {
		model.clear();
		model.addAll(narudzbe);
		fireContentsChanged(this, 0, model.size() - 1);
	}

	/**
	 * Returns a new list with one bill for each index, in the order getSelectedIndexes gives them.
	 * Each index is looked up by walking the LinkedList, and an index past the end throws
	 * IndexOutOfBoundsException.
	 */
	public List<Racun> getAllSelectedNarudzbe() {
		List<Racun> probe = new LinkedList<Racun>();
		Integer[] selectedIndices = this.getSelectedIndexes();
		for (Integer integer : selectedIndices) {
			probe.add(this.getElementAt(integer));
		}
		return probe;
	}
}
