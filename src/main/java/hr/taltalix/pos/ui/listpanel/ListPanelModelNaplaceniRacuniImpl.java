/*
 * Lists paid receipts in five columns: receipt number, fiscalized yes/no, table, amount and
 * payment method, produced by a lambda that maps each RacunSNaplatom and column index to a cell
 * value.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.data.RacunSNaplatom;

import java.util.Collection;

/**
 * Implementacija modela za naplaćene račune.
 */
public class ListPanelModelNaplaceniRacuniImpl extends DefaultListPanelModel<RacunSNaplatom> implements ListPanelModel<RacunSNaplatom>{

   public ListPanelModelNaplaceniRacuniImpl(Collection<RacunSNaplatom> racuniSNaplatom) {
      defaultListPanelModel(new String[] {"label.racun", "label.fisk", "label.stol", "label.iznos", "label.naplata"}, 
          racuniSNaplatom, 
          (rowObject, col) -> {
                        if(col==0){
                           if(rowObject.isRacunMishSyncronized()){
                              return rowObject.getRedniBrojRacuna().toString();
                           }else{
                              // Receipts that are not synchronized get a "?-" prefix, so number 17
                              // shows as "?-17".
                              return "?-"+rowObject.getRedniBrojRacuna().toString();
                           }
                        } else if(col==1){
                           if(rowObject.isFiskaliziran()){
                              return BUNDLE.getString("label.da");
                           }else{
                              return BUNDLE.getString("label.ne");
                           }
                        } else if(col==2){
                           return rowObject.getStol();
                        } else if(col==3){
                           // With two or more payments, the amount shows the total followed by the
                           // first two payment totals; a total of 100 split into 60 and 40 reads
                           // "100 (60+40)" in TextFormatter's currency form, and any further
                           // payments are not listed.
                           if (rowObject.getNaplateRacuna().size() > 1) {
                              return TextFormatter.getCurrency(rowObject.getRacunTotal()) + " (" + TextFormatter.getCurrency(rowObject.getNaplateRacuna().get(0).getTotal())
                                    + "+" + TextFormatter.getCurrency(rowObject.getNaplateRacuna().get(1).getTotal()) + ")";
                           } else {
                              return TextFormatter.getCurrency(rowObject.getRacunTotal());
                           }
                        } else if(col==4){
                           // Assumes at least one payment; only the first payment's method name is
                           // shown.
                           return rowObject.getNaplateRacuna().get(0).getSredstvoPlacanjaNaziv();
                        } 
                        // Column indexes outside 0 to 4 yield null.
                        return null;
                     });
   }
}
