/*
 * Backs an Orderman list with a plain ArrayList of bills. Each refresh replaces the whole contents
 * and signals a change, and getRacun finds a bill by its sequence number.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.gui.customcomponents.AbstractOmanListModel;
import hr.taltalix.pos.data.Racun;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class RacuniListModel extends AbstractOmanListModel {

    private ArrayList<Racun> model = new ArrayList<Racun>();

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
        // The list is cleared and filled again, so duplicates in the argument stay and a null
        // collection throws before the change is signalled.
        model.clear();
        model.addAll(narudzbe);
        fireContentsChanged(this, 0, model.size() - 1);
    }

    /**
     * Linear search that returns the first bill whose sequence number matches, or null when none
     * does. A bill with a null number throws NullPointerException when it is reached.
     */
    public Racun getRacun(int redniBrojRacuna) {
        for (Iterator<Racun> iter = model.iterator(); iter.hasNext(); ) {
            Racun racun = iter.next();
            if (racun.getRedniBrojRacuna().intValue() == redniBrojRacuna) {
                return racun;
            }
        }
        return null;
    }
}
