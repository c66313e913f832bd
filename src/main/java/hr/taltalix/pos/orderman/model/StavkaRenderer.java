/*
 * Turns one item into a single display line made of its row number, name, quantity and an optional
 * comment marker, then passes the line through OrdermanDevice.translateString.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanList;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanListRenderer;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.orderman.OrdermanApplicationServer;

public class StavkaRenderer implements OmanListRenderer {

    private final int TEXT_LENGTH = 15;

    /**
     * One builder is reused for every row and emptied at the start of each render call.
     */
    private StringBuilder builder;

    public StavkaRenderer() {
        builder = new StringBuilder();
    }

    @Override
    public String render(Object object, OmanList omanList, int i, boolean selected) {
        Stavka stavka = (Stavka) object;

        String naziv;
        builder.delete(0, builder.length());
        naziv = resolveNazivStavke(stavka);
        if (selected) {
            // The selection marker is added before truncation, so it takes 2 of the 15 characters:
            // a selected 'Cappuccino grande' becomes '* Cappuccino gr'.
            naziv = "* ".concat(naziv);
        }

        if (naziv.length() > TEXT_LENGTH) {
            naziv = naziv.substring(0, TEXT_LENGTH);
        }

        // The zero-based index is shown one-based, so row 2 with quantity 2 prints '3. *
        // Cappuccino gr  x2', plus ' (p)' when a comment exists.
        builder.append(String.valueOf((i + 1)));
        builder.append(". ").append(naziv);
        builder.append("  x").append(stavka.getKolicina().toString());
        if (stavka.getKomentar() != null) {
            builder.append(" (p)");
        }

        return OrdermanDevice.translateString(builder.toString());
    }

    private String resolveNazivStavke(Stavka s) {
        // Dohvatimo kraci naziv ako je ukljucena ta postavka u konfiguraciji.
        if (OrdermanApplicationServer.isUseKraciNazivArtikla() && !UtilitiesText.isNullOrEmpty(s.getKraciNaziv())) {
            return s.getKraciNaziv();
        }

        return s.getNaziv();
    }

}
