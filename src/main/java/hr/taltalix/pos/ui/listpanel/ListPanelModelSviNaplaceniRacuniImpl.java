/*
 * Builds the list model for paid receipts: the superclass gets six header keys, the receipts and a
 * lambda that turns one receipt and a column index into that cell's value. The lambda's column
 * checks follow the header order, so index 2 is the "label.iznos" amount and index 4 the payment
 * method. Any index outside 0 to 5 returns null.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.data.RacunSNaplatom;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * Paid receipts model with six columns, indexed in the order of the header keys.
 */
public class ListPanelModelSviNaplaceniRacuniImpl extends DefaultListPanelModel<RacunSNaplatom> implements ListPanelModel<RacunSNaplatom>{


    public ListPanelModelSviNaplaceniRacuniImpl(Collection<RacunSNaplatom> racuniSNaplatom)
    {
        // The header order must match the column checks below; inserting a key would shift every
        // later column by one.
        super(
            new String[]{"label.racun","label.stol","label.iznos","label.fisk","label.naplata","label.korisnik"}, 
            racuniSNaplatom, 
            (value, col) -> {
                RacunSNaplatom rowObject = value;
                // Receipts not yet synchronized get a "?-" prefix, e.g. receipt 7 shows as "?-7";
                // getRedniBrojRacuna() must not be null, since toString() is called on it.
                if(col == 0)
                {
                    if(rowObject.isRacunMishSyncronized())
                    {
                        return rowObject.getRedniBrojRacuna().toString();
                    }
                    else
                    {
                        return "?-"+rowObject.getRedniBrojRacuna().toString();
                    }
                }
                if(col == 1)
                {
                    return rowObject.getStol() ;
                }
                if(col == 2)
                {
                    BigDecimal cijena = rowObject.getRacunTotal();
                    // A missing total is shown as zero, and setScale rounds half-up to two
                    // decimals before formatting, so 12.345 becomes 12.35.
                    if(null == cijena)
                    {
                        cijena = BigDecimal.ZERO;
                    }
                    return TextFormatter.getCurrency(cijena.setScale(2, BigDecimal.ROUND_HALF_UP));
                }
                if(col == 3)
                {
                    // Returns the bundle keys themselves, unlike the storno model, which looks the
                    // text up in BUNDLE.
                    if(rowObject.isFiskaliziran())
                    {
                        return "label.da";
                    }
                    else
                    {
                        return "label.ne";
                    }
                }
                if(col == 4)
                {
                    // Shows only the first payment, so every row needs at least one entry in
                    // getNaplateRacuna().
                    return rowObject.getNaplateRacuna().get(0).getSredstvoPlacanjaNaziv();
                }
                if(col == 5)
                {
                    return rowObject.getKonobarPodaci();
                }
                // Column indexes past 5 yield null rather than an empty string.
                return null;
            }
        );
    }

}
