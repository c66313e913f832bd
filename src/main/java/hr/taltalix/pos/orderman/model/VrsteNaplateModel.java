/*
 * List model of payment kinds. setVrsteNaplate replaces the whole content with the given
 * collection, sorts it by naziv and notifies list listeners over the full range.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.gui.customcomponents.AbstractOmanListModel;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanListModel;
import hr.taltalix.pos.data.VrstaNaplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class VrsteNaplateModel extends AbstractOmanListModel implements OmanListModel{

    private ArrayList<VrstaNaplate> model = new ArrayList<VrstaNaplate>();

    @Override
    public int getSize() {
        return model.size();
    }

    @Override
    public VrstaNaplate getElementAt(int index) {
        return model.get(index);
    }

    public void setVrsteNaplate(Collection<VrstaNaplate> vn){
        model.clear();
        // Only the entries are copied, so later changes to the passed collection do not reach the
        // model.
        model.addAll(vn);
        Collections.sort(model, new Comparator<VrstaNaplate>() {
            @Override
            public int compare(VrstaNaplate o1, VrstaNaplate o2) {
                // Plain case-sensitive String comparison; every naziv must be non-null or the sort
                // fails.
                return o1.getNaziv().compareTo(o2.getNaziv());
            }
        });
        fireContentsChanged(this, 0, model.size() -1);
    }
}
