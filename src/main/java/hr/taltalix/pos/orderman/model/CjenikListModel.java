/*
 * Holds the price lists for the chooser in the order given; setCjenici replaces the whole content
 * and notifies listeners.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.gui.customcomponents.AbstractOmanListModel;
import hr.taltalix.pos.data.Cjenik;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Cjenici u redoslijedu u kojem su predani.
 */
public class CjenikListModel extends AbstractOmanListModel {

	private final ArrayList<Cjenik> model = new ArrayList<Cjenik>();

	public void setCjenici(Collection<Cjenik> cjenici) {
		model.clear();
		model.addAll(cjenici);
		// An empty collection fires the range 0 to -1.
		fireContentsChanged(this, 0, model.size() - 1);
	}

	@Override
	public int getSize() {
		return model.size();
	}

	@Override
	public Cjenik getElementAt(int index) {
		return model.get(index);
	}
}
