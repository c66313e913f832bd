/*
 * Builds the list model for receipts paid by more than one payment: seven header keys, the
 * receipts and a lambda that maps a receipt and column index to a cell value. Columns 0 to 3 and 6
 * follow the same rules as the single-payment receipts model. Columns 4 and 5 read the first and
 * second entries of getNaplateRacuna() by position. Any index outside 0 to 6 returns null.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.data.RacunSNaplatom;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * Paid receipts model for split payments, with separate columns for the first and second payment
 * method.
 */
public class ListPanelModelSviNaplaceniRacuniViseVNImpl extends DefaultListPanelModel<RacunSNaplatom> implements ListPanelModel<RacunSNaplatom>{


    public ListPanelModelSviNaplaceniRacuniViseVNImpl(Collection<RacunSNaplatom> racuniSNaplatom)
    {
        // The column checks in the lambda follow this key order, so "label.prvaNaplata" is index 4
        // and "label.drugaNaplata" index 5.
        super(
            new String[]{"label.racun","label.stol","label.iznos","label.fisk","label.prvaNaplata","label.drugaNaplata","label.korisnik"}, 
            racuniSNaplatom, 
            (value, col) -> {
                RacunSNaplatom rowObject = value;
                // Unsynchronized receipts get "?-" before the number, e.g. 15 becomes "?-15"; the
                // number must not be null, as toString() is called on it.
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
                    // A null total becomes zero, and it is rounded half-up to two decimals before
                    // currency formatting, e.g. 4.005 becomes 4.01.
                    BigDecimal cijena = rowObject.getRacunTotal();
                    if(null == cijena)
                    {
                        cijena = BigDecimal.ZERO;
                    }
                    return TextFormatter.getCurrency(cijena.setScale(2, BigDecimal.ROUND_HALF_UP));
                }
                if(col == 3)
                {
                    // The cell holds the key "label.da" or "label.ne" itself, not translated text.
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
                    // get(0) requires at least one payment per row.
                    return rowObject.getNaplateRacuna().get(0).getSredstvoPlacanjaNaziv();
                }
                if(col == 5)
                {
                    // A receipt with a single payment leaves the second payment column empty; any
                    // payments after the second are not shown.
                    if(rowObject.getNaplateRacuna().size() > 1)
                    {
                        return rowObject.getNaplateRacuna().get(1).getSredstvoPlacanjaNaziv();
                    }
                    return "";
                }
                if(col == 6)
                {
                    return rowObject.getKonobarPodaci();
                }                    
                // Index 6 is the last column in the header array, so any higher index gets null.
                return null;
            }
        );
    }



}
