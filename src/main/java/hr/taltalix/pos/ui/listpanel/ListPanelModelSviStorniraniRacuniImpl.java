/*
 * Builds the list-panel model for reversed bills. Each row shows the original bill in columns 0 to
 * 4 and its reversing (storno) bill in columns 5 to 7. The renderer fetches the storno bill
 * through RacunService by the row's storno id on every call for a column above 3, so a database
 * lookup can happen for each rendered cell.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;

import java.math.BigDecimal;
import java.util.Collection;

public class ListPanelModelSviStorniraniRacuniImpl  extends DefaultListPanelModel<Racun> implements ListPanelModel<Racun>{


    public ListPanelModelSviStorniraniRacuniImpl(final RacunService racunService, Collection<Racun> racuni)
    {
        // the row renderer reads the instance BUNDLE, so it is set up after construction
        defaultListPanelModel(
            new String[]{"label.racun","label.fisk","label.stol","label.iznos","label.korisnik","label.storno","label.fisk","label.stornoKor"}, 
            racuni, 
            (value, col) -> {
                Racun rowObject = value;
                Racun storno = null;
                // Columns 5 to 7 read storno without a null check, so every listed bill needs a
                // storno id that findById resolves.
                if(col>3) 
                {
                    storno = racunService.findById(rowObject.getStornoId());
                }
                if(col == 0)
                {
                    // The "?-" prefix marks a bill that is not synchronised, as in the orders
                    // list.
                    if(rowObject.isRacunMishSyncronized())
                    {
                        return rowObject.getRedniBrojRacuna().toString();
                    }
                    else
                    {
                        return "?-"+rowObject.getRedniBrojRacuna().toString();
                    }
                }
                if(col == 1 )
                {
                    // The flag is shown as the localised yes/no text from the bundle keys label.da
                    // and label.ne.
                    if(rowObject.isFiskaliziran())
                    {
                        return BUNDLE.getString("label.da");
                    }
                    else 
                    {
                        return BUNDLE.getString("label.ne");
                    }
                }
                if(col == 2)
                {
                    return rowObject.getStol() ;
                }
                if(col == 3 )
                {
                    // A null total shows as zero and is rounded half-up to two decimals, so 7.005
                    // becomes 7.01.
                    BigDecimal cijena = rowObject.getTotal();
                    if(null == cijena)
                    {
                        cijena = BigDecimal.ZERO;
                    }
                    return TextFormatter.getCurrency(cijena.setScale(2, BigDecimal.ROUND_HALF_UP));
                }
                if(col == 4 )
                {
                    return rowObject.getKonobarPodaci();
                }
                if(col == 5 )
                {
                    return storno.getRedniBrojRacuna().toString();
                }
                if(col == 6) 
                {
                    if(storno.isFiskaliziran())
                    {
                        return BUNDLE.getString("label.da");
                    }
                    else
                    {
                        return BUNDLE.getString("label.ne");
                    }
                }
                if(col == 7) 
                {
                    return storno.getKonobarPodaci();
                }
                // Indices beyond 7 render as null.
                return null;
            }
        );
    }

}
