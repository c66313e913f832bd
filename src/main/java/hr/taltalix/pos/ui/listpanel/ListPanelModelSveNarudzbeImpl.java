/*
 * Builds the list-panel model for orders. Each Racun is shown in four columns: order number,
 * table, total and user data. The renderer lambda picks the value with a chain of column checks.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.data.Racun;

import java.math.BigDecimal;
import java.util.Collection;

public class ListPanelModelSveNarudzbeImpl extends DefaultListPanelModel<Racun> implements ListPanelModel<Racun>{


    public ListPanelModelSveNarudzbeImpl(Collection<Racun> racuni)
    {
        super(
            new String[]{"label.nar","label.stol","label.iznos","label.korisnik"}, 
            racuni, 
            (value, col) -> {
                Racun rowObject = value;
                if(col == 0)
                {
                    // Orders that are not yet synchronised keep their number but get a "?-"
                    // prefix. For example, unsynchronised order 12 shows "?-12".
                    if(rowObject.isRacunMishSyncronized())
                    {
                        return rowObject.getRedniBrojNarudzbe().toString();
                    }
                    else
                    {
                        return "?-"+rowObject.getRedniBrojNarudzbe().toString();
                    }
                }
                if(col == 1)
                {
                    return rowObject.getStol() ;
                }
                if(col == 2)
                {
                    BigDecimal cijena = rowObject.getTotal();
                    // A missing total is shown as a zero amount instead of failing in setScale.
                    if(null == cijena)
                    {
                        cijena = BigDecimal.ZERO;
                    }
                    // The total is rounded half-up to two decimals before currency formatting, so
                    // 12.345 becomes 12.35 and 12.344 becomes 12.34.
                    return TextFormatter.getCurrency(cijena.setScale(2, BigDecimal.ROUND_HALF_UP));
                }
                if(col == 3)
                {
                    return rowObject.getKonobarPodaci();
                }
                // Any column index other than 0 to 3 renders as null.
                return null;
            }
        );
    }

}
