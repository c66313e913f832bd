/*
 * Renders an item for splitting as its racun value, a space and its name, cut to 15 characters and
 * followed by the quantity, then passes the line through OrdermanDevice.translateString.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanList;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanListRenderer;
import hr.taltalix.pos.data.StavkaZaRazdvajanje;

public class StavkaZaRazdvajanjeRenderer implements OmanListRenderer {

    private final int TEXT_LENGTH = 15;

    private StringBuilder builder;

    public StavkaZaRazdvajanjeRenderer() {
        builder = new StringBuilder();
    }

    @Override
    public String render(Object object, OmanList omanList, int i, boolean selected) {
        StavkaZaRazdvajanje stavka = (StavkaZaRazdvajanje) object;

        String naziv;
        builder.delete(0, builder.length());
        naziv = stavka.getNaziv();
        // concat binds first, so this yields racun, space, name: racun 12 with 'Pizza Margherita'
        // becomes '12 Pizza Marghe' after the cut below.
        naziv = stavka.getRacun() + " ".concat(naziv);

        if (naziv.length() > TEXT_LENGTH) {
            naziv = naziv.substring(0, TEXT_LENGTH);
        }

        builder.append(naziv);
        builder.append("  x").append(stavka.getKolicina().toString());

        return OrdermanDevice.translateString(builder.toString());
    }
}
