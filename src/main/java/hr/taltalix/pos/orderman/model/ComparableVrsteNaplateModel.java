/*
 * Holds payment types sorted by the comparator given at construction; each setVrsteNaplate
 * replaces the content, sorts it and notifies listeners of the whole range.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.gui.customcomponents.AbstractOmanListModel;
import hr.taltalix.pos.data.VrstaNaplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Vrste naplate poredane zadanim komparatorom (VrsteNaplateModel ih uvijek redi po nazivu).
 */
public class ComparableVrsteNaplateModel extends AbstractOmanListModel {

	private final ArrayList<VrstaNaplate> model = new ArrayList<VrstaNaplate>();

	/**
	 * Raw type: the comparator must accept VrstaNaplate elements, or the sort throws
	 * ClassCastException.
	 */
	private final Comparator comparator;

	public ComparableVrsteNaplateModel(Comparator comparator) {
		this.comparator = comparator;
	}

	@SuppressWarnings("unchecked")
	public void setVrsteNaplate(Collection<VrstaNaplate> vrsteNaplate) {
		model.clear();
		model.addAll(vrsteNaplate);
		// Collections.sort is stable, so entries the comparator counts as equal keep their given
		// order.
		Collections.sort(model, comparator);
		fireContentsChanged(this, 0, model.size() - 1);
	}

	@Override
	public int getSize() {
		return model.size();
	}

	@Override
	public VrstaNaplate getElementAt(int index) {
		return model.get(index);
	}
}
