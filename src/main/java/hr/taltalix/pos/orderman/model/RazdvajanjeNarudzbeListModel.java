/*
 * List model over a list of order items for splitting. It keeps the caller's list object itself,
 * so items added here show up in that list and changes made there show up here. Only selectedIndex
 * values from -1 to size-1 are accepted.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.gui.customcomponents.AbstractOmanListModel;
import hr.taltalix.pos.data.StavkaZaRazdvajanje;

import java.util.List;

public class RazdvajanjeNarudzbeListModel extends AbstractOmanListModel {
    private List<StavkaZaRazdvajanje> stavke;

    public RazdvajanjeNarudzbeListModel(List<StavkaZaRazdvajanje> stavke) {
        this.stavke = stavke;
    }

    @Override
    public int getSize() {
        return stavke.size();
    }

    @Override
    public StavkaZaRazdvajanje getElementAt(int index) {
        return stavke.get(index);
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        // With 3 items, the values -1, 0, 1 and 2 pass; -2 or 3 throws before the base class is
        // called.
        if (selectedIndex < -1 || selectedIndex >= stavke.size()) {
            throw new IndexOutOfBoundsException();
        }
        super.setSelectedIndex(selectedIndex);
    }

    public void add(StavkaZaRazdvajanje stavka) {
        stavke.add(stavka);
    }

    public List<StavkaZaRazdvajanje> getStavke() {
        // Returns the same list the model uses, not a copy.
        return stavke;
    }
}
