/*
 * Keeps a sorted local copy of the items held by an OrdermanRacuniController and serves it to an
 * Orderman list. The constructor loads the copy and registers a listener. Every add, quantity
 * change or removal the controller reports then rebuilds the whole copy through refresh(), which
 * sorts by redniBroj and tells list listeners that everything changed. dispose() must be called
 * when the model is dropped, to unregister that listener.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.gui.customcomponents.AbstractOmanListModel;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.event.RacunAdapter;
import hr.taltalix.pos.model.event.RacunStavkeEvent;
import hr.taltalix.pos.orderman.OrdermanRacuniController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StavkaListModel extends AbstractOmanListModel {

    private static final Log LOG = LogFactory.getLog(StavkaListModel.class);

    private OrdermanRacuniController ordermanRacuniController;

    private List<Stavka> stavke;

    /**
     * Orders ascending by redniBroj: items numbered 3, 1, 2 are listed as 1, 2, 3.
     */
    private final Comparator<Stavka> stavkeComparator = new Comparator<Stavka>() {
        @Override
        public int compare(Stavka stavka1, Stavka stavka2) {
            return stavka1.getRedniBroj() - stavka2.getRedniBroj();
        }
    };

    /**
     * None of the callbacks reads the event; each one rebuilds the full list, so the model never
     * applies partial changes.
     */
    private RacunAdapter racunAdapter = new RacunAdapter() {
        @Override
        public void stavkeAdded(RacunStavkeEvent event) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Stavke added");
            }
            refresh();
        }

        @Override
        public void kolicinaChanged(RacunStavkeEvent event) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Kolicina changed");
            }
            refresh();
        }

        @Override
        public void stavkeRemoved(RacunStavkeEvent event) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Stavke removed");
            }
            refresh();
        }
    };

    public StavkaListModel(OrdermanRacuniController ordermanRacuniController) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Creating new stavke list model");
        }
        this.ordermanRacuniController = ordermanRacuniController;

        this.stavke = new ArrayList<Stavka>(ordermanRacuniController.getStavke());
        // The controller holds this adapter, and through it the model, until dispose() removes it.
        ordermanRacuniController.addRacunListener(racunAdapter);

        refresh();
    }

    @Override
    public int getSize() {
        return stavke.size();
    }

    @Override
    public Stavka getElementAt(int i) {
        return stavke.get(i);
    }

    public void refresh() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Refreshing model");
        }
        stavke.clear();
        // Clearing before reloading means removed items disappear and earlier contents are not
        // added twice.
        stavke.addAll(ordermanRacuniController.getStavke());
        Collections.sort(stavke, stavkeComparator);
        // The whole range is reported as changed; with no items the end index passed is -1.
        fireContentsChanged(this, 0, stavke.size() - 1);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Model refreshed");
        }
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        // -1 is allowed and means no selection; with 3 items the valid values are -1 to 2, and 3
        // throws.
        if (selectedIndex < -1 || selectedIndex >= stavke.size()) {
            throw new IndexOutOfBoundsException();
        }
        super.setSelectedIndex(selectedIndex);
    }

    public void dispose() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Removing listener");
        }
        ordermanRacuniController.removeRacunListener(racunAdapter);
    }

    public Stavka getSelected() {
        int selectedIndex = getSelectedIndex();
        // Returns null both when nothing is selected and when the index no longer fits, for
        // example after a refresh shrank the list.
        if (selectedIndex <= -1 || selectedIndex >= getSize()) {
            return null;
        } else {
            return getElementAt(selectedIndex);
        }
    }
}
